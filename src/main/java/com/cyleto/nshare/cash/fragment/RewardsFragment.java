/*
 * Shows the user's reward orders, first from the local order table and then from the network on
 * pull-to-refresh. onCreateView wires the adapter, registers this fragment for REQ_TYPE_REWARDS
 * replies, loads stored orders through OrderDBHandler, and attaches the refresh listener. No
 * request is sent when the screen opens. OnSuccess replaces the shown orders with the parsed
 * reply, writes each order back to the table and switches between the list and the empty view. The
 * row button opens the order's detail screen with its id.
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
import com.cyleto.nshare.cash.OrderDBHandler;
import com.cyleto.nshare.cash.RewardDetailActivity;
import com.cyleto.nshare.cash.adapter.RewardsAdapter;
import com.cyleto.nshare.cash.model.OrderInfo;
import com.cyleto.nshare.cash.request.CashReqInstance;

import java.util.ArrayList;
import java.util.List;

public class RewardsFragment extends Fragment implements CashReqInstance.CashReqJsonCallback {
    private ListView mListView;
    private View emptyView;
    private RewardsAdapter mRewardsAdapter;
    private OrderDBHandler mOrderDBHandler;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    public RewardsFragment() {
        // Required empty public constructor
    }

    public static RewardsFragment newInstance() {
        return new RewardsFragment();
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
        // initData must follow initView because it fills the adapter. It also creates
        // mOrderDBHandler, which savetoDB needs once replies arrive.
        initData();
        initRefreshLayout();
        return view;
    }


    private void initView(View view){
        mListView = (ListView) view.findViewById(R.id.container_listview);
        mRewardsAdapter = new RewardsAdapter(getActivity());
        mListView.setAdapter(mRewardsAdapter);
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
                // The spinner is stopped as soon as the request is sent; the reply is handled
                // later in OnSuccess.
                loadData();
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });


    }

    private void setupListener() {
        mListView.setOnItemClickListener(mItemClickListener);
        mRewardsAdapter.setOnButtonCallback(mClickCallback);
        // Registers for REQ_TYPE_REWARDS, matching loadData, before any request can be sent.
        CashReqInstance.getInstance(getActivity()).addJsonCallBack(CashReqInstance.REQ_TYPE_REWARDS, this);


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

        mOrderDBHandler = new OrderDBHandler(getActivity());
        // getAllOrders must return a list, not null. An empty table leaves the adapter empty until
        // a refresh succeeds.
        List<OrderInfo> orders = mOrderDBHandler.getAllOrders(OrderDBHandler.TABLE_ORDER);
        for (int i = 0; i < orders.size(); i++) {
            mRewardsAdapter.addItem(orders.get(i));
        }
        mRewardsAdapter.notifyDataSetChanged();

    }

    /**
     * Requests the reward order list.
     */
    private void loadData() {
        CashReqInstance.getInstance(getActivity()).JsonRequestTest(null, CashReqInstance.REQ_TYPE_REWARDS);


    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    private RewardsAdapter.OnButtonCallback mClickCallback = new RewardsAdapter.OnButtonCallback() {

        @Override
        public void OnClick(int orderid) {
            // RewardDetailActivity has to read the int extra under the same "orderid" key to find
            // the order.
            startActivity(new Intent(getActivity(), RewardDetailActivity.class).putExtra("orderid", orderid));

        }
    };

    @Override
    public void OnSuccess(String response) {
        // The reply must be a JSON array of strings, each a JSON-encoded OrderInfo.
        ArrayList<String> orders = new Gson().fromJson(response, new TypeToken<ArrayList<String>>() {
        }.getType());
        // The server list replaces the orders shown, those loaded from the database among them.
        mRewardsAdapter.clear();
        for (int i = 0; i < orders.size(); i++) {
            OrderInfo orderInfo = new Gson().fromJson(orders.get(i), OrderInfo.class);
            mRewardsAdapter.addItem(orderInfo);
            // Orders missing from a reply are not removed from the table. If the table holds 1 and
            // 2 and the reply holds 2 and 3, the table ends with 1, 2 and 3.
            savetoDB(orderInfo);
        }
        mRewardsAdapter.notifyDataSetChanged();
        checkEmpty();
    }

    private void savetoDB(OrderInfo orderInfo){
        // Replaces a stored row with the same order id, so the table holds each order once.
        mOrderDBHandler.deleteOrder(orderInfo);
        mOrderDBHandler.addOrder(orderInfo, OrderDBHandler.TABLE_ORDER);
    }
    /**
     * A failed request keeps the orders already shown.
     */
    @Override
    public void OnError() {

    }

    /**
     * Shows exactly one of the list or the empty view, based on the adapter count. It is called
     * only after a successful reply.
     */
    private void checkEmpty() {
        if (mRewardsAdapter.getCount() > 0) {
            mListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }

    }
}
