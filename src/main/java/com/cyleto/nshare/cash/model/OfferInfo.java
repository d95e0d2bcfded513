/*
 * Plain mutable holder for one offer shown to the user, filled either through the all-fields
 * constructor or through the no-argument constructor plus setters, and read back through getters.
 * TestData serializes it with Gson, which takes JSON keys from the field names, so renaming a
 * field such as offer_link changes the emitted key.
 */
package com.cyleto.nshare.cash.model;

public class OfferInfo {

    /**
     * Values for rewardType; in TestData a POINT offer carries point 100 with gold 0, and a GOLD
     * offer carries point 0 with gold 10, so only the amount that matches the type is filled.
     */
    public static final int REWARD_TYPE_POINT = 1;
    public static final int REWARD_TYPE_GOLD = 2;

    private int taskid;
    private String title;
    private String desc;
    private int point;
    private int gold;
    /**
     * Holds one of the REWARD_TYPE constants; nothing here checks it against point or gold.
     */
    private int rewardType;
    private String thumbnail;
    private int actionType;
    private String offer_link;

    public OfferInfo() {

    }

    public OfferInfo(int taskid, String title, String desc, int point, int gold, int rewardType, String thumbnail, int actionType, String offer_link) {
        this.taskid = taskid;
        this.title = title;
        this.desc = desc;
        this.point = point;
        this.gold = gold;
        this.rewardType = rewardType;
        this.thumbnail = thumbnail;
        this.actionType = actionType;
        this.offer_link = offer_link;
    }

    public void setTaskid(int taskid) {
        this.taskid = taskid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setOffer_link(String offer_link) {
        this.offer_link = offer_link;
    }

    public int getTaskid() {
        return taskid;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getPoint() {
        return point;
    }

    public int getGold() {
        return gold;
    }

    public int getRewardType() {
        return rewardType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getActionType() {
        return actionType;
    }

    public String getOffer_link() {
        return offer_link;
    }
}
