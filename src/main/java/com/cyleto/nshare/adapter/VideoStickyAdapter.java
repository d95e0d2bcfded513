/*
 * Backs a sticky-header grid of single videos grouped into sections, with a 1/0 selection flag
 * stored on each VideoInfo. Tapping a cell or its tick toggles one video, and tapping a header
 * ticks or clears every video with that section name. Each change is reported to the
 * OnSelectFileListener. Section ticks are capped by checkSuperLimit, and notifyDataSetChanged
 * after each change makes headers recompute their tick from the flags. Cells show the name, the
 * size passed through StorageUtil.convertStorage and a Glide thumbnail loaded from the file path.
 */
package com.cyleto.nshare.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyleto.nshare.R;
import com.cyleto.nshare.interfac.OnBucketSectionClickListener;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.model.VideoInfo;
import com.cyleto.nshare.ui.fragment.BaseFragment;
import com.cyleto.nshare.utils.StorageUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoStickyAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private List<VideoInfo> mDataList;
    private Context mContext;
    private LayoutInflater mInflater;
    private BaseFragment.OnSelectFileListener mOnSelectFileListener;
    private OnBucketSectionClickListener mOnBucketSectionClickListener;

    public VideoStickyAdapter(Context context, List<VideoInfo> dataList, GridView gv) {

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

    /**
     * Rebinds a recycled cell from the item at position. Listeners are replaced on every bind so
     * the position they capture matches the item now shown.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {

            view = mInflater.inflate(R.layout.item_video, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {

            holder = (ViewHolder) view.getTag();
        }
        VideoInfo data = mDataList.get(position);
        holder.nameTv.setText(data.getName());
        holder.photoCountTv.setText(StorageUtil.convertStorage(data.getSize()));

        if (data.getIsSelected()==1){
            holder.hookIb.setVisibility(View.VISIBLE);
            holder.hookCover.setVisibility(View.VISIBLE);
        }else{
            holder.hookIb.setVisibility(View.INVISIBLE);
            holder.hookCover.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickItem(holder, position);
            }
        });
        // The tick runs the same handler as the cell, so tapping either toggles the video the same
        // way.
        holder.hookIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickItem(holder, position);
            }
        });

        loadImage(holder.albumIv, data.getPath());
        return view;
    }

    /**
     * Casts the stored Context to Activity, so the adapter must be built with an Activity; any
     * other Context throws ClassCastException on the first bind.
     */
    private void loadImage(final ImageView imageview, final String path) {
        File file = new File(path);
        Glide.with((Activity) mContext)
                .load(file)
                .centerCrop()
                .placeholder(R.color.image_placeholder)
                .crossFade()
                .into(imageview);
    }

    /**
     * Toggles one video with no cap and updates the cell immediately. The redraw then lets the
     * section header recheck whether all its videos are selected.
     */
    private void handleClickItem(ViewHolder holder, int position) {
        VideoInfo data = mDataList.get(position);

        if(data.getIsSelected()==1){
            data.setIsSelected(0);
            holder.hookIb.setVisibility(View.INVISIBLE);
            holder.hookCover.setVisibility(View.INVISIBLE);
            if (mOnSelectFileListener!=null) {
                mOnSelectFileListener.onRemoveFile(data);
            }
        }else {
            data.setIsSelected(1);
            holder.hookIb.setVisibility(View.VISIBLE);
            holder.hookCover.setVisibility(View.VISIBLE);

            if (mOnSelectFileListener!=null) {
                mOnSelectFileListener.onAddFile(data);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The tick is computed from the flags on every bind and reported to the bucket-section
     * listener each time, so every redraw repeats that call.
     */
    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup viewGroup) {
        final HeaderViewHolder holder;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.header, viewGroup, false);
            holder = new HeaderViewHolder(convertView);
            convertView.setTag(holder);
        } else {

            holder = (HeaderViewHolder) convertView.getTag();
        }
        final  VideoInfo data = mDataList.get(position);
        holder.sectionTv.setText(data.getSectionName());

        holder.hookIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickSection(holder, data.getSectionName());
            }
        });

        boolean isAllSelected = isAllSelectedInSection(data.getSectionName());
        holder.hookIb.setSelected(isAllSelected);
        if (mOnBucketSectionClickListener!=null){
            mOnBucketSectionClickListener.onBucketSectionChangeClick(position,data.getSectionName(),isAllSelected);
        }
        return convertView;
    }

    /**
     * The header's current selected state picks the direction. After the redraw, a section that
     * hit the cap shows its header unticked, because isAllSelectedInSection finds the videos that
     * were reset.
     */
    private void handleClickSection(HeaderViewHolder holder, String section) {
        ArrayList<FileInfo> dataList;
        if (holder.hookIb.isSelected()){
            holder.hookIb.setSelected(false);
            dataList = selectDataBySection(section,false);
            if (mOnSelectFileListener!=null) {
                mOnSelectFileListener.onRemoveFileList(dataList);
            }
        }else {
            holder.hookIb.setSelected(true);
            dataList = selectDataBySection(section,true);
            if (mOnSelectFileListener!=null) {
                mOnSelectFileListener.onAddFileList(dataList);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Matches by section name, and an empty name never matches. When selecting, videos already at
     * 1 are set again and returned too, so onAddFileList can receive files it was given before,
     * and those files count toward the cap.
     */
    private ArrayList<FileInfo> selectDataBySection(String section, boolean isSelect) {
        ArrayList<FileInfo> dataList = new ArrayList<FileInfo>();
        for (VideoInfo data : mDataList) {
            if (!TextUtils.isEmpty(data.getSectionName()) && data.getSectionName().equals(section)) {
                if (isSelect){
                    data.setIsSelected(1);
                }else{
                    data.setIsSelected(0);
                }
                dataList.add(data);
            }
        }
        return checkSuperLimit(dataList,isSelect);
    }

    /**
     * Applies only when selecting a list longer than SEND_FILE_LIMIT_NUM. The first that many, in
     * list order, are kept and the rest are reset to 0, whether or not they were selected before
     * the click. For instance, a limit of 2 with four matches keeps indices 0 and 1 and clears 2
     * and 3.
     */
    private ArrayList<FileInfo> checkSuperLimit(ArrayList<FileInfo> dataList, boolean isSelect) {
        if(isSelect && dataList.size() > BaseFragment.OnSelectFileListener.SEND_FILE_LIMIT_NUM) {
            ArrayList<FileInfo> tmplist = new ArrayList<>();
            for(int i = 0; i < dataList.size(); i++) {
                if(i < BaseFragment.OnSelectFileListener.SEND_FILE_LIMIT_NUM) {
                    tmplist.add(dataList.get(i));
                } else {
                    dataList.get(i).setIsSelected(0);
                }
            }
            dataList = tmplist;
        }
        return dataList;
    }
    /**
     * Any flag other than 0 counts as selected, and a section name matching no video returns true.
     */
    private boolean isAllSelectedInSection(String section){
        for (VideoInfo data : mDataList) {
            if (!TextUtils.isEmpty(data.getSectionName()) && data.getSectionName().equals(section)) {
                if (data.getIsSelected()==0){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Header grouping uses this numeric section while selection matches on section name, so the
     * two must agree for a header's tick to cover exactly its own cells.
     */
    @Override
    public long getHeaderId(int position) {
        return mDataList.get(position).getSection();
    }

    public void setOnSelectFileListener(BaseFragment.OnSelectFileListener onSelectFileListener) {
        this.mOnSelectFileListener = onSelectFileListener;
    }

    public void setOnBucketSectionClickListener(OnBucketSectionClickListener onBucketSectionClickListener){
        mOnBucketSectionClickListener = onBucketSectionClickListener;
    }

    public static class HeaderViewHolder {
        public TextView sectionTv;
        public ImageButton hookIb;

        public HeaderViewHolder(View view) {
            sectionTv = (TextView) view.findViewById(R.id.header);
            hookIb = (ImageButton) view.findViewById(R.id.hook_ib);
        }
    }

    /**
     * Cell views cached in the tag; photoCountTv holds the formatted size text, not a count.
     */
    public static class ViewHolder {
        View itemView;
        ImageView albumIv;
        TextView nameTv;
        TextView photoCountTv;
        ImageView hookIb;
        View hookCover;

        public ViewHolder(View view) {
            itemView = view;
            albumIv = (ImageView) view.findViewById(R.id.album_iv);
            nameTv = (TextView) view.findViewById(R.id.album_name_tv);
            photoCountTv = (TextView) view.findViewById(R.id.photo_count_tv);
            hookIb = (ImageView) view.findViewById(R.id.hook_ib);
            hookCover = view.findViewById(R.id.hook_cover);
        }
    }

}
