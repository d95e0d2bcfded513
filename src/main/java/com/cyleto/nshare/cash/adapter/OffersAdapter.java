/*
 * Feeds OfferInfo items to a list view, one row per item built from the fragment_offers layout.
 * getView reuses a recycled row when it gets one, or else inflates a new row and stores a
 * ViewHolder in its tag, and bindView then fills that holder with the item's text, button label
 * and thumbnail. A tap on a row's button hands that offer's link to the registered
 * OnButtonCallback, and Glide loads the thumbnail into the row image.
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
import com.cyleto.nshare.cash.model.OfferInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for offers. Items are appended or cleared, and the caller must call notifyDataSetChanged
 * after a change.
 */
public class OffersAdapter extends BaseAdapter {
    private List<OfferInfo> mItems = new ArrayList<>();
    private Context mContext;

    /**
     * This may stay unset; while it is null, button taps do nothing.
     */
    private OnButtonCallback mCallback;

    public interface OnButtonCallback{
        public void OnClick(String url);
    }

    public OffersAdapter(Context context) {
        mContext = context;
    }

    public void setOnButtonCallback(OnButtonCallback cb){
        mCallback = cb;
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public void addItem(OfferInfo item){
        mItems.add(item);
    }

    public void clear(){
        mItems.clear();
    }

    @Override
    public OfferInfo getItem(int i) {
        return mItems != null ? mItems.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The id is just the row position, so after clear and refill the same id names a different
        // offer.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        // Only a freshly inflated row gets a holder; a recycled convertView already carries one in
        // its tag from an earlier call.
        if (convertView == null) {
            view = View.inflate(mContext, R.layout.fragment_offers, null);
            ViewHolder holder = new ViewHolder(
                    (ImageView)view.findViewById(R.id.imageview),
                    (Button)view.findViewById(R.id.btn_open),
                    (TextView)view.findViewById(R.id.text_title),
                    (TextView)view.findViewById(R.id.text_detail)
                    );
            view.setTag(holder);
        }
        // Binding runs for both new and recycled rows, so it overwrites the text, listener and
        // image left by the previous item.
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
        final OfferInfo item = this.getItem(position);
        holder.mTitle.setText(item.getTitle());
        holder.mDetail.setText(item.getDesc());
        // The gold type shows gold, any other type shows points. For example, gold 50 gives "+gold50".
        boolean isGold = (item.getRewardType()==OfferInfo.REWARD_TYPE_GOLD);
        String info = "+";
        info += isGold?"gold":"point";
        info += isGold?item.getGold():item.getPoint();
        holder.mOpenButton.setText(info);
        // A new listener replaces the old one on every bind, so a recycled button reports the link
        // of the item it now shows, captured as final.
        holder.mOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.OnClick(item.getOffer_link());
                }
            }
        });

        // The row's image view is passed to Glide on each bind, so a recycled row is given the
        // current item's thumbnail.
        Glide.with(mContext)
                .load(item.getThumbnail())
                .into(holder.mImageView);
    }
}
