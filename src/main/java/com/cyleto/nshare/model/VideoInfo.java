/*
 * Video model built from one media-store row: the cursor constructor reads id, size, path, title
 * and duration from the current row and sets the type to video.
 */
package com.cyleto.nshare.model;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.cyleto.nshare.KeyConstants;

import java.util.Properties;

/**
 * 视频文件的ioc类
 */
public class VideoInfo extends FileInfo {

    /**
     * Projection used by DataManager.GetVideos. Every column the cursor constructor reads must be
     * listed here, because getColumnIndex returns -1 for a missing column.
     */
    public static final String[] COLUMNS = new String[]{
            BaseColumns._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE
    };
    //所处的分组位置
    private int section;
    //which folder
    private String directory;
    public VideoInfo() {
    }

    /**
     * A null, closed or exhausted cursor leaves the row fields at their defaults, but the type is
     * set to video either way; the cursor is read in place and never moved.
     */
    public VideoInfo(Cursor mediaCursor) {
        super();
        if (mediaCursor != null && !mediaCursor.isClosed()) {
            if (!mediaCursor.isAfterLast()) {
                // The Audio constants used for _ID, SIZE and DATA are the shared MediaStore column
                // names, so they also match the columns of the video cursor.
                this.id = mediaCursor.getLong(mediaCursor
                        .getColumnIndex(MediaStore.Audio.Media._ID));
                this.size = mediaCursor.getLong(mediaCursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                this.path = mediaCursor.getString(mediaCursor
                        .getColumnIndex(MediaStore.Audio.Media.DATA));
                this.name = mediaCursor.getString(mediaCursor
                        .getColumnIndex(MediaStore.Video.Media.TITLE));

                this.duration = mediaCursor.getLong(mediaCursor
                        .getColumnIndex(MediaStore.Video.Media.DURATION));
            }
        }

        //该模型是视频
        type = KeyConstants.DATATYPE_VIDEO;
    }

    public VideoInfo(Properties properties) {
        super(properties);
    }



    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String mDirectory) {
        this.directory = mDirectory;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int mSection) {
        this.section = mSection;
    }
}
