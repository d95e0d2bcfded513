/*
 * Pairs the flat list of photos with the list of Bucket groups over them. Both lists stay null
 * until their setters are called.
 */
package com.cyleto.nshare.model;

import java.util.ArrayList;

/**
 * 图片列表及其分组的容器
 */
public class PhotoTemp {
    private ArrayList<PhotoInfo> dataList;
    private ArrayList<Bucket<PhotoInfo>> bucketList;

    public ArrayList<PhotoInfo> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<PhotoInfo> dataList) {
        this.dataList = dataList;
    }

    public ArrayList<Bucket<PhotoInfo>> getBucketList() {
        return bucketList;
    }

    public void setBucketList(ArrayList<Bucket<PhotoInfo>> bucketList) {
        this.bucketList = bucketList;
    }
}
