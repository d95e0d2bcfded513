/*
 * Shows one list row per tag string, each row inflated from a layout with a title and an arrow
 * view. getView inflates a row and attaches a ViewHolder to it only when no recycled view is
 * passed in, then bindView fills the row from getItem. A null tag list is treated as an empty
 * list.
 */
package com.cyleto.nshare.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyleto.nshare.R;

import java.util.ArrayList;
import java.util.List;

public class StorageTagAdapter extends BaseAdapter {

    private List<String> mTags = new ArrayList<String>();
    private Context mContext;

    public StorageTagAdapter(Context context, List<String> tags) {
        mContext = context;
        // The caller's list is kept by reference, replacing the field's initial empty list, and
        // may be null.
        mTags = tags;
    }

    @Override
    public int getCount() {
        return mTags != null ? mTags.size() : 0;
    }

    @Override
    public String getItem(int position) {
        return mTags != null ? mTags.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow index and not content when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.file_tag_item, null);
            ViewHolder holder = new ViewHolder((TextView) convertView.findViewById(R.id.text_title),
                    convertView.findViewById(R.id.arrow));
            convertView.setTag(holder);
        }
        bindView(position, convertView);
        return convertView;
    }

    private void bindView(int position, View convertView) {
        // Every row reaching here carries the ViewHolder attached in getView when it was first
        // inflated.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.mTitle.setText(getItem(position));
        // Arrow drawable and white title background are set on every bind, not only when the row
        // is created.
        holder.mArrow.setBackgroundResource(R.drawable.be_n);
        holder.mTitle.setBackgroundColor(mContext.getResources().getColor(R.color.white));
    }

    private class ViewHolder {
        TextView mTitle;
        View mArrow;

        public ViewHolder(TextView title, View arrow) {
            this.mTitle = title;
            this.mArrow = arrow;
        }
    }
}
