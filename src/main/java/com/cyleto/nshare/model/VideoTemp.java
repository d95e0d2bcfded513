/*
 * Pairs the flat list of videos with the list of Bucket groups over them. Both lists stay null
 * until their setters are called.
 */
package com.cyleto.nshare.model;

import java.util.ArrayList;

/**
 * 视频列表及其分组的容器
 */
public class VideoTemp {
    private ArrayList<VideoInfo> dataList;
    private ArrayList<Bucket<VideoInfo>> bucketList;

    public ArrayList<VideoInfo> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<VideoInfo> dataList) {
        this.dataList = dataList;
    }

    public ArrayList<Bucket<VideoInfo>> getBucketList() {
        return bucketList;
    }

    public void setBucketList(ArrayList<Bucket<VideoInfo>> bucketList) {
        this.bucketList = bucketList;
    }
}
