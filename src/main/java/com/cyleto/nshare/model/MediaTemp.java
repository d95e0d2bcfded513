/*
 * Pairs the flat list of audio items with the list of Bucket groups over them. Both lists stay
 * null until their setters are called.
 */
package com.cyleto.nshare.model;

import java.util.ArrayList;

/**
 * 音频列表及其分组的容器
 */
public class MediaTemp {
    private ArrayList<MediaInfo> mediaList;
    private ArrayList<Bucket<MediaInfo>> bucketList;

    public ArrayList<MediaInfo> getMediaList() {
        return mediaList;
    }

    public void setMediaList(ArrayList<MediaInfo> mediaList) {
        this.mediaList = mediaList;
    }

    public ArrayList<Bucket<MediaInfo>> getBucketList() {
        return bucketList;
    }

    public void setBucketList(ArrayList<Bucket<MediaInfo>> bucketList) {
        this.bucketList = bucketList;
    }
}
