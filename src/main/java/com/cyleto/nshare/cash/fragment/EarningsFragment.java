/*
 * Shows a list of earnings records that are fetched only from the network through CashReqInstance.
 * onCreateView inflates the shared records layout and wires the adapter. It then registers this
 * fragment for REQ_TYPE_RECORD_OFFER replies, sends that request, and sets up pull-to-refresh and
 * load-more, both of which send the same request again. Replies arrive in OnSuccess, which parses
 * them into OfferRecord items, replaces the adapter contents and switches between the list and the
 * empty view. Nothing is stored locally, so the list shown always comes from the latest successful
 * reply.
 */
package com.cyleto.nshare.cash.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyleto.nshare.DP;
import com.cyleto.nshare.R;
import com.cyleto.nshare.cash.adapter.EarningsAdapter;
import com.cyleto.nshare.cash.model.OfferRecord;
import com.cyleto.nshare.cash.request.CashReqInstance;
import com.cyleto.nshare.view.RefreshLayout;

import java.util.ArrayList;

public class EarningsFragment extends Fragment implements CashReqInstance.CashReqJsonCallback {
    private ListView mListView;
    private View emptyView;
    private EarningsAdapter mEarningsAdapter;

    private RefreshLayout mSwipeRefreshLayout;

    public EarningsFragment() {
        // Required empty public constructor
    }

    public static EarningsFragment newInstance() {
        return new EarningsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // This layout must provide container_listview, empty_layout and swipeLayout, which
        // initView looks up by id.
        View view = inflater.inflate(R.layout.fragment_records_common, container, false);
        // initView must run first, because setupListener, loadData and initRefreshLayout all
        // dereference the fields it sets.
        initView(view);
        setupListener();
        loadData();
        initRefreshLayout();
        return view;
    }


    private void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.container_listview);
        mEarningsAdapter = new EarningsAdapter(getActivity());
        mListView.setAdapter(mEarningsAdapter);
        emptyView = view.findViewById(R.id.empty_layout);
        // The swipeLayout view must be a RefreshLayout here, because the load-more listener needs
        // it; any other type makes this cast throw ClassCastException.
        mSwipeRefreshLayout = (RefreshLayout) view.findViewById(R.id.swipeLayout);

    }

    private void initRefreshLayout() {
        //刷新的进度条颜色
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_blue);
        //刷新的进度条大小
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        //刷新的进度条站位，从最顶部的200像素开始转动
        mSwipeRefreshLayout.setProgressViewEndTarget(true, 200);
        //刷新监听器
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is stopped as soon as loadData returns, without waiting for
                // OnSuccess or OnError.
                loadData();
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        mSwipeRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Waits 1000 ms on the view's message queue, then resends the request and clears
                // the loading indicator.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setLoading(false);
                        }
                    }
                }, 1000);


            }
        });
    }


    private void setupListener() {
        mListView.setOnItemClickListener(mItemClickListener);
        mEarningsAdapter.setOnButtonCallback(mClickCallback);
        // Registers under REQ_TYPE_RECORD_OFFER, the same type loadData sends, so replies reach
        // OnSuccess; it must run before loadData in onCreateView.
        CashReqInstance.getInstance(getActivity()).addJsonCallBack(CashReqInstance.REQ_TYPE_RECORD_OFFER, this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    /**
     * Requests the earnings list.
     */
    private void loadData() {
        CashReqInstance.getInstance(getActivity()).JsonRequestTest(null, CashReqInstance.REQ_TYPE_RECORD_OFFER);
    }


    /**
     * Row clicks are accepted but do nothing.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        }
    };

    private EarningsAdapter.OnButtonCallback mClickCallback = new EarningsAdapter.OnButtonCallback() {

        @Override
        public void OnClick(String id) {
            // Shows a fixed toast; the record id passed in is not used.
            DP.toast(getActivity(), "button click.");
        }
    };
    @Override
    public void OnSuccess(String response) {

        // The response must be a JSON array of strings, each itself a JSON-encoded OfferRecord; a
        // null or non-array body makes allRecords null or throws here.
        ArrayList<String> allRecords = new Gson().fromJson(response, new TypeToken<ArrayList<String>>() {
        }.getType());
        // Each reply holds the whole list, so it replaces what is shown after a refresh or load.
        mEarningsAdapter.clear();
        // Each array element is parsed on its own, so a reply of three strings yields three
        // OfferRecord rows. An empty array leaves the adapter empty, and checkEmpty then shows the
        // empty view.
        for (int i = 0; i < allRecords.size(); i++) {
            mEarningsAdapter.addItem(new Gson().fromJson(allRecords.get(i), OfferRecord.class));
        }
        mEarningsAdapter.notifyDataSetChanged();
        checkEmpty();

    }

    /**
     * A failed request leaves the current rows and view visibility as they were.
     */
    @Override
    public void OnError() {

    }

    /**
     * Shows exactly one of the list or the empty view, based on the adapter count. It runs only
     * after a successful reply, so until then both views keep the visibility set by the layout.
     */
    private void checkEmpty() {
        if (mEarningsAdapter.getCount() > 0) {
            mListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }

    }
}
