package com.cyleto.nshare.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named group of items (a folder, album, artist or month) with its count and its tick.
 */
public class Bucket<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    /**
     * Elements must be Serializable for a Bucket to serialize.
     */
    public ArrayList<T> dataList = new ArrayList<T>();
    /**
     * Set directly; setDataList does not update it.
     */
    public int count;
    /**
     * Held as an int, not a boolean.
     */
    private int isSelected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<T> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<T> dataList) {
        this.dataList = dataList;
    }

    public int getCount() {
        return count;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }
}
