/*
 * Shows a flat list of MediaInfo rows in a sticky-header grid, grouping rows under headers that
 * show a section name and its row count. Each row's isSelected flag lives on the MediaInfo objects
 * themselves and drives the tick and cover overlay. Tapping a row flips its flag and reports that
 * one file to the select-file listener. Tapping a header's tick selects or clears every row with
 * that section name, capped at SEND_FILE_LIMIT_NUM on select, and reports them as a list. Both
 * paths end in notifyDataSetChanged, so each header recomputes its all-selected state from the
 * rows when it is redrawn.
 */
package com.cyleto.nshare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.nshare.R;
import com.cyleto.nshare.interfac.OnBucketSectionClickListener;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.model.MediaInfo;
import com.cyleto.nshare.ui.fragment.BaseFragment;
import com.cyleto.nshare.utils.StorageUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

public class MediaStickyAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter{
    private Context mContext;
    private List<MediaInfo> mDataList;
    private LayoutInflater mInflater;

    private OnBucketSectionClickListener mOnBucketSectionClickListener;

    private BaseFragment.OnSelectFileListener mOnSelectFileListener;


    public MediaStickyAdapter(Context context, List<MediaInfo> dataList){
        this.mContext = context;
        // The list is kept by reference, so flags written here change the caller's objects, and
        // changes the caller makes show on the next redraw.
        this.mDataList = dataList;
        this.mInflater = LayoutInflater.from(context);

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
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_media_bucket_detail,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        }else {
            holder  = (ViewHolder) convertView.getTag();
        }

        final MediaInfo data = mDataList.get(position);


        holder.nameTv.setText(data.getName());
        holder.photoCountTv.setText(StorageUtil.convertStorage(data.getSize()));
        //设置是否选择状态
        if(data.getIsSelected() == 1){
            // Only flag 1 reaches here; any other value takes the else branch and is drawn
            // unselected.
            holder.hookIb.setVisibility(View.VISIBLE);
            holder.hookCover.setVisibility(View.VISIBLE);
        }else{
            holder.hookIb.setVisibility(View.INVISIBLE);
            holder.hookCover.setVisibility(View.INVISIBLE);
        }


