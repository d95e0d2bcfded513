/*
 * Photo model built from one media-store image row, from a Parcel, or by copying another instance.
 * The cursor constructor reads id, size, path, title and the date added, passes the date through
 * CommonUtils to get a display string, and marks the type as photo. The Parcel methods move id,
 * time, thumbnail, section data, bucket name and timeLong in one fixed sequence. section and
 * sameSectionCount place the photo in a grouped list and are set from outside.
 */
package com.cyleto.nshare.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.utils.CommonUtils;

import java.util.Properties;

/**
 * 照片文件的ioc类
 */
public class PhotoInfo extends FileInfo implements Parcelable {

    /**
     * 图片查询的列
     */
    public static final String[] COLUMNS = new String[]{
            BaseColumns._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_ID
    };

    private String time;
    private String thumbnail;
    //所处的分组位置
    private int section;
    //同一分组中的数量
    private int sameSectionCount;
    private long timeLong;
    private String bucketName;

    public PhotoInfo() {
    }

    /**
     * @return 该section的count值
     */
    public int getSameSectionCount() {
        return sameSectionCount;
    }

    /**
     * @param mSameSectionCount 该section的count值
     */
    public void setSameSectionCount(int mSameSectionCount) {
        this.sameSectionCount = mSameSectionCount;
    }

    private void readFromParcel(Parcel in) {
        //注意读取的顺序须与写入一致
        id = in.readLong();
        // The sequence is the id long, then the time, thumbnail and sectionName strings, the
        // section int, the bucketName string and the timeLong long; writeToParcel must keep it.
        time = in.readString();
        thumbnail = in.readString();
        sectionName = in.readString();
        section = in.readInt();
        bucketName = in.readString();
        timeLong = in.readLong();

    }

    /**
     * copy this object
     *
     * @return new photoinfo object
     */
    public PhotoInfo copy() {
        // Builds a new PhotoInfo through the setters. Fields not copied here, such as
        // sameSectionCount, sender, message, isSelected and seqNo, start at their defaults in the
        // copy.
        PhotoInfo copy = new PhotoInfo();
        copy.setId(id);
        copy.setTime(time);
        copy.setThumbnail(thumbnail);
        copy.setSectionName(sectionName);
        copy.setSection(section);
        copy.setBucketName(bucketName);
        copy.setTimeLong(timeLong);

        copy.setSize(size);
        copy.setDuration(duration);
        copy.setPath(path);
        copy.setName(name);
        copy.setType(type);
        copy.setSavePath(savePath);
        return copy;
    }

    /**
     * Used by CREATOR to rebuild an instance from data written by writeToParcel.
     */
    public PhotoInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads only _ID, SIZE, DATA, TITLE and DATE_ADDED from the current row, so the bucket columns
     * in COLUMNS are not read here and duration stays 0. A null, closed or exhausted cursor leaves
     * these fields at their defaults, but the type is still set to photo.
     */
    public PhotoInfo(Cursor mediaCursor) {
        super();
        if (mediaCursor != null && !mediaCursor.isClosed()) {
            if (!mediaCursor.isAfterLast()) {
                this.id = mediaCursor.getLong(mediaCursor
                        .getColumnIndex(BaseColumns._ID));
                this.size = mediaCursor.getLong(mediaCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                this.path = mediaCursor.getString(mediaCursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
                this.name = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Images.Media.TITLE));

                // MediaStore stores DATE_ADDED in seconds since the epoch.
                long dateint = mediaCursor.getLong(mediaCursor
                        .getColumnIndex(MediaStore.Images.Media.DATE_ADDED));


                // Only the formatted string is kept; timeLong is not set here.
                this.time = CommonUtils.formatTimeToYM(dateint);

            }
        }

        //该模型是照片
        type = KeyConstants.DATATYPE_PHOTO;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; PhotoInfo(Parcel) does the reading.
     */
    public static final Parcelable.Creator<PhotoInfo> CREATOR = new Parcelable.Creator<PhotoInfo>() {
        public PhotoInfo createFromParcel(Parcel in) {
            return new PhotoInfo(in);
        }

        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };

    public long getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(long mTimeLong) {
        this.timeLong = mTimeLong;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String mTime) {
        this.time = mTime;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int mSection) {
        this.section = mSection;
    }

    public PhotoInfo(Properties properties) {
        super(properties);
    }

    /**
     * Must match readFromParcel field for field; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(time);
        dest.writeString(thumbnail);
        dest.writeString(sectionName);
        dest.writeInt(section);
        dest.writeString(bucketName);
        dest.writeLong(timeLong);

    }


    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String mThumbnail) {
        this.thumbnail = mThumbnail;
    }

}
