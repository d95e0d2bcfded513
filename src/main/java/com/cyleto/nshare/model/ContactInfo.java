/*
 * Extends FileInfo with the phone number, lookup key and photo id of one phone row, so a contact
 * can be listed and picked the same way a file is. COLUMNS is a public static array naming the
 * phone columns to query, and the three setters fill the fields one by one.
 */
package com.cyleto.nshare.model;

import android.provider.ContactsContract;

/**
 * A phone number of a contact, picked and sent like a file.
 */
public class ContactInfo extends FileInfo {
    private static final long serialVersionUID = 1L;

    /**
     * The phone columns ContactAsyncTask reads.
     */
    public static String[] COLUMNS = new String[]{
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY
    };

    /**
     * Each field stays null, or 0 for photoId, until its setter is called.
     */
    private String phoneNum;
    private String lookUpKey;
    private long photoId;

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setLookUpKey(String lookUpKey) {
        this.lookUpKey = lookUpKey;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }
}
