/*
 * A plain value object built from one database row; its constructor takes the columns in the order
 * DatabaseHandler reads them.
 */
package com.cyleto.nshare.gcm;

/**
 * A received notification: its title (name), date, seen flag ("Y" once seen), link and image
 * (code).
 */
public class News {

    private int id;
    private String name;
    private String date;
    private String seen;
    private String link;
    private String code;

    public News(int id, String name, String date, String seen, String link, String code) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.seen = seen;
        this.link = link;
        this.code = code;
    }

    /**
     * Used to match the row when marking or deleting.
     */
    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getSeen() {
        return seen;
    }

    /**
     * Changes only this object; the stored row is marked through DatabaseHandler.setSeen.
     */
    public void setSeen(String seen) {
        this.seen = seen;
    }

    public String getLink() {
        return link;
    }

    public String getCode() {
        return code;
    }
}
