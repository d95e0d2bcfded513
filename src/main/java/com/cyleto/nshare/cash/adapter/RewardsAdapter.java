/*
 * Feeds OrderInfo items to a list view, one row per item built from the fragment_orders layout.
 * getView reuses a recycled row or inflates a new one with a ViewHolder in its tag, and bindView
 * fills it with the order's title, description and cost. A tap on a row's button passes that
 * order's id to the registered OnButtonCallback.
 */
package com.cyleto.nshare.cash.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.nshare.R;
import com.cyleto.nshare.cash.model.OrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for reward orders. Items are appended or cleared, so notifyDataSetChanged must
 * follow.
 */
public class RewardsAdapter extends BaseAdapter {
    private List<OrderInfo> mItems = new ArrayList<>();
    private Context mContext;

    /**
     * This may stay null; taps are then ignored.
     */
    private OnButtonCallback mCallback;

    public interface OnButtonCallback{
        public void OnClick(int id);
    }

    public RewardsAdapter(Context context) {
        mContext = context;
    }

    public void setOnButtonCallback(OnButtonCallback cb){
        mCallback = cb;
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public void addItem(OrderInfo item){
        mItems.add(item);
    }

    public void clear(){
        mItems.clear();
    }

    @Override
    public OrderInfo getItem(int i) {
        return mItems != null ? mItems.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Returns the position as the id, so the id does not follow an order across clear and
        // refill.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        // A recycled row already holds its ViewHolder, so the view lookups run only when a row is
        // inflated.
        if (convertView == null) {
            view = View.inflate(mContext, R.layout.fragment_orders, null);
            ViewHolder holder = new ViewHolder(
                    (ImageView)view.findViewById(R.id.imageview),
                    (Button)view.findViewById(R.id.btn_open),
                    (TextView)view.findViewById(R.id.text_title),
                    (TextView)view.findViewById(R.id.text_detail)
            );
            view.setTag(holder);
        }
        bindView(position,view);
        return view;
    }

    private class ViewHolder{
        ImageView mImageView;
        Button mOpenButton;
        TextView mTitle;
        TextView mDetail;

        public ViewHolder(ImageView thumbnail, Button open_btn,TextView title,TextView detail) {
            mImageView = thumbnail;
            mOpenButton = open_btn;
            mTitle = title;
            mDetail = detail;
        }
    }

    private void bindView(int position,View view){
        ViewHolder holder = (ViewHolder)view.getTag();
        final OrderInfo item = this.getItem(position);
        holder.mTitle.setText(item.getTitle());
        holder.mDetail.setText(item.getDesc());
        // The cost is shown with a minus sign, so a cost of 30 reads "-30".
        holder.mOpenButton.setText("-"+item.getCost());
        // The listener is reset on each bind, so a recycled button passes the id of the item it
        // now shows.
        holder.mOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.OnClick(item.getOrderid());
                }
            }
        });
    }
}
