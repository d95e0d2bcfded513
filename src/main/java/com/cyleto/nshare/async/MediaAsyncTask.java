/*
 * Reads all audio entries from the external media store on a worker thread and, according to the
 * action type set in the constructor, groups them by artist, album or parent directory. Every
 * track becomes a MediaInfo in one flat list. In a grouping mode the track is also added to its
 * Bucket, counted there and given the group as its section name; all-songs mode instead gives it
 * the first letter of its title. After reading, the buckets are turned into a list, and the flat
 * list is sorted and sectioned by MusicLoadUtils. Both are wrapped in a MediaTemp for
 * onLoadFinished on the main thread.
 */
package com.cyleto.nshare.async;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.model.Bucket;
import com.cyleto.nshare.model.MediaInfo;
import com.cyleto.nshare.model.MediaTemp;
import com.cyleto.nshare.utils.AppUtils;
import com.cyleto.nshare.utils.CommonUtils;
import com.cyleto.nshare.utils.MusicLoadUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaAsyncTask extends AsyncTask<Void, Void, MediaTemp> {
    /**
     * Any type other than 0 takes the grouping path. A value outside 1 to 3 leaves bucket null, so
     * all tracks share one bucket under the null key.
     */
    public static final int TYPE_MEDIA_ALL_SONGS = 0;
    public static final int TYPE_MEDIA_ARTIST = 1;
    public static final int TYPE_MEDIA_ALBUM = 2;
    public static final int TYPE_MEDIA_DIRECTORY = 3;

    private Context mContext;
    private LoaderCallbacks mListener;
    private int mActionType = TYPE_MEDIA_ALL_SONGS;

    public interface LoaderCallbacks {
        public void onLoadFinished(MediaTemp result);
    }

    public MediaAsyncTask(Context context, int type, LoaderCallbacks listener) {
        mContext = context;
        mActionType = type;
        mListener = listener;
    }

    @Override
    protected MediaTemp doInBackground(Void... params) {
        HashMap<String, Bucket<MediaInfo>> bucketMap = new HashMap<String, Bucket<MediaInfo>>();
        ArrayList<MediaInfo> mediaList = new ArrayList<MediaInfo>();
        ContentResolver cr = mContext.getContentResolver();
        Cursor cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaInfo.COLUMNS, null, null, null);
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
                // The directory is taken from the file path by AppUtils and is kept in every mode.
                String directory = AppUtils.getDirectoryByPath(path);
                String bucket = null;
                
                if (mActionType == TYPE_MEDIA_ARTIST) {
                    bucket = artist;
                } else if (mActionType == TYPE_MEDIA_ALBUM) {
                    bucket = album;
                } else if (mActionType == TYPE_MEDIA_DIRECTORY) {
                    bucket = directory;
                }
             
                // HashMap accepts a null key, so tracks with a null artist or album share one
                // bucket.
                Bucket<MediaInfo> mediaBucket = bucketMap.get(bucket);
                
                // In all-songs mode no bucket is made, so mediaBucket stays null and is not
                // touched below.
                if (mActionType != TYPE_MEDIA_ALL_SONGS) {
                    if (mediaBucket == null) {
                        mediaBucket = new Bucket<MediaInfo>();
                        ArrayList<MediaInfo> dataList = new ArrayList<MediaInfo>();
                        mediaBucket.setName(bucket);
                        mediaBucket.setDataList(dataList);
                        bucketMap.put(bucket, mediaBucket);
                    }
                    mediaBucket.count ++;
                }
               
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
                
                // This is the same mode test as above, which makes sure mediaBucket is non-null on
                // this path.
                if (mActionType != TYPE_MEDIA_ALL_SONGS) {
                    data.setSectionName(bucket);
                    mediaBucket.dataList.add(data);
                } else {
                    String letter = CommonUtils.getFirstLetter(name);
                    data.setSectionName(letter);
                }
            } while (cur.moveToNext());
        }
        
        if (cur != null && ! cur.isClosed()) {
            cur.close();
        }
        
        // The conversion also runs in all-songs mode, where the map is empty, but the list is
        // attached only for grouping modes.
        ArrayList<Bucket<MediaInfo>> bucketList = MusicLoadUtils.convertBucketMap2List(bucketMap);
        MusicLoadUtils.sortAndSectionMediaList(mediaList);
        MediaTemp temp = new MediaTemp();
        temp.setMediaList(mediaList);
        
        // In all-songs mode the MediaTemp carries no bucket list.
        if (mActionType != TYPE_MEDIA_ALL_SONGS) {
            temp.setBucketList(bucketList);
        }
        return temp;
    }

    @Override
    protected void onPostExecute(MediaTemp result) {
        super.onPostExecute(result);
        if (mListener != null) {
            mListener.onLoadFinished(result);
        }
    }
}
