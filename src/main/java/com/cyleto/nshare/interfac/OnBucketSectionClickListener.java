/*
 * Callback for a change of bucket section, given its index, name and whether selection mode is on.
 */
package com.cyleto.nshare.interfac;

public interface OnBucketSectionClickListener {

    public void onBucketSectionChangeClick(int bucketIndex, String bucketName, boolean isInSelectMode);
}
