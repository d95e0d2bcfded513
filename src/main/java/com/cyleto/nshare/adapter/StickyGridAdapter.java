/*
 * Backs a sticky-header photo grid in which each PhotoInfo carries a selection flag (1 picked, 0
 * not) and a section that groups it under a header. getView and getHeaderView both bind from the
 * same list. Tapping a cell toggles one photo, tapping a header ticks or clears every photo whose
 * section name matches, and a long press opens PhotoPreviewActivity on the full path list. Each
 * change is written into the PhotoInfo objects themselves and reported to the
 * OnSelectFileListener. notifyDataSetChanged then redraws, so headers recompute their tick from
 * the flags.
 */
package com.cyleto.nshare.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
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
import com.cyleto.nshare.model.PhotoInfo;
import com.cyleto.nshare.ui.activity.PhotoPreviewActivity;
import com.cyleto.nshare.ui.fragment.BaseFragment;
import com.cyleto.nshare.utils.NativeImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickyGridAdapter extends
        BaseAdapter implements
        StickyGridHeadersSimpleAdapter {

    /**
     * Held by reference from the caller, so selection flags written here are seen by anyone else
     * holding the same list.
     */
    private List<PhotoInfo> mDataList;
    private Activity mContext;
    private LayoutInflater mInflater;
    private BaseFragment.OnSelectFileListener mOnSelectFileListener;
    private OnBucketSectionClickListener mOnBucketSectionClickListener;

    private NativeImageLoader.NativeImageCallBack mLoadImageCallBack = new NativeImageLoader.NativeImageCallBack() {

        @Override
        public void onImageLoader(ImageView iv, Bitmap bitmap, String path) {
            iv.setImageBitmap(bitmap);
        }
    };

    public StickyGridAdapter(Activity context, List<PhotoInfo> dataList, GridView gv) {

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
     * Reuses a recycled view through its ViewHolder tag, then rebinds everything from the item at
     * position. Tick and cover show only when the flag is 1. Listeners are replaced on every bind
     * so they capture the current position rather than the one the recycled view last showed.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {

            view = mInflater.inflate(R.layout.grid_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {

            holder = (ViewHolder) view.getTag();
        }
        final PhotoInfo data = mDataList.get(position);
        if (data.getIsSelected() == 1) {
            holder.hookIb.setVisibility(View.VISIBLE);
            holder.hookCoverView.setVisibility(View.VISIBLE);
        } else {
            holder.hookIb.setVisibility(View.INVISIBLE);
            holder.hookCoverView.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickItem(holder, position);
            }
        });
        // Returning true consumes the long press, so the click listener on the same view does not
        // also toggle the selection.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                handleLongClickItem(holder, position);
                return true;
            }
        });
        holder.hookIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickItem(holder, position);
            }
        });
        loadImage(holder.photoIv, data.getPath());
        return view;
    }

    /**
     * Resets every flag to 0 without telling the listener or redrawing, so the caller must call
     * notifyDataSetChanged to clear visible ticks; a null or empty list is skipped.
     */
    public void clearAllHook() {
        if (mDataList != null && mDataList.size() > 0) {
            for (int i = 0; i < mDataList.size(); i++) {
                mDataList.get(i).setIsSelected(0);
            }
        }
    }

    /**
     * GIF paths are loaded as a still bitmap with no cross-fade, and every other path gets a
     * cross-fade. The suffix check is case-sensitive, so a name ending in .GIF takes the second
     * branch. Both branches show the placeholder colour until the image arrives.
     */
    private void loadImage(final ImageView imageview, final String path) {
        File file = new File(path);
        if (path.endsWith(".gif")){
            Glide.with(mContext)
                    .load(file)
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.color.image_placeholder)
                    .into(imageview);
        }else{
            Glide.with(mContext)
                    .load(file)
                    .centerCrop()
                    .placeholder(R.color.image_placeholder)
                    .crossFade()
                    .into(imageview);
        }

    }

    /**
     * Reads the section name from the item at position and computes the tick with
     * isAllSelectedInSection. That state goes to the bucket-section listener on every bind, not
     * only on clicks, so each redraw of a header repeats the call.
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
        final PhotoInfo data = mDataList.get(position);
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
     * The header's current selected state picks the direction: selected clears the whole section,
     * otherwise it is ticked. The closing notifyDataSetChanged rebinds headers, so if
     * checkSuperLimit left some photos unticked, the header is recomputed as not all selected and
     * its tick drops again.
     */
    private void handleClickSection(HeaderViewHolder holder, String section) {
        ArrayList<FileInfo> dataList;
        if (holder.hookIb.isSelected()) {
            holder.hookIb.setSelected(false);
            dataList = selectDataBySection(section, false);
            if (mOnSelectFileListener != null) {
                mOnSelectFileListener.onRemoveFileList(dataList);
            }
        } else {
            holder.hookIb.setSelected(true);
            dataList = selectDataBySection(section,true);
            if (mOnSelectFileListener != null) {
                mOnSelectFileListener.onAddFileList(dataList);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Matches photos by section name, not by the numeric section used for header ids, and a photo
     * with an empty name never matches. When clearing, every match is reset and returned, so the
     * remove call receives the whole section.
     */
    private ArrayList<FileInfo> selectDataBySection(String section,boolean isSelect) {
        ArrayList<FileInfo> dataList = new ArrayList<FileInfo>();
        for (PhotoInfo data : mDataList) {
            if (!TextUtils.isEmpty(data.getSectionName())
                    && data.getSectionName().equals(section)) {

                if (isSelect){
                    // A photo picked before stays picked and out of the list, so the cap below
                    // cannot take it back.
                    if (data.getIsSelected() == 1) {
                        continue;
                    }
                    data.setIsSelected(1);
                }else {
                    data.setIsSelected(0);
                }
                dataList.add(data);
            }
        }
        return checkSuperLimit(dataList, isSelect);
    }

    /**
     * Applies only when selecting. It keeps the first SEND_FILE_LIMIT_NUM entries in list order
     * and resets the flag on the rest, so they are neither returned nor shown ticked. For example,
     * if the limit were 3 and five newly picked photos matched, indices 0 to 2 are returned and 3
     * and 4 go back to 0. A list at or under the limit is returned unchanged.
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
     * Returns true when no photo with this section name has flag 0, so any flag value other than 0
     * counts as selected. A section name that matches no photo, including null, also yields true.
     */
    private boolean isAllSelectedInSection(String section) {
        for (PhotoInfo data : mDataList) {
            if (!TextUtils.isEmpty(data.getSectionName())
                    && data.getSectionName().equals(section)) {

                if (data.getIsSelected()==0){
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Shows or hides only the hook_ib child of the given item view. The cover and the PhotoInfo
     * flag are left untouched, and a view without that child is ignored.
     */
    public void updateHookState(View item,boolean isSelected) {
        ImageButton hookIb = (ImageButton) item.findViewById(R.id.hook_ib);
        if (hookIb!=null){
            if (isSelected){
                hookIb.setVisibility(View.VISIBLE);
            }else{
                hookIb.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Flips one photo's flag, updates its tick and cover at once, and reports the single file to
     * the listener. No cap is checked here, unlike section ticks. The redraw afterwards lets the
     * section header recompute whether all its photos are now selected.
     */
    private void handleClickItem(ViewHolder holder, int position) {
        PhotoInfo data = mDataList.get(position);
        if (data.getIsSelected()==1){
            data.setIsSelected(0);

            holder.hookIb.setVisibility(View.INVISIBLE);
            holder.hookCoverView.setVisibility(View.INVISIBLE);
            if (mOnSelectFileListener!=null) {
                mOnSelectFileListener.onRemoveFile(data);
            }
        }else{
            data.setIsSelected(1);

            holder.hookIb.setVisibility(View.VISIBLE);

            holder.hookCoverView.setVisibility(View.VISIBLE);
            if (mOnSelectFileListener!=null){
                mOnSelectFileListener.onAddFile(data);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Collects every path in adapter order, so position indexes the same photo in the preview's
     * list.
     */
    private void handleLongClickItem(ViewHolder holder,final int position) {
        ArrayList<String> pathDatas = new ArrayList<String>();
        for (PhotoInfo data:mDataList){
            pathDatas.add(data.getPath());
        }
        scaleUpAnimation(holder.photoIv,position,pathDatas);
    }

    /**
     * The new activity scales up from a zero-size point at the centre of the thumbnail, using
     * coordinates relative to the view.
     */
    private void scaleUpAnimation(View view,int position,ArrayList<String> pathDatas){
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view,
                view.getWidth() / 2, view.getHeight() / 2, 0, 0);
        startNewActivity(options,position,pathDatas);
    }

    /**
     * The preview receives the tapped index under current_pos and the path list under
     * gallery_datas. These are plain string keys, so a rename here must be mirrored wherever they
     * are read.
     */
    private void startNewActivity(ActivityOptionsCompat opts,final int position,ArrayList<String> pathDatas){
        Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
        intent.putExtra("current_pos",position);
        intent.putStringArrayListExtra("gallery_datas", pathDatas);

        ActivityCompat.startActivity(mContext, intent, opts.toBundle());
    }

    /**
     * The sticky-header library starts a new header wherever this id changes between neighbouring
     * items, so items of one section have to be contiguous in the list.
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

    /**
     * Header cell views; hookIb's selected state is the section tick that handleClickSection reads
     * to choose a direction.
     */
    public static class HeaderViewHolder {
        public TextView sectionTv;
        public ImageButton hookIb;

        public HeaderViewHolder(View view) {
            sectionTv = (TextView) view.findViewById(R.id.header);
            hookIb = (ImageButton) view.findViewById(R.id.hook_ib);
        }
    }

    /**
     * Item cell views, kept in the view's tag so recycled cells skip findViewById.
     */
    public static class ViewHolder {
        View itemView;
        ImageView photoIv;
        ImageButton hookIb;
        View hookCoverView;

        public ViewHolder(View view) {
            itemView = view;
            photoIv = (ImageView) view.findViewById(R.id.photo_iv);
            hookIb = (ImageButton) view.findViewById(R.id.hook_ib);
            hookCoverView = view.findViewById(R.id.hook_cover);
        }
    }
}
