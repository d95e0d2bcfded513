/*
 * Lists News items as rows, each with a title, a date, a button whose text comes from getSeen, and
 * an image that Glide loads from getCode. Items are added and removed one at a time through
 * addItem and removeItem. getView inflates a row once and caches its views in a ViewHolder tag,
 * and bindView fills the row and installs two click listeners that report to the optional
 * OnButtonCallback. The adapter does not call notifyDataSetChanged itself after adding or removing
 * an item.
 */
package com.cyleto.nshare.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyleto.nshare.R;
import com.cyleto.nshare.gcm.News;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {

    /**
     * Starts empty and is changed only through addItem and removeItem.
     */
    private List<News> mItems = new ArrayList<News>();
    private Context mContext;
    private OnButtonCallback mCallback;

    public NotificationAdapter(Context context) {

        mContext = context;
    }

    public void setOnButtonCallback(OnButtonCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public void addItem(News info) {
        mItems.add(info);
    }

    /**
     * Removes the first element equal to info according to its equals method; an item that is not
     * present leaves the list unchanged.
     */
    public void removeItem(News info) {
        mItems.remove(info);
    }

    @Override
    public News getItem(int position) {
        return mItems != null ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView already carries its ViewHolder tag, so only new rows are
        // inflated.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.fragment_item_notification, null);
            ViewHolder holder = new ViewHolder(
                    (ImageView) convertView.findViewById(R.id.imageview),
                    (Button) convertView.findViewById(R.id.btn_open),
                    (TextView) convertView.findViewById(R.id.text_title),
                    (TextView) convertView.findViewById(R.id.text_detail),
                    convertView.findViewById(R.id.item_parent)
            );
            convertView.setTag(holder);
        }

        bindView(position, convertView);

        return convertView;
    }

    private class ViewHolder {
        ImageView mImageView;
        Button mOpenButton;
        TextView mTitle;
        TextView mDetail;
        View mParent;

        public ViewHolder(ImageView thumbnail, Button openButton, TextView title, TextView detail, View parent) {
            mImageView = thumbnail;
            mOpenButton = openButton;
            mTitle = title;
            mDetail = detail;
            mParent = parent;
        }
    }

    /**
     * The listeners capture this bind's item and position; each bind replaces them, so a reused
     * row never reports an earlier row.
     */
    private void bindView(final int position, View view) {

        ViewHolder holder = (ViewHolder) view.getTag();
        final News item = getItem(position);
        holder.mTitle.setText(item.getName());
        holder.mDetail.setText(item.getDate());
        holder.mOpenButton.setText(item.getSeen());

        holder.mOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    // A button tap passes the item's link along with its position.
                    mCallback.OnClick(item.getLink(), position);
                }
            }
        });

        holder.mParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.OnItemClick(position);
                }

            }
        });

        // Whatever getCode returns is passed directly to Glide's load as the image source.
        Glide.with(mContext)
                .load(item.getCode())
                .into(holder.mImageView);
    }

    /**
     * Both methods receive the row position from the time the row was bound; OnClick also receives
     * the item's link.
     */
    public interface OnButtonCallback {

        void OnClick(String link, int position);

        void OnItemClick(int position);
    }
}
