/*
 * Lists media buckets, one row per bucket showing its name, item count and a tick that selects or
 * clears the bucket as a whole. A tick tap flips the bucket's isSelected flag and passes the
 * bucket's full item list to OnSelectFileListener as one add or remove batch. It then tells
 * OnBucketSectionClickListener the position, name and new state. Both listeners are optional and
 * checked for null.
 */
package com.cyleto.nshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.nshare.R;
import com.cyleto.nshare.interfac.OnBucketSectionClickListener;
import com.cyleto.nshare.model.Bucket;
import com.cyleto.nshare.model.MediaInfo;
import com.cyleto.nshare.ui.fragment.BaseFragment;

import java.util.List;

/**
 * 多媒体文件数据适配器
 */
public class MediaAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list of buckets, used in place; clearAllHeaderHook rewrites the flags on these
     * same objects.
     */
    private List<Bucket<MediaInfo>> mDataList;
    private LayoutInflater mInflater;
    private BaseFragment.OnSelectFileListener mOnSelectFileListener;
    private OnBucketSectionClickListener mOnBucketSectionClickListener;

    public MediaAdapter(Context context, List<Bucket<MediaInfo>> dataList) {
        mContext = context;
        mDataList = dataList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_media_bucket, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Bucket<MediaInfo> data = mDataList.get(position);
        // The count comes from the bucket's own getCount rather than from its list size, followed
        // by a fixed English word.
        holder.photoCountTv.setText(data.getCount() + " count");
        holder.nameTv.setText(data.getName());
        // Only 1 counts as selected, and the look is set on every bind so a recycled row drops the
        // previous bucket's tick.
        if (data.getIsSelected() == 1) {
            holder.hookIb.setSelected(true);
            holder.hookCover.setVisibility(View.VISIBLE);
        } else {
            holder.hookIb.setSelected(false);
            holder.hookCover.setVisibility(View.INVISIBLE);
        }
        holder.hookIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleHookClick(holder, position);
            }
        });
        return convertView;
    }

    /**
     * 处理hook的点击事件
     */
    private void handleHookClick(ViewHolder holder, int position) {
        Bucket<MediaInfo> data = mDataList.get(position);
        // The state before the tap is kept, so the section listener below receives its inverse,
        // which is the state just applied.
        boolean isSelected = data.getIsSelected() == 1 ? true : false;
        if (isSelected) {
            data.setIsSelected(0);
            holder.hookIb.setSelected(false);
            holder.hookCover.setVisibility(View.INVISIBLE);
            if (mOnSelectFileListener != null) {
                // The whole bucket goes out as one batch, with no send limit check as ApkAdapter
                // applies to its section clicks.
                mOnSelectFileListener.onRemoveFileList(data.getDataList());
            }
        } else {
            data.setIsSelected(1);
            holder.hookIb.setSelected(true);
            holder.hookCover.setVisibility(View.VISIBLE);
            if (mOnSelectFileListener != null) {
                mOnSelectFileListener.onAddFileList(data.getDataList());
            }
        }
        // This runs after the file listener in both directions, so a tap that selects reports
        // true.
        if (mOnBucketSectionClickListener != null) {
            mOnBucketSectionClickListener.onBucketSectionChangeClick(position, data.getName(), !isSelected);
        }
    }

    /**
     * Holds the row's child views; hookIb is the tick and hookCover the overlay shown with it.
     */
    public static class ViewHolder {
        ImageView albumIv;
        TextView nameTv;
        TextView photoCountTv;
        ImageView hookIb;
        View hookCover;

        public ViewHolder(View itemView) {
            albumIv = (ImageView) itemView.findViewById(R.id.imageview);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            photoCountTv = (TextView) itemView.findViewById(R.id.count_tv);
            hookIb = (ImageView) itemView.findViewById(R.id.hook_ib);
            hookCover = itemView.findViewById(R.id.hook_cover);
        }
    }

    /**
     * Clears every bucket's tick; the caller redraws.
     */
    public void clearAllHeaderHook() {
        for (Bucket<MediaInfo> data : mDataList) {
            data.setIsSelected(0);
        }
    }

    public void setOnSelectFileListener(BaseFragment.OnSelectFileListener onSelectFileListener) {
        this.mOnSelectFileListener = onSelectFileListener;
    }

    public void setOnBucketSectionClickListener(OnBucketSectionClickListener onBucketSectionClickListener) {
        this.mOnBucketSectionClickListener = onBucketSectionClickListener;
    }
}
