/*
 * Stores received notifications in one SQLite table and reads them back as News objects. The table
 * is created in onCreate. Rows are listed newest first, flagged seen by id or deleted by id, and
 * each call opens the database through getWritableDatabase itself.
 */
package com.cyleto.nshare.gcm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite helper for the received notifications ("News" table).
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "NewsManager";

    // News table name
    public static final String TABLE_NEWS = "News";

    // News Table Columns names
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_DATE = "date";
    public static final String KEY_SEEN = "seen";
    public static final String KEY_LINK = "link";
    public static final String KEY_CODE = "code";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT gives each new row a larger id than any before it, which is what lets
        // getAllNews sort by id to get the newest first.
        db.execSQL("CREATE TABLE " + TABLE_NEWS + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + KEY_NAME + " TEXT,"
                + KEY_DATE + " TEXT,"
                + KEY_SEEN + " TEXT,"
                + KEY_LINK + " TEXT,"
                + KEY_CODE + " TEXT"
                + ")");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored notification and starts an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS);
        onCreate(db);
    }

    // code to get all news in a list, newest first
    public List<News> getAllNews(String Table) {
        List<News> newsList = new ArrayList<News>();
        SQLiteDatabase db = this.getWritableDatabase();
        // The cursor indexes 0 to 5 below follow this projection order and the News constructor's
        // argument order; changing one means changing all three.
        Cursor cursor = db.query(Table, new String[]{KEY_ID, KEY_NAME, KEY_DATE, KEY_SEEN, KEY_LINK, KEY_CODE},
                null, null, null, null, KEY_ID + " DESC");
        while (cursor.moveToNext()) {
            newsList.add(new News(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5)));
        }
        cursor.close();
        return newsList;
    }

    // code to mark a news item seen
    public void setSeen(int id, String Table) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_SEEN, "Y");
        // An id with no row updates nothing and raises no error; the row is matched by id only.
        db.update(Table, values, KEY_ID + " = ?", new String[]{String.valueOf(id)});
    }

    // code to delete a news item
    public void deleteNews(News news) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Unlike the other two methods, this one always uses TABLE_NEWS, whatever table the News
        // came from.
        db.delete(TABLE_NEWS, KEY_ID + " = ?", new String[]{String.valueOf(news.getID())});
    }
}
