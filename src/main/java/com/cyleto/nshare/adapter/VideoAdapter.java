/*
 * Lists video albums, one Bucket per row, each showing a count, a name, a cover chosen by row
 * index and a tick. Tapping the tick toggles the bucket's own flag and updates that row in place.
 * It hands the bucket's whole file list to the OnSelectFileListener to add or remove, then tells
 * the bucket-section listener the new state. Flags live in the Bucket objects, so getView restores
 * ticks from them when rows are recycled.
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
import com.cyleto.nshare.model.VideoInfo;
import com.cyleto.nshare.ui.fragment.BaseFragment;

import java.util.List;

public class VideoAdapter extends BaseAdapter {

    private List<Bucket<VideoInfo>> mDataList;
    private Context mContext;
    private LayoutInflater mInflater;
    private BaseFragment.OnSelectFileListener mOnSelectFileListener;
    private OnBucketSectionClickListener mOnBucketSectionClickListener;

    public VideoAdapter(Context context, List<Bucket<VideoInfo>> dataList) {

        mContext = context;
        mDataList = dataList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final ViewHolder holder;
        if (view == null) {

            view = mInflater.inflate(R.layout.item_video_album, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {

            holder = (ViewHolder) view.getTag();
        }
        Bucket<VideoInfo> data = mDataList.get(position);
        holder.photoCountTv.setText(data.getCount()+" count");
        holder.nameTv.setText(data.getName());
        // The cover depends only on the row position, not on the album's contents.
        holder.albumIv.setImageResource(getCoverDrawable(position));
        holder.hookIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleHookClick(holder, position);
            }
        });

        if (data.getIsSelected()==1){
            holder.hookIb.setSelected(true);
            holder.hookCover.setVisibility(View.VISIBLE);
        }else{
            holder.hookIb.setSelected(false);
            holder.hookCover.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Cycles through four drawables by position modulo 4, so rows 0, 4 and 8 share the first and
     * row 5 gets the second. Java's remainder keeps the sign, so a negative position such as -1
     * gives -1, falls to the default and gets the first drawable.
     */
    public static int getCoverDrawable(int position) {
        int resId = 0;
        switch (position % 4) {
            case 0:
                resId = R.drawable.m01_;
                break;
            case 1:
                resId = R.drawable.m02_;
                break;
            case 2:
                resId = R.drawable.m03_;
                break;
            case 3:
                resId = R.drawable.m04_;
                break;
            default:
                resId = R.drawable.m01_;
                break;
        }

        return resId;
    }

    /**
     * Changes only this row's tick and cover directly, without notifyDataSetChanged. The whole
     * bucket list is added or removed with no cap. The section listener receives the new state,
     * which is the inverse of the one read before the toggle.
     */
    private void handleHookClick(ViewHolder holder,int position) {
        Bucket data = mDataList.get(position);
        boolean isSelected = (data.getIsSelected()==1?true:false);
        if (isSelected) {
            data.setIsSelected(0);
            holder.hookIb.setSelected(false);
            holder.hookCover.setVisibility(View.INVISIBLE);
            if (mOnSelectFileListener != null) {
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
        if (mOnBucketSectionClickListener!=null){
            mOnBucketSectionClickListener.onBucketSectionChangeClick(position,data.getName(),!isSelected);
        }
    }

    /**
     * Clears every bucket's tick; the caller redraws.
     */
    public void clearAllHeaderHook() {
        // No listener is told of this reset; only the stored flags change.
        for (Bucket<VideoInfo> data : mDataList) {
            data.setIsSelected(0);
        }
    }

    public void setOnSelectFileListener(BaseFragment.OnSelectFileListener onSelectFileListener) {
        this.mOnSelectFileListener = onSelectFileListener;
    }

    public void setOnBucketSectionClickListener(OnBucketSectionClickListener onBucketSectionClickListener){
        mOnBucketSectionClickListener = onBucketSectionClickListener;
    }

    /**
     * Row views looked up once and kept in the view tag; hookIb's selected state and hookCover's
     * visibility mirror the bucket flag.
     */
    public static class ViewHolder {

        ImageView albumIv;
        TextView nameTv;
        TextView photoCountTv;
        ImageView hookIb;
        View hookCover;

        public ViewHolder(View view) {

            albumIv = (ImageView) view.findViewById(R.id.imageview);
            nameTv = (TextView) view.findViewById(R.id.name_tv);
            photoCountTv = (TextView) view.findViewById(R.id.count_tv);
            hookIb = (ImageView) view.findViewById(R.id.hook_ib);
            hookCover = view.findViewById(R.id.hook_cover);
        }
    }
}
