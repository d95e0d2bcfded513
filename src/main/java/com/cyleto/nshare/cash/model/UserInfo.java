/*
 * Mutable holder for a user's id, nickname, level, experience and point and gold balances, set
 * through the full constructor or individual setters and read through getters; no field is
 * validated or derived from another.
 */
package com.cyleto.nshare.cash.model;

public class UserInfo {

    private int uid;
    private String nickName;
    private int curLv;
    private int curExp;
    /**
     * Balances are stored as plain ints, so a setter accepts any value, negative included, and
     * nothing ties them to the point and gold amounts on offers.
     */
    private int curPoint;
    private int curGold;

    public UserInfo() {

    }

    public UserInfo(int uid, String nickName, int curLv, int curExp, int curPoint, int curGold) {
            this.uid = uid;
            this.nickName = nickName;
            this.curLv = curLv;
            this.curExp = curExp;
            this.curPoint = curPoint;
            this.curGold = curGold;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getCurLv() {
        return curLv;
    }

    public void setCurLv(int curLv) {
        this.curLv = curLv;
    }

    public int getCurExp() {
        return curExp;
    }

    public void setCurExp(int curExp) {
        this.curExp = curExp;
    }

    public int getCurPoint() {
        return curPoint;
    }

    public void setCurPoint(int curPoint) {
        this.curPoint = curPoint;
    }

    public int getCurGold() {
        return curGold;
    }

    public void setCurGold(int curGold) {
        this.curGold = curGold;
    }
}
