package com.cyleto.nshare.cash;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyleto.nshare.cash.model.OfferInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite helper for the offer table. Every read maps columns by index, so column order in onCreate
 * must match the parse order in the getters.
 */
public class OfferDbHandler extends SQLiteOpenHelper {
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "OfferManager";

    // Offers table name
    public static final String TABLE_OFFER = "Offer";

    // Offers Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_TASKID = "taskid";
    private static final String KEY_TITLE = "title";
    private static final String KEY_DESC = "desc";
    private static final String KEY_REWARD_TYPE = "reward_type";
    private static final String KEY_REWARD_NUM = "reward_num";
    private static final String KEY_ACTION_TYPE = "action_type";
    private static final String KEY_LINK = "link";
    private static final String KEY_THUMBNAIL = "thumbnail";

    public OfferDbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Numbers are stored as TEXT, so each reader parses them back with Integer.parseInt; a
        // non-numeric value throws NumberFormatException.
        String CREATE_OFFER_TABLE = "CREATE TABLE " + TABLE_OFFER + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + KEY_TASKID + " INTEGER,"
                + KEY_TITLE + " TEXT,"
                + KEY_DESC + " TEXT,"
                +KEY_REWARD_TYPE + " TEXT,"
                +KEY_REWARD_NUM + " TEXT,"
                +KEY_ACTION_TYPE + " TEXT,"
                +KEY_LINK + " TEXT,"
                +KEY_THUMBNAIL + " TEXT"
                + ")";
        db.execSQL(CREATE_OFFER_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFER);

        // Create tables again
        onCreate(db);
    }

    // code to add the new offer
    public void addOffer(OfferInfo offer, String Table) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TASKID, offer.getTaskid());
        values.put(KEY_TITLE, offer.getTitle());
        values.put(KEY_DESC, offer.getDesc());
        values.put(KEY_REWARD_TYPE, offer.getRewardType());
        // Only one number column is kept: gold for REWARD_TYPE_GOLD, points otherwise. Readers
        // split it back by the same type value.
        values.put(KEY_REWARD_NUM, offer.getRewardType()==OfferInfo.REWARD_TYPE_GOLD?offer.getGold():offer.getPoint());
        values.put(KEY_ACTION_TYPE,offer.getActionType());
        values.put(KEY_LINK,offer.getOffer_link());
        values.put(KEY_THUMBNAIL,offer.getThumbnail());

        // Inserting Row
        db.insert(Table, null, values);
        // Closing here closes the helper's shared connection, so another caller still holding that
        // database object loses it.
        db.close(); // Closing database connection
    }

    // code to get the single offer
    OfferInfo getOffer(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_OFFER, new String[] { KEY_ID, KEY_TASKID, KEY_TITLE, KEY_DESC , KEY_REWARD_TYPE,KEY_REWARD_NUM,KEY_ACTION_TYPE,KEY_LINK,KEY_THUMBNAIL}, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        // With no matching row there is no offer to read.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        OfferInfo offer = new OfferInfo();
        offer.setTaskid(Integer.parseInt(cursor.getString(1)));
        offer.setTitle(cursor.getString(2));

        offer.setDesc(cursor.getString(3));
        int type=Integer.parseInt(cursor.getString(4));
        offer.setRewardType(type);
        // The gold type fills gold and the point type fills points; any other type leaves both at 0.
        offer.setGold((type==OfferInfo.REWARD_TYPE_GOLD)?Integer.parseInt(cursor.getString(5)):0);
        offer.setPoint((type==OfferInfo.REWARD_TYPE_POINT)?Integer.parseInt(cursor.getString(5)):0);
        offer.setActionType(Integer.parseInt(cursor.getString(6)));
        offer.setOffer_link(cursor.getString(7));
        offer.setThumbnail(cursor.getString(8));
        cursor.close();
        // return offer
        return offer;
    }

    // code to get all offers in a list, newest first
    public List<OfferInfo> getAllOffers(String Table) {
        List<OfferInfo> offerList = new ArrayList<OfferInfo>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + Table +

                " ORDER BY "+KEY_ID+" DESC";


        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // The list is empty when the table has no rows.
            do {
                OfferInfo offer = new OfferInfo();
                offer.setTaskid(Integer.parseInt(cursor.getString(1)));
                offer.setTitle(cursor.getString(2));
                offer.setDesc(cursor.getString(3));
                int type=Integer.parseInt(cursor.getString(4));
                offer.setRewardType(type);
                offer.setGold((type==OfferInfo.REWARD_TYPE_GOLD)?Integer.parseInt(cursor.getString(5)):0);
                offer.setPoint((type==OfferInfo.REWARD_TYPE_POINT)?Integer.parseInt(cursor.getString(5)):0);
                offer.setActionType(Integer.parseInt(cursor.getString(6)));
                offer.setOffer_link(cursor.getString(7));
                offer.setThumbnail(cursor.getString(8));
                // Adding offer to list
                offerList.add(offer);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return offer list
        return offerList;
    }

    // code to delete offers by task id
    public void deleteOffer(OfferInfo offer) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Deletes every row with this task id, so duplicate task ids all go at once. Res is the
        // number of rows removed, 0 if none matched.
        int Res=db.delete(TABLE_OFFER, KEY_TASKID + " = ?",
                new String[]{String.valueOf(offer.getTaskid())});
        Log.d("Log",Res+" DELETE RESUKT");
        db.close();
    }

    // Getting offers Count
    public int getOffersCount() {
        // Counting loads every row into the cursor; count is 0 for an empty table.
        String countQuery = "SELECT  * FROM " + TABLE_OFFER;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }
}
