/*
 * Feeds a sticky-header grid with package entries. Each cell shows a name, size, icon and
 * selection tick, and each header shows a section title with a tick that selects or clears the
 * whole section. Cells read and write the isSelected flag (1 or 0) on the shared ApkInfo objects
 * and report each change to the optional OnSelectFileListener. A header click rewrites the flag
 * for every item in its section, trims the batch to the send limit and redraws.
 */
package com.cyleto.nshare.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleto.nshare.R;
import com.cyleto.nshare.model.ApkInfo;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.ui.fragment.BaseFragment;
import com.cyleto.nshare.utils.CommonUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Apk数据适配器
 */
public class ApkAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private Context mContext;
    /**
     * The caller's own list is kept here, not a copy, so addPartData and addToFirst grow it in
     * place and the caller sees the same items.
     */
    private List<ApkInfo> mDataList;
    private LayoutInflater mInflater;
    /**
     * key为包名,value为app图标
     */
    private HashMap<String, Drawable> mDrawableMap;
    private BaseFragment.OnSelectFileListener mOnSelectFileListener;

    public ApkAdapter(Context context, List<ApkInfo> dataList) {
        mContext = context;
        mDataList = dataList;
        mInflater = LayoutInflater.from(context);
        mDrawableMap = new HashMap<>();
    }

    /**
     * 添加安装包图标缓存
     */
    public void addAppIcon(String key, Drawable value) {
        // The first icon stored for a package wins; later calls with the same key leave the cached
        // drawable unchanged.
        if (!mDrawableMap.containsKey(key)) {
            mDrawableMap.put(key, value);
        }
    }

    public void addPartData(List<ApkInfo> tmpList) {
        for (int i = 0; i < tmpList.size(); i++) {
            ApkInfo viewItem = tmpList.get(i);
            // Items already present are skipped, as judged by ApkInfo's equals through
            // List.contains, so passing the same batch twice adds nothing the second time.
            if (!mDataList.contains(viewItem)) {
                mDataList.add(viewItem);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 增加数据到首位
     */
    public void addToFirst(ApkInfo apkInfo) {
        // A duplicate is left where it is rather than moved to the front, but the redraw runs
        // either way.
        if (!mDataList.contains(apkInfo)) {
            mDataList.add(0, apkInfo);
        }
        notifyDataSetChanged();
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
        // Recycled cells reuse the holder stored in the tag, so every field below is reset on each
        // bind to overwrite the previous item's values.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_apk, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ApkInfo data = mDataList.get(position);
        holder.nameTv.setText(data.getAppname());
        holder.sizeTv.setText(data.getSizeStr());
        // The cache is checked first, and on a miss the icon is loaded by package name and stored.
        // A null result is stored too, but get returns null for it, so the lookup repeats on the
        // next bind and the placeholder image is shown.
        Drawable d = mDrawableMap.get(data.getPname());
        if (d == null) {
            d = CommonUtils.getAppIconByPackname(mContext, data.getPname());
            mDrawableMap.put(data.getPname(), d);
        }
        if (d != null) {
            holder.apkIv.setImageDrawable(d);
        } else {
            holder.apkIv.setImageResource(R.drawable.friends_sends_pictures_no);
        }
        // Only the value 1 counts as selected; any other value hides both the tick and the cover.
        if (data.getIsSelected() == 1) {
            holder.hookIb.setVisibility(View.VISIBLE);
            holder.coverView.setVisibility(View.VISIBLE);
        } else {
            holder.hookIb.setVisibility(View.INVISIBLE);
            holder.coverView.setVisibility(View.INVISIBLE);
        }

        // The whole cell and the tick both toggle the same item, and both listeners are replaced
        // on every bind so they capture the position this view now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickItem(holder, position);
            }
        });
        holder.hookIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClickItem(holder, position);
            }
        });

        return convertView;
    }

    /**
     * 处理item的点击事件
     */
    private void handleClickItem(ViewHolder holder, int position) {
        ApkInfo data = mDataList.get(position);
        if (data.getIsSelected() == 1) {
            data.setIsSelected(0);
            holder.hookIb.setVisibility(View.INVISIBLE);
            holder.coverView.setVisibility(View.INVISIBLE);
            if (mOnSelectFileListener != null) {
                mOnSelectFileListener.onRemoveFile(data);
            }
        } else {
            data.setIsSelected(1);
            holder.hookIb.setVisibility(View.VISIBLE);
            holder.coverView.setVisibility(View.VISIBLE);
            if (mOnSelectFileListener != null) {
                mOnSelectFileListener.onAddFile(data);
            }
        }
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

        final ApkInfo data = mDataList.get(position);
        holder.sectionTv.setText(data.getSectionName());
        holder.hookIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickSection(holder, data.getSectionName());
            }
        });
        // The header tick is recomputed from the items each time the header is bound, so it also
        // follows single-item taps.
        boolean isAllSelected = isAllSelectedInSection(data.getSectionName());
        holder.hookIb.setSelected(isAllSelected);
        return convertView;
    }

    /**
     * 处理每一个section的点击事件，即全选或全不选section下的数据
     *
     * @param changeSectionName 每个section的名字
     */
    private void handleClickSection(HeaderViewHolder holder, String changeSectionName) {
        ArrayList<FileInfo> dataList;
        // The button's own selected state, not the items, decides the direction: a ticked header
        // clears the section and an unticked one selects it.
        if (holder.hookIb.isSelected()) {
            holder.hookIb.setSelected(false);
            dataList = selectDataBySection(changeSectionName, false);
            if (mOnSelectFileListener != null) {
                mOnSelectFileListener.onRemoveFileList(dataList);
            }
        } else {
            holder.hookIb.setSelected(true);
            dataList = selectDataBySection(changeSectionName, true);
            if (mOnSelectFileListener != null) {
                mOnSelectFileListener.onAddFileList(dataList);
            }
        }
        // Redraws the cells so their ticks match the flags rewritten by selectDataBySection and
        // checkSuperLimit.
        notifyDataSetChanged();
    }

    /**
     * Sets the flag on every item whose non-empty section name equals sectionName, in list order,
     * and collects them; the result then passes through checkSuperLimit, so it can be shorter than
     * the set of items touched here.
     */
    private ArrayList<FileInfo> selectDataBySection(String sectionName, boolean isSelect) {
        ArrayList<FileInfo> dataList = new ArrayList<>();
        for (ApkInfo data : mDataList) {
            if (!TextUtils.isEmpty(data.getSectionName()) && data.getSectionName().equals(sectionName)) {
                if (isSelect) {
                    data.setIsSelected(1);
                } else {
                    data.setIsSelected(0);
                }
                dataList.add(data);
            }
        }
        return checkSuperLimit(dataList, isSelect);
    }

    /**
     * 检测选择的文件，选中时最多保留30个
     */
    private ArrayList<FileInfo> checkSuperLimit(ArrayList<FileInfo> dataList, boolean isSelect) {
        // Only selection is capped; clearing returns the full list, so every item of the section
        // is reported removed.
        if (isSelect) {
            if (dataList.size() > BaseFragment.OnSelectFileListener.SEND_FILE_LIMIT_NUM) {
                ArrayList<FileInfo> tmplist = new ArrayList<>();
                for (int i = 0; i < dataList.size(); i++) {
                    // Example: a section of limit + 5 items keeps and returns the first limit
                    // items, the last 5 get their flag put back to 0 and a toast is shown, so
                    // those 5 redraw unticked and the header later finds the section not all
                    // selected.
                    if (i < BaseFragment.OnSelectFileListener.SEND_FILE_LIMIT_NUM) {
                        tmplist.add(dataList.get(i));
                    } else {
                        dataList.get(i).setIsSelected(0);
                    }
                }
                Toast.makeText(mContext, mContext.getResources().getString(R.string.send_file_num_limit), Toast.LENGTH_SHORT).show();
                return tmplist;
            }
        }
        return dataList;
    }

    /**
     * 判断一个section下的数据是否全部被选中了
     */
    private boolean isAllSelectedInSection(String section) {
        for (ApkInfo data : mDataList) {
            if (!TextUtils.isEmpty(data.getSectionName()) && data.getSectionName().equals(section)) {
                if (data.getIsSelected() == 0) {
                    return false;
                }
            }
        }
        // This is also true when no item belongs to the section, so an empty section shows a
        // ticked header.
        return true;
    }

    @Override
    public long getHeaderId(int i) {
        // The item's section number is the header id, so adjacent items with equal ids are grouped
        // under one header.
        return mDataList.get(i).getSection();
    }

    public static class HeaderViewHolder {
        public TextView sectionTv;
        public ImageButton hookIb;

        public HeaderViewHolder(View view) {
            sectionTv = (TextView) view.findViewById(R.id.header);
            hookIb = (ImageButton) view.findViewById(R.id.hook_ib);
        }
    }

    public static class ViewHolder {
        ImageView apkIv;
        TextView nameTv;
        ImageView hookIb;
        TextView sizeTv;
        View itemView;
        View coverView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            apkIv = (ImageView) itemView.findViewById(R.id.iv);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            sizeTv = (TextView) itemView.findViewById(R.id.size_tv);
            hookIb = (ImageView) itemView.findViewById(R.id.hook_ib);
            coverView = itemView.findViewById(R.id.hook_cover);
        }
    }

    public void setOnSelectFileListener(BaseFragment.OnSelectFileListener onSelectFileListener) {
        this.mOnSelectFileListener = onSelectFileListener;
    }
}
