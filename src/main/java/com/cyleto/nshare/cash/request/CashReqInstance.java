/*
 * Keeps a single shared Volley request queue that sends GET requests and routes each result to a
 * callback registered per request type. Callers register a callback with addNormalCallBack or
 * addJsonCallBack under one of the REQ_TYPE constants, then call NormalRequest or JsonRequest with
 * the same type; the callback is looked up only when the response or error arrives.
 * JsonRequestTest skips the network and feeds TestData strings straight to the registered JSON
 * callback.
 */
package com.cyleto.nshare.cash.request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import org.json.JSONObject;

public class CashReqInstance {

    public static final int REQ_TYPE_USERINFO = 1;
    public static final int REQ_TYPE_OFFERS = 2;
    public static final int REQ_TYPE_REWARDS = 3;
    public static final int REQ_TYPE_RECORD_OFFER = 4;
    public static final int REQ_TYPE_RECORD_ORDER = 5;

    /**
     * Created lazily on the first getInstance call; later calls ignore their Context and return
     * the same object.
     */
    private static CashReqInstance mInstance;

    private RequestQueue mRequestQueue;
    /**
     * Keyed by request type; putting a second callback for the same type replaces the first, and a
     * type with no entry has its results dropped.
     */
    private HashMap<Integer, CashReqNormalCallback> mNormalCallbacks;
    private HashMap<Integer, CashReqJsonCallback> mJsonCallbacks;

    public void addNormalCallBack(int requestType, CashReqNormalCallback cb) {
        mNormalCallbacks.put(requestType, cb);
    }

    public void addJsonCallBack(int requestType, CashReqJsonCallback cb) {
        mJsonCallbacks.put(requestType, cb);
    }

    public static CashReqInstance getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CashReqInstance(context);
        }

        return mInstance;
    }

    private CashReqInstance(Context context) {
        // Built once here, so every request sent through this instance shares one queue.
        mRequestQueue = Volley.newRequestQueue(context);
        mNormalCallbacks = new HashMap<>();
        mJsonCallbacks = new HashMap<>();
    }

    public void NormalRequest(String requestUrl, final int type) {
        // The url-only StringRequest constructor issues a GET; the raw body goes unchanged to
        // OnSuccess, while any Volley failure calls OnError without the error details.
        StringRequest stringRequest = new StringRequest(requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Checked at delivery, so a callback added after the request is sent still
                // receives the result.
                if (mNormalCallbacks != null && mNormalCallbacks.size() > 0 && mNormalCallbacks.containsKey(type)) {
                    mNormalCallbacks.get(type).OnSuccess(response);
                    return;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mNormalCallbacks != null && mNormalCallbacks.size() > 0 && mNormalCallbacks.containsKey(type)) {
                    mNormalCallbacks.get(type).OnError();
                    return;
                }
            }
        });

        mRequestQueue.add(stringRequest);
    }

    public void NormalRequestTest(String requestUrl, final int type) {

    }

    public void JsonRequestTest(String requestUrl, final int type) {
        // Each case calls mJsonCallbacks.get(type) directly, so a callback must be registered for
        // that type first; REQ_TYPE_USERINFO and unknown types do nothing. The call is
        // synchronous, so OnSuccess runs before this method returns.
        switch (type) {
            case CashReqInstance.REQ_TYPE_OFFERS: {
                mJsonCallbacks.get(type).OnSuccess(TestData.getOfferTestData());
            }
                break;

            case CashReqInstance.REQ_TYPE_REWARDS: {
                mJsonCallbacks.get(type).OnSuccess(TestData.getOrderTestData());
            }
                break;

            case CashReqInstance.REQ_TYPE_RECORD_OFFER: {
                mJsonCallbacks.get(type).OnSuccess(TestData.getEarningsTestData());
            }
                break;

            case CashReqInstance.REQ_TYPE_RECORD_ORDER: {
                mJsonCallbacks.get(type).OnSuccess(TestData.getOrderRecordTestData());
            }
                break;

            default:
                break;
        }
    }

    /**
     * Like NormalRequest, but the body must parse as a JSON object; a body that does not parse goes
     * to OnError, and a success is passed on re-serialized as a string.
     */
    public void JsonRequest(String requestUrl, final int type) {
        // The null body makes this a GET request.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(requestUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mJsonCallbacks != null && mJsonCallbacks.size() > 0 && mJsonCallbacks.containsKey(type)) {
                    mJsonCallbacks.get(type).OnSuccess(response.toString());
                    return;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mJsonCallbacks != null && mJsonCallbacks.size() > 0 && mJsonCallbacks.containsKey(type)) {
                    mJsonCallbacks.get(type).OnError();
                    return;
                }
            }
        });

        mRequestQueue.add(jsonObjectRequest);
    }

    public interface CashReqNormalCallback {

        public void OnSuccess(String json);

        public void OnError();
    }

    public interface CashReqJsonCallback {

        public void OnSuccess(String jsonString);

        public void OnError();
    }
}
