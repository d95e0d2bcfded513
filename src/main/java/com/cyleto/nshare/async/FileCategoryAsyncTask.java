/*
 * Queries the external media-store files table on a worker thread for the files that FileHelper's
 * selection picks for one category and keyword. It returns them as FileInfo items with id, path,
 * size and a name taken from the path, and the list goes to onLoadFinished on the main thread.
 */
package com.cyleto.nshare.async;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.utils.AppUtils;
import com.cyleto.nshare.utils.FileHelper;

import java.util.ArrayList;

public class FileCategoryAsyncTask extends AsyncTask<Void, Void, ArrayList<FileInfo>> {
    private Context mContext;
    private FileHelper.FileCategory mFileCategory;
    private LoaderCallbacks mListener;
    private String mKeyword;

    public FileCategoryAsyncTask(Context context, FileHelper.FileCategory category, String keyword, LoaderCallbacks listener) {
        mContext = context;
        mFileCategory = category;
        mListener = listener;
        mKeyword = keyword;
    }

    public interface LoaderCallbacks {
        public void onLoadFinished(ArrayList<FileInfo> fileList);
    }

    @Override
    protected ArrayList<FileInfo> doInBackground(Void... params) {
        // The external volume's Files URI covers every file the media store indexed there, not
        // only one media type.
        String volumeName = "external";
        Uri uri = MediaStore.Files.getContentUri(volumeName);
        return refreshMediaCategory(mFileCategory, uri, mKeyword);
    }

    @Override
    protected void onPostExecute(ArrayList<FileInfo> result) {
        super.onPostExecute(result);
        if (mListener != null) {
            mListener.onLoadFinished(result);
        }
    }

    /**
     * Builds the WHERE clause from the category and keyword and queries with no selection args and
     * the default order.
     */
    private ArrayList<FileInfo> refreshMediaCategory(FileHelper.FileCategory fc, Uri uri, String keyword) {
        String[] columns = FileInfo.COLUMNS;
        String section = FileHelper.buildSelectionByCategory(fc, keyword);
        Cursor c = mContext.getContentResolver().query(uri, columns, section, null, null);
        ArrayList<FileInfo> dataList = new ArrayList<FileInfo>();
        FileInfo data =null;
        if (c != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop runs zero
            // times.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                data = new FileInfo();
               String strPath = c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
               data.setId(c.getLong(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)));
               data.setPath(strPath);
               data.setSize(c.getLong(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
               data.setName(AppUtils.getNameFromFilePath(strPath));
               dataList.add(data);
               c.moveToNext();
            }
            // A null cursor skips the loop, and an empty list is returned.
            c.close();
        }
        return dataList;
    }
}
