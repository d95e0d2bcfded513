/*
 * Reads every audio entry from the external media store on a worker thread into MediaInfo items,
 * with no grouping or sectioning, and logs how long the read took. On the main thread the result
 * replaces the contents of the static list NShareApplication.mMusicDatas. Any code holding that
 * list object then sees the new tracks.
 */
package com.cyleto.nshare.async;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.cyleto.nshare.DP;
import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.model.MediaInfo;
import com.cyleto.nshare.utils.AppUtils;

import java.util.ArrayList;

/**
 * 异步预加载音乐数据
 */
public class MusicPreLoadAsyncTask extends AsyncTask<Void, Void, ArrayList<MediaInfo>> {
    private Context mContext;

    public MusicPreLoadAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected ArrayList<MediaInfo> doInBackground(Void... params) {
        ArrayList<MediaInfo> mediaList = new ArrayList<MediaInfo>();
        // The start time is used for the elapsed-time log at the end.
        long startTime = System.currentTimeMillis();
        ContentResolver cr = mContext.getContentResolver();
        Cursor cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaInfo.COLUMNS, null, null, null);
        // A null cursor or no rows yields an empty list, which still clears the shared list.
        if (cur != null && cur.moveToFirst()) {
            do {
                long _id = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                long size = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                long duration = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.DURATION));
                String path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                String name = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String mimeType = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
                String artist = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String album = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                // The directory is derived from the path by AppUtils.
                String directory = AppUtils.getDirectoryByPath(path);

                MediaInfo data = new MediaInfo();
                data.setId(_id);
                data.setSize(size);
                data.setDuration(duration);
                data.setPath(path);
                data.setName(name);
                data.setMimeType(mimeType);
                data.setArtist(artist);
                data.setAlbum(album);
                data.setDirectory(directory);
                data.setType(KeyConstants.DATATYPE_MUSIC);
                mediaList.add(data);
            } while (cur.moveToNext());
        }

        // The cursor is closed after the read loop whether or not rows were found.
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        
        DP.D("music cost time:" + (System.currentTimeMillis() - startTime));
        return mediaList;
    }

    @Override
    protected void onPostExecute(ArrayList<MediaInfo> result) {
        super.onPostExecute(result);
        // The list is cleared and refilled in place on the main thread, so the same list object is
        // kept and every holder of it sees the new tracks.
        NShareApplication.mMusicDatas.clear();
        NShareApplication.mMusicDatas.addAll(result);
    }
}
