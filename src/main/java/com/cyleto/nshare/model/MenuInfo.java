package com.cyleto.nshare.model;

/**
 * An entry of the navigation menu and the screen it opens.
 */
public class MenuInfo {
    /**
     * The name is held as an int, not text; mTarget is the screen class the entry opens.
     */
    private int mName;
    private int mIconRes;
    private Class<?> mTarget;

    public MenuInfo(int name, int iconRes, Class<?> target) {
        this.mName = name;
        this.mIconRes = iconRes;
        this.mTarget = target;
    }

    public int getName() {
        return mName;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public Class<?> getTarget() {
        return mTarget;
    }
}
