/*
 * Shows transfer history in a list, one row per HistoryFile, with a sender header, thumbnail,
 * name, type-and-size detail, time and an open or install button. getView inflates a row once and
 * caches its child views in a ViewHolder stored as the row's tag. bindView then fills the row
 * through setAvator, loadImageIcon, setButton and setDetail. The sender decides which path is used
 * for both the thumbnail and the open action: the default application name selects getPath, and
 * any other sender selects getSavePath. Tapping the button starts a viewer, an installer or an app
 * launch, while tapping the row reports its position to the DeleteListener.
 */
package com.cyleto.nshare.ui.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyleto.nshare.DP;
import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.R;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.model.HistoryFile;
import com.cyleto.nshare.utils.CommonUtils;
import com.cyleto.nshare.utils.FileHelper;
import com.cyleto.nshare.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    /**
     * Held by reference from the constructor; a null list gives a count of zero.
     */
    private List<HistoryFile> mHistoryFiles = new ArrayList<HistoryFile>();
    /**
     * Must be an Activity, because loadImageIcon casts it for Glide; any other context throws
     * ClassCastException on photo and video rows.
     */
    private Context mContext;

    private DeleteListener mDeleteListener;

    public HistoryAdapter(Context context, List<HistoryFile> list) {
        mContext = context;
        mHistoryFiles = list;
    }

    public void setDeleteListener(DeleteListener l) {
        mDeleteListener = l;
    }

    @Override
    public int getCount() {
        return mHistoryFiles != null ? mHistoryFiles.size() : 0;
    }

    @Override
    public HistoryFile getItem(int position) {
        return mHistoryFiles != null ? mHistoryFiles.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated and given a holder; a recycled convertView already carries
        // its holder in the tag, which bindView reads back.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.transmittable_media_list_item, null);
            ViewHolder holder = new ViewHolder(
                    (ProgressBar) convertView.findViewById(R.id.translate_progress),
                    (ImageView) convertView.findViewById(R.id.imageview),
                    (Button) convertView.findViewById(R.id.image_delete),
                    (TextView) convertView.findViewById(R.id.text_title),
                    (TextView) convertView.findViewById(R.id.text_detail),
                    (ImageView) convertView.findViewById(R.id.friend_avatar),
                    (TextView) convertView.findViewById(R.id.friend_name),
                    (TextView) convertView.findViewById(R.id.trasmit_time),
                    convertView.findViewById(R.id.sender_parent),
                    convertView.findViewById(R.id.item_parent)
            );

            convertView.setTag(holder);
        }

        bindView(position, convertView);

        return convertView;
    }

    /**
     * Caches a row's child views so that binding avoids repeated findViewById calls. The
     * constructor takes the progress bar first and the thumbnail second, an order that differs
     * from the field order.
     */
    private class ViewHolder {
        ImageView mImageView;
        Button mOpenButton;
        TextView mTitle;
        TextView mDetail;
        ProgressBar mProgress;
        ImageView mFriendAvator;
        TextView mFriendName;
        TextView mTransmitDate;
        View mSenderParent;
        View mItemParent;

        public ViewHolder(ProgressBar progress, ImageView stateView, Button openButton, TextView title,
                          TextView detail, ImageView avator, TextView sender, TextView transmitDate, View senderparent, View itemParent) {
            mProgress = progress;
            mImageView = stateView;
            mOpenButton = openButton;
            mTitle = title;
            mDetail = detail;
            mFriendAvator = avator;
            mFriendName = sender;
            mTransmitDate = transmitDate;
            mSenderParent = senderparent;
            mItemParent = itemParent;
        }
    }

    /**
     * Every row, new or recycled, is fully rebound here, and the progress bar is hidden on each
     * bind. The row listener captures this bind's position, and each bind installs a new listener,
     * so a reused view never reports an earlier row.
     */
    private void bindView(final int position, View view) {

        ViewHolder holder = (ViewHolder) view.getTag();
        HistoryFile historyFile = mHistoryFiles.get(position);
        FileInfo info = historyFile.getFileInfo();
        holder.mProgress.setVisibility(View.GONE);

        setAvator(info, holder);
        loadImageIcon(info, holder);
        setButton(info, holder);
        setDetail(info, holder, position);

        holder.mItemParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mDeleteListener != null) {
                    mDeleteListener.delete(position);
                }

            }
        });

    }

    /**
     * The FileInfo goes into the button's tag so that the single shared mClickEvent listener can
     * tell which row was tapped.
     */
    private void setButton(FileInfo info, ViewHolder holder) {
        holder.mOpenButton.setText(getSendButtonText(info));
        holder.mOpenButton.setTag(info);
        holder.mOpenButton.setOnClickListener(mClickEvent);
    }

    /**
     * The detail line is the extension text from FileUtils, a space, and the size formatted by
     * Formatter for the device locale. The sender header is hidden when the previous row has the
     * same sender: with senders A, A, B, only rows 0 and 2 show a header.
     */
    private void setDetail(FileInfo info, ViewHolder holder, int position) {
        holder.mTitle.setText(info.getName());
        String trans = FileUtils.getFileExtension(info.getPath());
        trans += " " + Formatter.formatFileSize(mContext, info.getSize());
        holder.mDetail.setText(trans);
        holder.mTransmitDate.setText(CommonUtils.formatTimeToMDHM(info.getSendDate()));
        holder.mSenderParent.setVisibility(isSameSender(position) ? View.GONE : View.VISIBLE);
    }

    private void setAvator(FileInfo info, ViewHolder holder) {
        String senderName = info.getSender();
        // The default name gets the send-to-all string on its own; any other sender gets its name,
        // a space and the send-to-you string.
        if (TextUtils.equals(senderName, NShareApplication.defaultName)) {
            senderName = mContext.getResources().getString(R.string.chat_room_message_sendtoall);
        } else {
            senderName = senderName + " " + mContext.getResources().getString(R.string.chat_room_message_sendtoyou);
        }
        holder.mFriendName.setText(senderName);

        // Rows from the default name use the application's default avatar; other rows use the
        // avatar resource stored on the FileInfo.
        int senderAvator = TextUtils.equals(info.getSender(), NShareApplication.defaultName) ? NShareApplication.defaultAvator : info.getSenderAvator();
        // Only a positive resource id is applied; with zero or less the avatar is cleared, as on a
        // fresh row, so a recycled view shows no other row's avatar.
        if (senderAvator > 0)
            holder.mFriendAvator.setImageResource(senderAvator);
        else
            holder.mFriendAvator.setImageDrawable(null);
    }

    /**
     * Row 0 never matches, so the first row always shows its header; TextUtils.equals treats two
     * null senders as equal.
     */
    private boolean isSameSender(int position) {
        if (position > 0) {
            HistoryFile lastFile = mHistoryFiles.get(position - 1);
            HistoryFile currentFile = mHistoryFiles.get(position);
            return TextUtils.equals(lastFile.getFileInfo().getSender(), currentFile.getFileInfo().getSender());
        }
        return false;
    }


    /**
     * With an empty path no case runs, and the image view keeps whatever it last showed.
     */
    private void loadImageIcon(FileInfo info, ViewHolder holder) {
        String filePath;
        if (TextUtils.equals(info.getSender(), NShareApplication.defaultName)) {
            filePath = info.getPath();
        } else {
            filePath = info.getSavePath();
        }
        File file = null;
        if (!TextUtils.isEmpty(filePath)) {
            switch (info.getType()) {
                case KeyConstants.DATATYPE_PHOTO:
                    file = new File(filePath);
                    // GIFs go through asBitmap, so Glide loads them as a still bitmap, and
                    // crossFade is not applied on this branch.
                    if (filePath.endsWith(".gif")) {
                        Glide.with((Activity) mContext)
                                .load(file)
                                .asBitmap()
                                .centerCrop()
                                .placeholder(R.color.image_placeholder)
                                .into(holder.mImageView);
                    } else {
                        Glide.with((Activity) mContext)
                                .load(file)
                                .centerCrop()
                                .placeholder(R.color.image_placeholder)
                                .crossFade()
                                .into(holder.mImageView);
                    }
                    break;
                case KeyConstants.DATATYPE_VIDEO:
                    // Video rows pass the path string to Glide rather than a File.
                    Glide.with((Activity) mContext)
                            .load(filePath)
                            .centerCrop()
                            .placeholder(R.color.image_placeholder)
                            .crossFade()
                            .into(holder.mImageView);
                    break;
                case KeyConstants.DATATYPE_MUSIC:
                    holder.mImageView.setImageResource(R.drawable.media_pink);
                    break;
                case KeyConstants.DATATYPE_APK:
                    // getApkIcon can return null, which clears the image.
                    holder.mImageView.setImageDrawable(getApkIcon(filePath));
                    break;
                default:
                    // Types with no case of their own fall back to icons chosen by the file
                    // suffix.
                    if (filePath.endsWith(".zip")) {
                        holder.mImageView.setImageResource(R.drawable.zip_icon);
                    } else if (filePath.endsWith(".apk")) {
                        holder.mImageView.setImageResource(R.drawable.apk_default);
                    } else {
                        holder.mImageView.setImageResource(R.drawable.file_unkown_icon);
                    }
                    break;
            }
        }
    }

    /**
     * Parses the archive without installing it. Pointing sourceDir and publicSourceDir at the file
     * lets loadIcon read the icon from the archive's own resources. Returns null when the archive
     * cannot be parsed or when loading the icon runs out of memory.
     */
    public Drawable getApkIcon(String filePath) {
        Drawable icon = null;
        PackageManager pm = mContext.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(filePath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = filePath;
            appInfo.publicSourceDir = filePath;
            try {
                icon = appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
            }
        }
        return icon;
    }

    /**
     * The button reads open unless the row is an APK whose package name, held in getMessage, is
     * not installed, in which case it reads install. This matches the click handler, which offers
     * the file for install in that same case.
     */
    private String getSendButtonText(FileInfo info) {
        String action = mContext.getString(R.string.receiver_action_open);

        switch (info.getType()) {
            case KeyConstants.DATATYPE_APK:
                if (!checkApkExist(info.getMessage())) {
                    action = mContext.getString(R.string.receiver_action_install);
                }
                break;
        }

        return action;
    }

    /**
     * Shared by all rows; the tapped button's tag supplies the FileInfo that setButton stored
     * there.
     */
    private View.OnClickListener mClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            FileInfo item = (FileInfo) v.getTag();
            Intent intent = new Intent();

            String path = TextUtils.equals(item.getSender(), NShareApplication.defaultName) ?
                    item.getPath() : item.getSavePath();
            // An empty path cannot be opened, so the user sees a toast and nothing is launched.
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(mContext, R.string.toast_file_not_found, Toast.LENGTH_LONG).show();
                return;
            }
            // Photo, video, music and file rows use fixed wildcard MIME types; all other types ask
            // FileHelper for a type based on the file.
            switch (item.getType()) {
                case KeyConstants.DATATYPE_PHOTO:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + path), "image/*");
                    break;
                case KeyConstants.DATATYPE_VIDEO:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + path), "video/*");
                    break;
                case KeyConstants.DATATYPE_MUSIC:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + path), "audio/*");
                    break;
                case KeyConstants.DATATYPE_APK:
                    intent.setAction(Intent.ACTION_VIEW);
                    // An installed package with a launcher screen is launched through its launch
                    // intent, which replaces the ACTION_VIEW intent built above; otherwise the APK
                    // file is offered for install.
                    if (checkApkExist(item.getMessage())
                            && mContext.getPackageManager().getLaunchIntentForPackage(item.getMessage()) != null)
                        intent = mContext.getPackageManager().getLaunchIntentForPackage(
                                item.getMessage());
                    else
                        intent.setDataAndType(Uri.fromFile(new File(path)),
                                "application/vnd.android.package-archive");

                    break;
                case KeyConstants.DATATYPE_FILE:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + path), "text/*");
                    break;
                default:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(path)), FileHelper.getMIMEType(new File(path)));
                    break;
            }
            // No app may handle the intent, so the failure is logged rather than crashing.
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                DP.E("action not found:" + e.toString());
            }

        }
    };

    /**
     * getApplicationInfo throws when the package is unknown, so any exception counts as not
     * installed. The GET_UNINSTALLED_PACKAGES flag also counts packages that were removed with
     * their data kept. Empty or null names return false without a lookup.
     */
    public boolean checkApkExist(String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            mContext.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Receives the position of a tapped row; the adapter itself removes nothing.
     */
    public interface DeleteListener {

        void delete(int position);
    }
}
