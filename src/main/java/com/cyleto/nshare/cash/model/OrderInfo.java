/*
 * Mutable holder for one redeemable order entry with id, text, type and cost, built by constructor
 * or setters. TestData serializes it with Gson, so the field names are the JSON keys.
 */
package com.cyleto.nshare.cash.model;

public class OrderInfo {
    private int orderid;
    private String title;
    private String desc;
    /**
     * TestData uses 1 and 2 here; this class defines no constants for the values.
     */
    private int orderType;
    private int cost;

    public OrderInfo() {

    }

    public OrderInfo(int orderid, String title, String desc, int orderType, int cost) {
        this.orderid = orderid;
        this.title = title;
        this.desc = desc;
        this.orderType = orderType;
        this.cost = cost;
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

    public void setCost(int cost) {
        this.cost = cost;
    }

    public int getOrderid() {
        return orderid;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getOrderType() {
        return orderType;
    }

    public int getCost() {
        return cost;
    }
}
