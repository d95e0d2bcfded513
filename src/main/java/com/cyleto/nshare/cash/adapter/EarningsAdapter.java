/*
 * Backs a ListView of earnings records with row view recycling. getView inflates a row and its
 * ViewHolder only when no recycled view is given. bindView then fills the row from the record at
 * that position and wires its button to the callback set by setOnButtonCallback. Callers fill the
 * list through addItem and clear.
 */
package com.cyleto.nshare.cash.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyleto.nshare.R;
import com.cyleto.nshare.cash.model.OfferRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for earnings records. Items are appended or cleared, and the caller must call
 * notifyDataSetChanged after a change.
 */
public class EarningsAdapter extends BaseAdapter {
    private List<OfferRecord> mItems = new ArrayList<>();
    private Context mContext;

    /**
     * May stay null; button taps are then ignored.
     */
    private OnButtonCallback mCallback;

    public interface OnButtonCallback{
        /**
         * Receives the earnings id of the tapped row.
         */
        public void OnClick(String id);
    }

    public EarningsAdapter(Context context) {
        mContext = context;
    }

    public void setOnButtonCallback(OnButtonCallback cb){
        mCallback = cb;
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public void addItem(OfferRecord item){
        mItems.add(item);
    }

    public void clear(){
        mItems.clear();
    }

    @Override
    public OfferRecord getItem(int i) {
        // An index outside the list makes get throw rather than return null.
        return mItems != null ? mItems.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not follow a record when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        // The holder goes into the tag only for fresh views; a recycled view already carries one,
        // which bindView reads back.
        if (convertView == null) {
            view = View.inflate(mContext, R.layout.fragment_earnings, null);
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

    private void bindView(final int position,View view){
        ViewHolder holder = (ViewHolder)view.getTag();
        final OfferRecord item = this.getItem(position);
        holder.mTitle.setText(item.getTitle());
        holder.mDetail.setText(item.getDesc());
        // The button shows the record's state, for example "CHECK" or "DONE".
        holder.mOpenButton.setText(String.valueOf(item.getState()));
        // A new listener is set on every bind, so a recycled row reports the record it shows now,
        // not the one it was made for.
        holder.mOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    // The int id is turned into a string before it reaches the callback.
                    mCallback.OnClick(String.valueOf(item.getEarningsid()));
                }
            }
        });

        // Loading again on every bind replaces whatever image a recycled row still held.
        Glide.with(mContext)
                .load(item.getThumbnail())
                .into(holder.mImageView);
    }
}
