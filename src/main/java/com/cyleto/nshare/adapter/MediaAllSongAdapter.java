/*
 * Feeds a sticky-header grid with single media entries grouped by section, each cell showing a
 * name, a readable size and a tick. Headers show only the section title with their tick hidden, so
 * selection is made one item at a time. A tap on the cell or its tick flips the item's isSelected
 * flag between 1 and 0, updates the look and reports the item to the optional
 * OnSelectFileListener.
 */
package com.cyleto.nshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.nshare.R;
import com.cyleto.nshare.model.MediaInfo;
import com.cyleto.nshare.ui.fragment.BaseFragment;
import com.cyleto.nshare.utils.StorageUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

/**
 * 多媒体所有数据适配器，用于显示所有多媒体数据
 */
public class MediaAllSongAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private Context mContext;
    /**
     * The caller's list, used in place, so flags set here are visible to whoever else holds it.
     */
    private List<MediaInfo> mDataList;
    private LayoutInflater mInflater;
    private BaseFragment.OnSelectFileListener mOnSelectFileListener;

    public MediaAllSongAdapter(Context context, List<MediaInfo> dataList) {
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

    /**
     * 清除所有选中状态
     */
    public void clearAllHook() {
        // Does not call notifyDataSetChanged, so visible ticks stay until the grid is redrawn.
        for (int i = 0; i < mDataList.size(); i++) {
            mDataList.get(i).setIsSelected(0);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_media_all_song, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MediaInfo data = mDataList.get(position);

        holder.nameTv.setText(data.getName());
        // The item's size, formatted by StorageUtil.convertStorage, is shown in photoCountTv.
        holder.photoCountTv.setText(StorageUtil.convertStorage(data.getSize()));
        // Only 1 counts as selected; tick and cover are set on every bind so recycled cells drop
        // the previous item's state.
        if (data.getIsSelected() == 1) {
            holder.hookIb.setVisibility(View.VISIBLE);
            holder.hookCover.setVisibility(View.VISIBLE);
        } else {
            holder.hookIb.setVisibility(View.INVISIBLE);
            holder.hookCover.setVisibility(View.INVISIBLE);
        }

        // The cell and its tick both toggle the same item, and the listeners are re-registered on
        // each bind so they capture the current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickItem(holder, position);
            }
        });
        holder.hookIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickItem(holder, position);
            }
        });
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final HeaderViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.header, parent, false);
            holder = new HeaderViewHolder(convertView);
            holder.sectionTv = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        MediaInfo data = mDataList.get(position);
        holder.sectionTv.setText(data.getSectionName());
        // The header tick is hidden on every bind, so recycled headers never show it and no
        // section-wide selection is offered.
        holder.hookIb.setVisibility(View.INVISIBLE);
        return convertView;
    }

    /**
     * 处理某一项点击事件
     */
    private void handleClickItem(ViewHolder holder, int index) {
        MediaInfo data = mDataList.get(index);
        // The current flag chooses the direction, and selecting is not checked against any send
        // limit.
        boolean isSelected = data.getIsSelected() == 1 ? true : false;
        if (isSelected) {
            data.setIsSelected(0);
            holder.hookIb.setVisibility(View.INVISIBLE);
            holder.hookCover.setVisibility(View.INVISIBLE);
            if (mOnSelectFileListener != null) {
                mOnSelectFileListener.onRemoveFile(data);
            }
        } else {
            data.setIsSelected(1);
            holder.hookIb.setVisibility(View.VISIBLE);
            holder.hookCover.setVisibility(View.VISIBLE);
            if (mOnSelectFileListener != null) {
                mOnSelectFileListener.onAddFile(data);
            }
        }
    }

    public void setOnSelectFileListener(BaseFragment.OnSelectFileListener listener) {
        this.mOnSelectFileListener = listener;
    }


    @Override
    public long getHeaderId(int position) {
        // The item's section number is the header id, so adjacent items with equal ids share one
        // header.
        return mDataList.get(position).getSection();
    }

    /**
     * Holds the cell's child views: hookIb is the tick, hookCover the overlay shown with it, and
     * itemView the whole cell.
     */
    public static class ViewHolder {
        ImageView albumIv;
        TextView nameTv;
        TextView photoCountTv;
        ImageButton hookIb;
        View hookCover;
        View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            albumIv = (ImageView) itemView.findViewById(R.id.imageview);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            photoCountTv = (TextView) itemView.findViewById(R.id.count_tv);
            hookIb = (ImageButton) itemView.findViewById(R.id.hook_ib);
            hookCover = itemView.findViewById(R.id.hook_cover);
        }
    }

    public static class HeaderViewHolder {
        public TextView sectionTv;
        public ImageButton hookIb;

        public HeaderViewHolder(View view) {
            sectionTv = (TextView) view.findViewById(R.id.header);
            hookIb = (ImageButton) view.findViewById(R.id.hook_ib);
        }
    }
}
