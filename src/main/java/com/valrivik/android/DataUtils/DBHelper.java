/*
 * Defines the local SQLite schema: a cart product table plus single-row tables for cart amount,
 * cart count and login. onCreate seeds each single-row table with id 0. An upgrade drops every
 * table and rebuilds it, so stored cart and login data do not survive a version change.
 */
package com.valrivik.android.DataUtils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "buyngain.db";
    /**
     * Raising this triggers onUpgrade, which discards all local data.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_CART_PRODUCT = "cart_product";
    public static final String TABLE_CART_AMOUNT = "cart_amount";
    public static final String TABLE_CART_COUNT = "cart_count";
    public static final String TABLE_CART_LOGIN = "login";


    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Cart lines are keyed by product id, so each product has at most one row; qty and
        // total_price hold that line's quantity and total.
        String query = " CREATE TABLE " + TABLE_CART_PRODUCT + "(" +
                "id INTEGER PRIMARY KEY," +
                "qty INTEGER," + "price DOUBLE," + "total_price DOUBLE," + "name TEXT," + "manufacturer TEXT," + "image TEXT,"
                + "price_formated TEXT,"
                + "weight_formated TEXT)";
        sqLiteDatabase.execSQL(query);

        String query1 = " CREATE TABLE " + TABLE_CART_AMOUNT + "(" +
                "id INTEGER PRIMARY KEY," +
                "amount DOUBLE)";
        sqLiteDatabase.execSQL(query1);

        String query2 = " CREATE TABLE " + TABLE_CART_COUNT + "(" +
                "id INTEGER PRIMARY KEY," +
                "count INTEGER)";
        sqLiteDatabase.execSQL(query2);

        // The login id is TEXT, so the seeded 0 is stored as the text '0', which the update code
        // matches with String.valueOf(0).
        String query3 = " CREATE TABLE " + TABLE_CART_LOGIN + "(" +
                "id TEXT PRIMARY KEY," +
                "sessionId TEXT,"+
                "isLogin INTEGER,"+
                "username TEXT,"+
                "telephone TEXT,"+
                "mobileNo TEXT,"+
                "password TEXT,"+
                "address TEXT,"+
                "pincode TEXT,"+
                "wholesalerStatus TEXT,"+
                "emailAddress TEXT)";
        sqLiteDatabase.execSQL(query3);

        // Seeds the single rows that later code only updates and reads; without them every update
        // on id 0 would change nothing and reads would find no row.
        sqLiteDatabase.execSQL("INSERT INTO " + TABLE_CART_AMOUNT +
                " (id,amount) VALUES (0,0.00) ");
        sqLiteDatabase.execSQL("INSERT INTO " + TABLE_CART_COUNT +
                " (id,count) VALUES (0,0) ");

        sqLiteDatabase.execSQL("INSERT INTO " + TABLE_CART_LOGIN +
                " (id,isLogin) VALUES (0,0) ");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Drops all four tables before rebuilding through onCreate, which also re-seeds the id 0
        // rows.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CART_PRODUCT);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CART_AMOUNT);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CART_COUNT);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CART_LOGIN);
        onCreate(sqLiteDatabase);
    }
}
