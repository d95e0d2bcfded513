/*
 * Audio model built either from one media-store row or from a Parcel. The cursor constructor reads
 * id, size, duration, path, title, MIME type, artist and album from the current row and marks the
 * type as music. writeToParcel and readFromParcel move one fixed sequence of fields, so an
 * instance can be passed between Android components. section and sameSectionCount place the item
 * in a grouped list and are set from outside.
 */
package com.cyleto.nshare.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.cyleto.nshare.KeyConstants;

import java.util.Properties;

/**
 * 音频文件的ioc类
 */
public class MediaInfo extends FileInfo implements Parcelable {

    /**
     * Projection for the audio query in DataManager. Every column the cursor constructor looks up
     * must appear here, because getColumnIndex returns -1 for a column that is not in the cursor.
     */
    public static final String[] COLUMNS = new String[]{
            BaseColumns._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DURATION
    };
    private String album;
    //所处的分组位置
    private int section;
    //同一分组中的数量
    private int sameSectionCount;
    private String artist;
    //which folder
    private String directory;
    //which ext
    private String mimeType;

    /**
     * Public fields that the cursor constructor fills with the row's MIME type, artist and album.
     */
    public String mArtist;
    public String mAlbum;
    public String mMimeType;


    public MediaInfo() {
        super();
    }

    /**
     * Used by CREATOR to rebuild an instance from data written by writeToParcel.
     */
    public MediaInfo(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        //注意读取的顺序须与写入一致
        id = in.readLong();
        // The sequence is three longs (id, size, duration), then seven strings, then the section
        // int; a mismatch with writeToParcel shifts every later value.
        size = in.readLong();
        duration = in.readLong();

        path = in.readString();
        name = in.readString();
        mimeType = in.readString();
        artist = in.readString();
        album = in.readString();
        sectionName = in.readString();
        directory = in.readString();
        section = in.readInt();
    }


    /**
     * Reads the row the cursor currently points at and does not move it, because DataManager
     * advances the cursor. A null, closed or exhausted cursor leaves the row fields at their
     * defaults, but type is still set to music.
     */
    public MediaInfo(Cursor mediaCursor) {
        super();
        if (mediaCursor != null && !mediaCursor.isClosed()) {
            if (!mediaCursor.isAfterLast()) {
                this.id = mediaCursor.getLong(mediaCursor
                        .getColumnIndex(MediaStore.Audio.Media._ID));
                this.size = mediaCursor.getLong(mediaCursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                this.duration = mediaCursor
                        .getLong(mediaCursor
                                .getColumnIndex(MediaStore.Audio.Media.DURATION));


                this.path = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                this.name = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));

                this.mMimeType = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
                this.mArtist = mediaCursor.getString(mediaCursor
                        .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                this.mAlbum = mediaCursor.getString(mediaCursor
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM));
            }
        }

        //该模型是音频
        type = KeyConstants.DATATYPE_MUSIC;
    }

    public MediaInfo(Properties properties)
    {
        super(properties);
    }

    /**
     * Writes fields in the exact sequence readFromParcel reads them; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(mimeType);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(sectionName);
        dest.writeString(directory);
        dest.writeInt(section);
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getSameSectionCount() {
        return sameSectionCount;
    }

    public void setSameSectionCount(int mSameSectionCount) {
        this.sameSectionCount = mSameSectionCount;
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

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mType) {
        this.mimeType = mType;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String mArtist) {
        this.artist = mArtist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String mAlbum) {
        this.album = mAlbum;
    }

    /**
     * Android looks up this public static CREATOR field to rebuild MediaInfo objects and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<MediaInfo> CREATOR = new Parcelable.Creator<MediaInfo>() {
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

}
