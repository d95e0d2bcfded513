/*
 * Keeps one table per media kind in an in-memory SQLite database and picks the table from the
 * second path segment of each URI, so any URI shaped volume/table/... reaches its table. Queries
 * pass projection, selection and order straight to SQLite, and inserts return the URI with the new
 * row id appended. Delete and update change nothing and report zero rows, and no MIME type is
 * given.
 */
package com.cyleto.nshare;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The phone's MediaStore for tests: authority "media", images, audio, video and files of the
 * external volume in an in-memory SQLite database, so that selections, COUNT(*) and SUM work.
 * Registered under the contacts authority, it serves the phone rows (data/phones) too.
 */
public class PickerMediaProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // Passing null makes the database in memory only; each new provider starts with empty
        // tables.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, mime_type TEXT,"
                + " _size INTEGER, date_added INTEGER, bucket_display_name TEXT, bucket_id TEXT)");
        mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, mime_type TEXT,"
                + " artist TEXT, album TEXT, _size INTEGER, duration INTEGER)");
        mDb.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, mime_type TEXT,"
                + " duration INTEGER, _size INTEGER)");
        mDb.execSQL("CREATE TABLE file (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT,"
                + " _size INTEGER, date_modified INTEGER)");
        mDb.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, data1 TEXT, display_name TEXT, contact_id TEXT,"
                + " photo_id INTEGER, lookup TEXT)");
        return true;
    }

    /** external/images/media -> images, external/file -> file, data/phones -> phones. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An empty selection is sent as null, so SQLite gets no WHERE clause instead of an empty
        // one.
        return mDb.query(table(uri), projection, selection == null || selection.isEmpty() ? null : selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A failed insert gives row id -1, which is appended as it is.
        return ContentUris.withAppendedId(uri, mDb.insert(table(uri), null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
