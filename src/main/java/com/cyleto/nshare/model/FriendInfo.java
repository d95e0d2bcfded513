/*
 * Describes one peer in a sharing session: a display name, an avatar held as an int resource id,
 * whether that peer is the host, and an optional host name. Name and avatar can change after
 * construction. The host flag is fixed by the constructor, and mHostName stays null until
 * setmHostName is called.
 */
package com.cyleto.nshare.model;

import java.io.Serializable;

/**
 * 交友模型
 */
public class FriendInfo implements Serializable {
    /**
     * SerialVersionUID
     */
    private static final long serialVersionUID = 1L;

    private String mName;
    private int mAvatorResId;
    private boolean isHost;
    private String mHostName;

    public FriendInfo(String mName, int mAvatorResId, boolean isHost) {
        this.mName = mName;
        this.mAvatorResId = mAvatorResId;
        this.isHost = isHost;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setAvatorResId(int mAvatorResId) {
        this.mAvatorResId = mAvatorResId;
    }

    public String getName() {
        return mName;
    }

    public int getAvatorResId() {
        return mAvatorResId;
    }

    public boolean isHost() {
        return isHost;
    }

    public String getmHostName() {
        return mHostName;
    }

    public void setmHostName(String mHostName) {
        this.mHostName = mHostName;
    }
}
