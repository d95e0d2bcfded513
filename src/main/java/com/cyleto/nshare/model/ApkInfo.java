/*
 * An installed app as a sendable file, with its display name, package, version, size text and a
 * section number.
 */
package com.cyleto.nshare.model;

/**
 * An installed app; the package name also travels as the file's message.
 */
public class ApkInfo extends FileInfo {
    private static final long serialVersionUID = 1L;

    private String appname;
    private String pname;
    private String versionName;
    private int versionCode;
    private String sizeStr;
    private int section;

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getSizeStr() {
        return sizeStr;
    }

    public void setSizeStr(String sizeStr) {
        this.sizeStr = sizeStr;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the package name alone, so two entries for one app match whatever their
        // paths or versions; with a null pname this returns false for any argument.
        return o instanceof ApkInfo && pname != null && pname.equals(((ApkInfo) o).pname);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal packages give equal hashes, and null gives 0.
        return pname != null ? pname.hashCode() : 0;
    }
}
