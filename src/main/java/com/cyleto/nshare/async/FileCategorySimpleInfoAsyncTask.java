/*
 * Counts the files and sums their sizes for the Doc, Zip and Ebook categories, with one aggregate
 * media-store query each, run one after another on a worker thread. Each result is put into a map
 * keyed by category. On the main thread the listener gets one onLoadFileCategory call per map
 * entry. A category whose query gives no cursor or no row is absent from the map, so the listener
 * hears nothing for it.
 */
package com.cyleto.nshare.async;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.cyleto.nshare.model.CategoryInfo;
import com.cyleto.nshare.utils.FileHelper;

import java.util.HashMap;
import java.util.Map;

public class FileCategorySimpleInfoAsyncTask extends AsyncTask<Void, Void, HashMap<FileHelper.FileCategory, CategoryInfo>> {
    private Context mContext;
    private OnLoadFileCategoryListener mOnLoadFileCategoryListener;

    public FileCategorySimpleInfoAsyncTask(Context context, OnLoadFileCategoryListener onLoadFileCategoryListener) {
        mContext = context;
        mOnLoadFileCategoryListener = onLoadFileCategoryListener;
    }

    @Override
    protected HashMap<FileHelper.FileCategory, CategoryInfo> doInBackground(Void... params) {
        HashMap<FileHelper.FileCategory, CategoryInfo> categoryMap = new HashMap<FileHelper.FileCategory, CategoryInfo>();
        String volumeName = "external";
        Uri uri = MediaStore.Files.getContentUri(volumeName);

        refreshMediaCategory(categoryMap, FileHelper.FileCategory.Doc, uri);
        refreshMediaCategory(categoryMap, FileHelper.FileCategory.Zip, uri);
        refreshMediaCategory(categoryMap, FileHelper.FileCategory.Ebook, uri);

        return categoryMap;
    }

    @Override
    protected void onPostExecute(HashMap<FileHelper.FileCategory, CategoryInfo> result) {
        super.onPostExecute(result);
        if (mOnLoadFileCategoryListener != null) {
            // HashMap iteration order is not defined, so the categories arrive in no fixed order.
            for (Map.Entry<FileHelper.FileCategory, CategoryInfo> entry : result.entrySet()) {
                mOnLoadFileCategoryListener.onLoadFileCategory(entry.getKey(), entry.getValue());
            }
        }
    }

    private boolean refreshMediaCategory(HashMap<FileHelper.FileCategory, CategoryInfo> categoryMap, FileHelper.FileCategory fc, Uri uri) {
        boolean result = false;
        // These SQL aggregates make the provider return a single row: column 0 is the file count
        // and column 1 the total bytes.
        final String[] columns = { "COUNT(*)", "SUM(_size)" };
        // With an empty keyword the selection filters by category alone.
        String section = FileHelper.buildSelectionByCategory(fc, "");
        Cursor c = mContext.getContentResolver().query(uri, columns, section, null, null);
        Log.d("", "file2 uri: " + uri.toString() + " section: " + section);
        if (c == null) {
            result = false;
        } else if (c.moveToNext()) {
            setCategoryInfo(categoryMap, fc, c.getLong(0), c.getLong(1));
            c.close();
            result = true;
        }

        return result;
    }

    /**
     * Reuses the map entry for the category if one exists, otherwise creates it, then overwrites
     * its count and size.
     */
    private void setCategoryInfo(HashMap<FileHelper.FileCategory, CategoryInfo> categoryMap, FileHelper.FileCategory fc, long count, long size) {
        CategoryInfo info = categoryMap.get(fc);
        if (info == null) {
            info = new CategoryInfo();
            categoryMap.put(fc, info);
        }
        
        info.count = count;
        info.size = size;
    }

    /**
     * Replaces the listener given to the constructor; onPostExecute reads the field, so a change
     * made before the task finishes is the one that gets called.
     */
    public void setOnLoadFileCategoryListener(OnLoadFileCategoryListener listener) {
        mOnLoadFileCategoryListener = listener;
    }

    public interface OnLoadFileCategoryListener {
        public void onLoadFileCategory(FileHelper.FileCategory fc, CategoryInfo info);
    }
}
