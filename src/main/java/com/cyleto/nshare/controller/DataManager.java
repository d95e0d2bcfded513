/*
 * Reads the device's external media store and turns each row into a model object: audio rows
 * become MediaInfo, image rows PhotoInfo and video rows VideoInfo. Each static method runs one
 * query with the model's COLUMNS projection, walks the cursor from its start, and lets the model's
 * Cursor constructor read the current row. The three methods share no state and can be called in
 * any order.
 */
package com.cyleto.nshare.controller;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import com.cyleto.nshare.model.MediaInfo;
import com.cyleto.nshare.model.PhotoInfo;
import com.cyleto.nshare.model.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 从媒体库查询音频、图片和视频文件
 */
public class DataManager {

    /**
     * 获取所有的音频文件
     * <p>
     * 查询不到数据时返回null
     */
    public static List<MediaInfo> GetMedias(Activity c) {

        // managedQuery ties the cursor to the Activity's lifecycle, so it is not closed here; with
        // no selection and no sort order, every audio row comes back in the provider's default
        // order.
        @SuppressWarnings("deprecation")
        Cursor cursor = c
                .managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        MediaInfo.COLUMNS, null, null, null);

        List<MediaInfo> musicList = null;
        // A null, closed or empty cursor leaves the result null, not an empty list, so callers
        // must check for null; a cursor with no rows reports isAfterLast as true.
        if (cursor != null && !cursor.isClosed() && !cursor.isAfterLast()) {
            musicList = new ArrayList<MediaInfo>();
            // A fresh cursor sits before the first row, so moveToNext visits row 0 first and each
            // row once.
            while (cursor.moveToNext()) {
                MediaInfo media = new MediaInfo(cursor);
                musicList.add(media);
            }
        }

        return musicList;
    }

    /**
     * 获取所有的图片文件，同上获取音频文件的方法
     *
     */
    public static List<PhotoInfo> GetPhotos(Activity c) {

        // Same flow as GetMedias, with the image URI and PhotoInfo's projection.
        @SuppressWarnings("deprecation")
        Cursor cursor = c.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PhotoInfo.COLUMNS, null, null, null);

        List<PhotoInfo> photoList = null;
        if (cursor != null && !cursor.isClosed() && !cursor.isAfterLast()) {
            photoList = new ArrayList<PhotoInfo>();
            while (cursor.moveToNext()) {
                PhotoInfo photo = new PhotoInfo(cursor);
                photoList.add(photo);
            }
        }
        return photoList;
    }
    /**
     * 获取所有的视频文件，同上获取音频文件的方法
     *
     */
    public static List<VideoInfo> GetVideos(Activity c) {

        // Same flow again, with the video URI and VideoInfo's projection.
        @SuppressWarnings("deprecation")
        Cursor cursor = c.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                VideoInfo.COLUMNS, null, null, null);

        List<VideoInfo> videoList = null;
        if (cursor != null && !cursor.isClosed() && !cursor.isAfterLast()) {
            videoList = new ArrayList<VideoInfo>();
            while (cursor.moveToNext()) {
                VideoInfo video = new VideoInfo(cursor);
                videoList.add(video);
            }
        }

        return videoList;
    }
}
