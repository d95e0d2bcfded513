/*
 * Shows a list of files and folders, each row with a name, an icon chosen by type and a tick, and
 * lets the user tick rows to pick files. The adapter works directly on the list handed to the
 * constructor: add, remove, insert and clear change that list and redraw. Tapping a tick flips the
 * row's isSelected flag between 1 and 0, updates the row's look and reports the item to the
 * optional OnSelectFileListener.
 */
package com.cyleto.nshare.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.R;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.ui.fragment.BaseFragment;
import com.cyleto.nshare.utils.CommonUtils;
import com.cyleto.nshare.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件数据适配器
 */
public class FileListAdapter extends BaseAdapter {

    /**
     * This initial list is replaced by the constructor's argument, so the adapter and the caller
     * share one list.
     */
    private List<FileInfo> mDataList = new ArrayList<>();
    private final LayoutInflater mInflater;

    private BaseFragment.OnSelectFileListener mOnSelectFileListener;
    private Context mContext;

    public FileListAdapter(Context context, List<FileInfo> dataList) {
        mDataList = dataList;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void add(FileInfo file) {
        mDataList.add(file);
        notifyDataSetChanged();
    }

    public void remove(FileInfo file) {
        // Removes the first equal element, if any; the redraw runs even when nothing matched.
        mDataList.remove(file);
        notifyDataSetChanged();
    }

    public void insert(FileInfo file, int index) {
        // The index must lie between 0 and the current size, or List.add throws
        // IndexOutOfBoundsException.
        mDataList.add(index, file);
        notifyDataSetChanged();
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public FileInfo getItem(int index) {
        return mDataList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    public List<FileInfo> getListItems() {
        // Returns the live list, not a copy, so changes made through it are only drawn after
        // notifyDataSetChanged.
        return mDataList;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_file, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FileInfo data = getItem(position);
        // 1004 为安装包类型
        if (data.getType() == KeyConstants.DATATYPE_APK) {
            holder.nameTv.setText(data.getName() + ".apk");
        } else {
            holder.nameTv.setText(data.getName());
        }
        // An isFile value of 1 means a file whose icon depends on its type; any other value is
        // drawn as a folder.
        if (data.getIsFile() == 1) {
            if (data.getType() == KeyConstants.DATATYPE_APK) {
                // For package-type entries the message field is passed as the package name when
                // looking up an installed app's icon.
                holder.albumIv.setImageDrawable(CommonUtils.getAppIconByPackname(mContext, data.getMessage()));
            } else {
                String mimetype = FileHelper.getMIMEType(new File(data.getPath()));

                // Other files are classified by the MIME type derived from their path. A type
                // naming a package gets its icon read from the archive itself, and the rest get a
                // stock icon for that type.
                if (mimetype.contains("package"))
                {
                    holder.albumIv.setImageDrawable(getApkIcon(data.getPath()));
                } else {
                    holder.albumIv.setImageResource(FileHelper.getDefaultIconByMime(mimetype));
                }
            }
        } else {
            holder.albumIv.setImageResource(R.drawable.directory_icon);
        }
        if (data.getIsSelected() == 1) {
            holder.hookIb.setSelected(true);
            holder.hookCover.setVisibility(View.VISIBLE);
        } else {
            holder.hookIb.setSelected(false);
            holder.hookCover.setVisibility(View.INVISIBLE);
        }

        // Only the tick toggles selection here; a tap elsewhere on the row is not handled by this
        // adapter.
        holder.hookIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickItem(holder, position);
            }
        });

        return convertView;
    }

    /**
     * 获取app icon
     *
     * @param str_apk_file 安装包路径
     */
    public Drawable getApkIcon(String str_apk_file) {
        PackageManager pm = mContext.getPackageManager();
        // Parses the archive without installing it; a null result means the file could not be read
        // as a package, and the method then returns null.
        PackageInfo pi = pm.getPackageArchiveInfo(str_apk_file, PackageManager.GET_ACTIVITIES);
        if (null != pi) {
            ApplicationInfo appInfo = pi.applicationInfo;
            // loadIcon resolves resources through these paths, so they must point at the archive
            // file when the package is not installed.
            appInfo.sourceDir = str_apk_file;
            appInfo.publicSourceDir = str_apk_file;
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 处理item的点击事件
     */
    private void handleClickItem(ViewHolder holder, int position) {
        FileInfo data = mDataList.get(position);
        if (data.getIsSelected() == 1) {
            data.setIsSelected(0);
            holder.hookCover.setVisibility(View.INVISIBLE);
            holder.hookIb.setSelected(false);
            if (mOnSelectFileListener != null) {
                mOnSelectFileListener.onRemoveFile(data);
            }
        } else {
            data.setIsSelected(1);
            holder.hookCover.setVisibility(View.VISIBLE);
            holder.hookIb.setSelected(true);
            if (mOnSelectFileListener != null) {
                mOnSelectFileListener.onAddFile(data);
            }
        }
    }

    public static class ViewHolder {
        ImageView albumIv;
        TextView nameTv;
        ImageView hookIb;
        View itemView;
        View hookCover;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            albumIv = (ImageView) itemView.findViewById(R.id.imageview);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            hookIb = (ImageView) itemView.findViewById(R.id.hook_ib);
            hookCover = itemView.findViewById(R.id.hook_cover);
        }
    }

    public void setOnSelectFileListener(BaseFragment.OnSelectFileListener onSelectFileListener) {
        this.mOnSelectFileListener = onSelectFileListener;
    }
}