        // Both listeners are set again on every bind, because a recycled cell would otherwise keep
        // the position it was first bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickItem(holder,position);
            }
        });
        holder.hookIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickItem(holder,position);
            }
        });

        return convertView;
    }

    /**
     * Flips the row's flag and updates the tapped cell at once, then reports the single file as
     * added or removed. The notifyDataSetChanged call afterwards is what makes the section header
     * re-evaluate its all-selected tick.
     */
    private void handleClickItem(ViewHolder holder,int position){
        MediaInfo data = mDataList.get(position);
        if(data.getIsSelected() == 1){
            data.setIsSelected(0);
            holder.hookIb.setVisibility(View.INVISIBLE);
            holder.hookCover.setVisibility(View.INVISIBLE);

            if(mOnSelectFileListener != null){
                mOnSelectFileListener.onRemoveFile(data);
            }
        }else{
            data.setIsSelected(1);
            holder.hookIb.setVisibility(View.VISIBLE);
            holder.hookCover.setVisibility(View.VISIBLE);

            if(mOnSelectFileListener != null){
                mOnSelectFileListener.onAddFile(data);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.header, parent, false);
            holder = new HeaderViewHolder(convertView);
            holder.sectionTv = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The header text and tick come from the row at this position: its section name and its
        // stored same-section count.
        final MediaInfo data = mDataList.get(position);

        holder.sectionTv.setText(data.getSectionName() + "(" + data.getSameSectionCount() +")");


        holder.hookIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickSection(holder,data.getSectionName());
            }
        });

        boolean isAllSelectedInSection = isAllSelectedInSection(data.getSectionName());

        holder.hookIb.setSelected(isAllSelectedInSection);

        // Called on every header draw, not only after a tap, so the listener gets the current
        // state again after each notifyDataSetChanged.
        if(mOnBucketSectionClickListener != null){
            mOnBucketSectionClickListener.onBucketSectionChangeClick(position,data.getSectionName(),isAllSelectedInSection);
        }
        return convertView;
    }


    /**
     * Chooses select or clear from the button's selected state, which getHeaderView set from
     * isAllSelectedInSection. A partly selected section therefore counts as not selected, and a
     * tap selects its remaining rows.
     */
    private void handleClickSection(HeaderViewHolder holder,String sectionName){

        ArrayList<FileInfo> dataList;
        if(holder.hookIb.isSelected()){
            holder.hookIb.setSelected(false);
            // Clearing resets every row with this name and reports all of them for removal,
            // including rows that were picked one at a time.
            dataList = selectDataBySection(sectionName,false);
            if(mOnSelectFileListener != null){
                mOnSelectFileListener.onRemoveFileList(dataList);
            }
        }else{
            holder.hookIb.setSelected(true);
            dataList = selectDataBySection(sectionName,true);
            if(mOnSelectFileListener != null){
                mOnSelectFileListener.onAddFileList(dataList);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Walks every row, skipping those with a null or empty section name, and sets the flag of each
     * row whose name matches. On select the result holds only the rows this call changed; on clear
     * it holds every matching row.
     */
    private ArrayList<FileInfo> selectDataBySection(String sectionName, boolean isSelect) {
        ArrayList<FileInfo> dataList = new ArrayList<>();

        for(MediaInfo data:mDataList){
            if(TextUtils.isEmpty(data.getSectionName()))continue;
            if(data.getSectionName().equals(sectionName)){
                if(isSelect){
                    // A row picked before stays picked and out of the list, so the cap below
                    // cannot take it back.
                    if(data.getIsSelected() == 1)continue;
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
     * Trims only when selecting and the list is longer than SEND_FILE_LIMIT_NUM. The first N rows
     * in list order are kept and every later row's flag goes back to 0, so with N+3 new rows the
     * last 3 show unticked on redraw. The cap counts only this call's rows, not files chosen
     * earlier.
     */
    private ArrayList<FileInfo> checkSuperLimit(ArrayList<FileInfo> dataList,boolean isSelect) {
        if(isSelect && dataList.size() > BaseFragment.OnSelectFileListener.SEND_FILE_LIMIT_NUM){
            ArrayList<FileInfo> tmplist = new ArrayList<>();
            for(int i=0;i<dataList.size();i++){
                if(i<BaseFragment.OnSelectFileListener.SEND_FILE_LIMIT_NUM){
                    tmplist.add(dataList.get(i));
                }else{
                    dataList.get(i).setIsSelected(0);
                }
            }
            return tmplist;
        }
        return dataList;
    }

    /**
     * 判断同一个标头下的所有数据是否都选中了
     * @param sectionName
     * @return
     */
    private boolean isAllSelectedInSection(String sectionName) {
        // Starts true, so a name with no matching rows counts as fully selected. Only flag 0
        // breaks the loop, so a value other than 0 or 1 counts as selected here even though
        // getView draws it unticked.
        boolean isAllSelected = true;
        for(MediaInfo data:mDataList){
            if(TextUtils.isEmpty(data.getSectionName()))continue;
            if(data.getSectionName().equals(sectionName)){
                if(data.getIsSelected() == 0){
                    isAllSelected = false;
                    break;
                }
            }
        }
        return isAllSelected;

    }

    @Override
    public long getHeaderId(int position) {
        // Rows are grouped by this numeric section, while header text and header taps use
        // getSectionName. The two must agree for every row, or a header tap acts on rows other
        // than the ones shown under it.
        return mDataList.get(position).getSection();
    }


    public static class ViewHolder {
        View itemView;
        ImageView albumIv;
        TextView nameTv;
        TextView photoCountTv;
        ImageView hookIb;
        View hookCover;

        public ViewHolder(View view){
            this.itemView = view;
            albumIv = (ImageView) view.findViewById(R.id.imageview);
            nameTv = (TextView) view.findViewById(R.id.name_tv);
            photoCountTv = (TextView) view.findViewById(R.id.count_tv);
            hookIb = (ImageView) view.findViewById(R.id.hook_ib);
            hookCover = view.findViewById(R.id.hook_cover); //封面
        }
    }
    public static class HeaderViewHolder {
        public TextView sectionTv;
        public ImageButton hookIb;

        public HeaderViewHolder(View view) {
            this.sectionTv = (TextView) view.findViewById(R.id.header);
            this.hookIb = (ImageButton) view.findViewById(R.id.hook_ib);
        }
    }


    /**
     * Clears every row's tick; the caller redraws.
     */
    public void clearAllHook() {
        // Only the flags change here; no listener is called, so the select-file listener keeps
        // whatever it was last told.
        for (MediaInfo data : mDataList) {
            data.setIsSelected(0);
        }
    }

    public void setOnBucketSectionClickListener(OnBucketSectionClickListener onBucketSectionClickListener) {
        this.mOnBucketSectionClickListener = onBucketSectionClickListener;
    }
    public void setOnSelectFileListener(BaseFragment.OnSelectFileListener onSelectFileListener) {
        this.mOnSelectFileListener = onSelectFileListener;
    }

}
