package com.cyleto.nshare.cash.model;

/**
 * One record of a reward order; Gson uses the field names as JSON keys.
 */
public class OrderRecord {
    /**
     * Since the field names are the JSON keys, renaming one changes what Gson reads and writes.
     */
    private int orderid;
    private String title;
    private String desc;
    private int orderType;
    private RecordState state;

    public OrderRecord() {

    }

    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setState(RecordState state) {
        this.state = state;
    }
}
