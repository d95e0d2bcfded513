package com.cyleto.nshare.cash;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyleto.nshare.cash.model.OrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite helper for orders, in a separate database from offers. Reads map columns by index, so the
 * order in onCreate must match the parse order.
 */
public class OrderDBHandler extends SQLiteOpenHelper {
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "OrderManager";

    // Orders table name
    public static final String TABLE_ORDER = "rder";

    // Orders Table Columns names
    private static final String KEY_ID = "id";//PK
    private static final String KEY_ORDERID = "orderid";
    private static final String KEY_TITLE = "title";
    private static final String KEY_DESC = "desc";
    private static final String KEY_ORDER_TYPE = "order_type";
    private static final String KEY_ORDER_NUM = "order_num";

    public OrderDBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // orderid and the number columns are TEXT; readers parse them with Integer.parseInt, so
        // stored values must be numeric strings.
        String CREATE_ORDER_TABLE = "CREATE TABLE " + TABLE_ORDER + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + KEY_ORDERID + " TEXT,"
                + KEY_TITLE + " TEXT,"
                +KEY_DESC + " TEXT,"
                +KEY_ORDER_TYPE + " TEXT,"
                +KEY_ORDER_NUM + " TEXT"
                + ")";
        db.execSQL(CREATE_ORDER_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER);

        // Create tables again
        onCreate(db);
    }

    // code to add the new order
    public void addOrder(OrderInfo order, String Table) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ORDERID, order.getOrderid());
        values.put(KEY_TITLE, order.getTitle());
        values.put(KEY_DESC, order.getDesc());
        values.put(KEY_ORDER_TYPE, order.getOrderType());
        // The order's cost is stored in the order_num column.
        values.put(KEY_ORDER_NUM, order.getCost());

        // Inserting Row
        db.insert(Table, null, values);
        // Closing here also closes the helper's shared connection for any other holder.
        db.close(); // Closing database connection
    }

    // code to get the single order
    public OrderInfo getOrder(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_ORDER, new String[] { KEY_ID, KEY_ORDERID, KEY_TITLE, KEY_DESC , KEY_ORDER_TYPE,KEY_ORDER_NUM}, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        // With no matching id there is no order to read.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        OrderInfo order = new OrderInfo();
        order.setOrderid(Integer.parseInt(cursor.getString(1)));
        order.setTitle(cursor.getString(2));

        order.setDesc(cursor.getString(3));
        order.setOrderType(Integer.parseInt(cursor.getString(4)));

        order.setCost(Integer.parseInt(cursor.getString(5)));
        cursor.close();
        // return order
        return order;
    }

    // code to get all orders in a list, newest first
    public List<OrderInfo> getAllOrders(String Table) {
        List<OrderInfo> orderList = new ArrayList<OrderInfo>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + Table +

                " ORDER BY "+ KEY_ID +" DESC";


        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                OrderInfo order = new OrderInfo();
                order.setOrderid(Integer.parseInt(cursor.getString(1)));
                order.setTitle(cursor.getString(2));
                order.setDesc(cursor.getString(3));
                order.setOrderType(Integer.parseInt(cursor.getString(4)));
                order.setCost(Integer.parseInt(cursor.getString(5)));

                // Adding order to list
                orderList.add(order);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return order list
        return orderList;
    }

    // code to delete orders by order id
    public void deleteOrder(OrderInfo order) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Removes every row sharing this order id; Res counts the rows deleted.
        int Res=db.delete(TABLE_ORDER, KEY_ORDERID + " = ?",
                new String[]{String.valueOf(order.getOrderid())});
        Log.d("Log",Res+" DELETE RESUKT");
        db.close();
    }

    // Getting orders Count
    public int getOrdersCount() {
        // The count is taken by loading all rows; it is 0 when the table is empty.
        String countQuery = "SELECT  * FROM " + TABLE_ORDER;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }
}
