/*
 * Holds one earnings record for EarningsAdapter to show; the getters fill the row, and the id goes
 * to the button callback.
 */
package com.cyleto.nshare.cash.model;

/**
 * One earnings record of an offer; Gson uses the field names as JSON keys.
 */
public class OfferRecord {
    /**
     * Gson fills fields by name, so renaming one stops that JSON key from being read; a missing
     * key leaves the id at 0 and the others null.
     */
    private int earningsid;
    private String title;
    private String desc;
    private String thumbnail;
    private RecordState state;

    public OfferRecord() {

    }

    public void setEarningsid(int earningsid) {
        this.earningsid = earningsid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setState(RecordState state) {
        this.state = state;
    }

    public int getEarningsid() {
        return earningsid;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public RecordState getState() {
        return state;
    }
}
