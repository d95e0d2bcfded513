/*
 * Shows the offer list, filling it first from the local offer table and refreshing it from the
 * network on pull-to-refresh. onCreateView wires the adapter, loads stored offers through
 * OfferDbHandler, and attaches the refresh listener. No request is sent when the screen opens.
 * Each refresh registers this fragment for REQ_TYPE_OFFERS and sends that request. OnSuccess then
 * replaces the shown offers with the reply and writes each one back to the table, so the next
 * opening starts from the stored copy.
 */
package com.cyleto.nshare.cash.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.cyleto.nshare.R;
import com.cyleto.nshare.cash.OfferDbHandler;
import com.cyleto.nshare.cash.OfferDetailActivity;
import com.cyleto.nshare.cash.adapter.OffersAdapter;
import com.cyleto.nshare.cash.model.OfferInfo;
import com.cyleto.nshare.cash.request.CashReqInstance;

import java.util.ArrayList;
import java.util.List;

public class OffersFragment extends Fragment  implements CashReqInstance.CashReqJsonCallback {

    private ListView mListView;
    private View emptyView;
    private OffersAdapter mOffersAdapter;
    private OfferDbHandler mOfferDbHandler;

    private SwipeRefreshLayout mSwipeRefreshLayout;


    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment OffersFragment.
     */
    public static OffersFragment newInstance() {
        return new OffersFragment();
    }

    public OffersFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_records_common, container, false);
        initView(view);
        setupListener();
        // initData needs the adapter from initView, and it creates mOfferDbHandler, which savetoDB
        // later relies on when replies arrive.
        initData();
        initRefreshLayout();
        return view;
    }


    private void initView(View view){
        mListView = (ListView) view.findViewById(R.id.container_listview);
        mOffersAdapter = new OffersAdapter(getActivity());
        mListView.setAdapter(mOffersAdapter);
        emptyView = view.findViewById(R.id.empty_layout);
        // The swipeLayout view must be a SwipeRefreshLayout, or this cast throws
        // ClassCastException.
        mSwipeRefreshLayout = (SwipeRefreshLayout)view. findViewById(R.id.swipeLayout);

    }
    private void initRefreshLayout(){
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
                // A pull-to-refresh is the only path that contacts the server; the spinner is
                // stopped right after the request is sent.
                loadData();
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });


    }

    private void setupListener() {
        mListView.setOnItemClickListener(mItemClickListener);
        mOffersAdapter.setOnButtonCallback(mClickCallback);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    private void initData() {
        // Kept in a field so that OnSuccess can write parsed offers through the same handler.
        mOfferDbHandler = new OfferDbHandler(getActivity());
        List<OfferInfo> allOffers = mOfferDbHandler.getAllOffers(OfferDbHandler.TABLE_OFFER);
        // getAllOffers must return a list, not null. An empty table leaves the adapter empty until
        // a refresh succeeds.
        for (int i = 0; i < allOffers.size(); i++) {
            mOffersAdapter.addItem(allOffers.get(i));
        }
        mOffersAdapter.notifyDataSetChanged();

    }


    /**
     * Requests the offer list.
     */
    private void loadData() {
        // Registers the callback for REQ_TYPE_OFFERS on every refresh, right before sending that
        // request.
        CashReqInstance.getInstance(getActivity()).addJsonCallBack(CashReqInstance.REQ_TYPE_OFFERS, this);

        CashReqInstance.getInstance(getActivity()).JsonRequestTest(null, CashReqInstance.REQ_TYPE_OFFERS);


    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    private OffersAdapter.OnButtonCallback mClickCallback = new OffersAdapter.OnButtonCallback() {

        @Override
        public void OnClick(String link) {
            // Opens OfferDetailActivity with no extras, whatever link the adapter passes.
            startActivity(new Intent(getActivity(), OfferDetailActivity.class));
        }
    };

    @Override
    public void OnSuccess(String response) {
        // The reply must be a JSON array of strings, each a JSON-encoded OfferInfo.
        ArrayList<String> alloffers = new Gson().fromJson(response, new TypeToken<ArrayList<String>>() {
        }.getType());
        // The server list replaces the offers shown, those loaded from the database among them.
        mOffersAdapter.clear();
        for (int i = 0; i < alloffers.size(); i++) {
            OfferInfo offerInfo =new Gson().fromJson(alloffers.get(i), OfferInfo.class);
            mOffersAdapter.addItem(offerInfo);
           // Rows are only replaced, never cleared. If the table holds A and B and the reply holds
           // B and C, the table ends with A, B and C, and all three show on the next opening.
           savetoDB(offerInfo);
        }
        mOffersAdapter.notifyDataSetChanged();

    }

    private void savetoDB(OfferInfo offerInfo){
        // Replaces a stored row with the same task id, so the table holds each offer once.
        mOfferDbHandler.deleteOffer(offerInfo);
        mOfferDbHandler.addOffer(offerInfo, OfferDbHandler.TABLE_OFFER);
    }

    /**
     * On failure, the offers already shown, whether from the database or an earlier reply, stay in
     * place.
     */
    @Override
    public void OnError() {

    }
}
