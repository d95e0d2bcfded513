package com.cyleto.nshare.model;

/**
 * The file count and the total bytes of one file category.
 */
public class CategoryInfo {
    /**
     * Both start at 0 and are set directly; size is in bytes.
     */
    public long count;
    public long size;

    public long getCount() {
        return count;
    }
}
