/*
 * Wraps the local database with read and write helpers for cart lines, the single-row cart amount
 * and count, and the single stored login record. Every method first fetches the database from the
 * helper into the shared db field; a few close it afterwards and most leave it open. Single-row
 * tables are always addressed by id 0, which the schema seeds on creation. The cart count is
 * derived from the number of product rows, not read back from the count table.
 */
package com.valrivik.android.DataUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.valrivik.android.DTO.LoginDTO;
import com.valrivik.android.DTO.Product;
import com.valrivik.android.DTO.User;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class DBOperation {
    /**
     * Reused as the row holder in getAllCartProducts; each row assigns a new Product here.
     */
    Product product = null;
    ArrayList<Product> productList = null;

    private Gson gson = null;

    /**
     * Lazily creates one Gson on the first call and reuses it afterwards.
     */
    public Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Reassigned at the start of each method, so it only points at the handle from the latest
     * call.
     */
    private SQLiteDatabase db;
    private DBHelper dbH;
    /**
     * Shared buffer that only insertProduct rebuilds; the other writers use a local ContentValues.
     */
    private ContentValues values;

    public DBOperation(Context context) {
        super();
        // The helper creates or upgrades the schema on the first database request, not here.
        dbH = new DBHelper(context);
    }

    /**
     * Removes every cart line but leaves the stored amount and count alone; those are reset
     * through emptyCartAmount and the count methods.
     */
    public void deleteCartProducts() {
        db = dbH.getWritableDatabase();
        db.execSQL("delete from " + DBHelper.TABLE_CART_PRODUCT);
    }

    /**
     * Writes one cart line from the product's fields. id is the primary key, so inserting an id
     * already present fails and insert returns -1, which is only logged. Returns true in every
     * case, so use productExists first to choose between this and updateProduct.
     */
    public boolean insertProduct(Product product) {
        db = dbH.getWritableDatabase();
        values = new ContentValues();
        values.put("id", product.id);
        values.put("price", product.price);
        values.put("name", product.name);
        values.put("manufacturer", product.manufacturer);
        values.put("price_formated", product.price_formated);
        values.put("qty", product.qty);
        values.put("total_price", product.totalPrice);
        values.put("weight_formated", product.weight_formated);
        values.put("image", product.image);
        Log.i("Id Inserted", String.valueOf((int) db.insert(DBHelper.TABLE_CART_PRODUCT, null, values)));
        // Closes the handle; the next call reopens it through the helper.
        db.close();
        return true;
    }

    /**
     * Returns true when a cart row with this id exists; the id is an int, so concatenating it into
     * the query yields a numeric literal.
     */
    public boolean productExists(int id) {
        db = dbH.getReadableDatabase();
        boolean productExists = false;
        Cursor cursor = null;

        String selectQuery = "SELECT  * FROM " + DBHelper.TABLE_CART_PRODUCT + " WHERE id = " + id;
        cursor = db.rawQuery(selectQuery, null);

        // getCount is 0 when no row matches, which leaves the result false.
        if ((cursor != null) && (cursor.getCount() != 0)) {
            productExists = true;
            cursor.moveToFirst();
            Log.i("Product Exisit Fetch", cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return productExists;
    }

    /**
     * Returns the stored qty for this product id, or 0 when no row exists; a row holding qty 0
     * gives the same result, so productExists tells the two apart.
     */
    public int productExistsReturnQuantity(int id) {
        db = dbH.getReadableDatabase();

        int productExists = 0;
        Cursor cursor = null;

        String selectQuery = "SELECT  * FROM " + DBHelper.TABLE_CART_PRODUCT + " WHERE id = " + id;
        cursor = db.rawQuery(selectQuery, null);

        if ((cursor != null) && (cursor.getCount() != 0)) {

            cursor.moveToFirst();
            productExists = cursor.getInt(cursor.getColumnIndex("qty"));
            Log.i("Product Exisit Fetch", cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return productExists;
    }

    /**
     * Overwrites qty and total_price for the row with this id and returns the number of rows
     * changed: 1 on a match, 0 when the product is not in the cart. The caller supplies both
     * values, and nothing here recomputes total_price from price.
     */
    public int updateProduct(int id, int qty, double total_price) {
        db = dbH.getWritableDatabase();
        ContentValues valuesq = new ContentValues();
        valuesq.put("qty", qty);
        valuesq.put("total_price", total_price);

        int updatecount;
        updatecount = db.update(DBHelper.TABLE_CART_PRODUCT, valuesq, "id = ?",
                new String[]{String.valueOf(id)});
        return updatecount;
    }

    /**
     * A missing id deletes nothing and raises no error; the cart amount and count tables are not
     * adjusted here.
     */
    public void deleteProduct(int id) {
        db = dbH.getWritableDatabase();
        // Deleting Single Cart row
        db.delete(DBHelper.TABLE_CART_PRODUCT, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Maps every cart row into a new Product, copying the stored columns; weight, description and
     * the flags are not stored and keep their Product defaults. Returns an empty list when the
     * table has no rows, because moveToFirst is then false.
     */
    public ArrayList<Product> getAllCartProducts() {
        ArrayList<Product> productList = new ArrayList<>();

        db = dbH.getReadableDatabase();
        String query = "SELECT  * FROM " + DBHelper.TABLE_CART_PRODUCT;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                product = new Product();
                product.id = cursor.getInt(cursor.getColumnIndex("id"));
                product.qty = cursor.getInt(cursor.getColumnIndex("qty"));
                product.price = cursor.getDouble(cursor.getColumnIndex("price"));
                product.totalPrice = cursor.getDouble(cursor.getColumnIndex("total_price"));
                product.image = cursor.getString(cursor.getColumnIndex("image"));
                product.name = cursor.getString(cursor.getColumnIndex("name"));
                product.manufacturer = cursor.getString(cursor.getColumnIndex("manufacturer"));
                product.weight_formated = cursor.getString(cursor.getColumnIndex("weight_formated"));
                product.price_formated = cursor.getString(cursor.getColumnIndex("price_formated"));
                productList.add(product);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return productList;
    }

    /***************** CRUD for Cart End *************************/
    /***************** CRUD for Cart Amount Start *************************/
    public void deleteAllProducts() {
        // Same effect as deleteCartProducts: clears every cart line only.
        db = dbH.getWritableDatabase();
        // Deleting all Cart rows
        db.execSQL("delete from " + DBHelper.TABLE_CART_PRODUCT);

    }

    /**
     * Reads amount from the first row of the amount table, the seeded id 0 row; it relies on that
     * row existing, since getDouble on an empty cursor throws.
     */
    public double getCartAmount() {
        db = dbH.getReadableDatabase();
        double amount;
        Cursor cursor = null;
        String selectQuery = "SELECT  * FROM " + DBHelper.TABLE_CART_AMOUNT;

        cursor = db.rawQuery(selectQuery, null);
        if (cursor != null)
            cursor.moveToFirst();

        amount = cursor.getDouble(cursor.getColumnIndex("amount"));
        cursor.close();
        return amount;
    }

    /**
     * Reads the current total through getCartAmount and writes the sum to row 0; for example 120.0
     * stored plus 30.5 stores 150.5. Returns the number of updated rows, 1 while the seed row
     * exists.
     */
    public int increaseCartAmount(double paidAmount) {
        db = dbH.getWritableDatabase();
        ContentValues valuesq = new ContentValues();
        valuesq.put("amount", paidAmount + getCartAmount());

        int updatecount;
        updatecount = db.update(DBHelper.TABLE_CART_AMOUNT, valuesq, "id = ?",
                new String[]{String.valueOf(0)});
        return updatecount;
    }

    /**
     * Replaces the stored amount outright instead of adding to it.
     */
    public int updateCartAmount(double paidAmount) {
        db = dbH.getWritableDatabase();
        ContentValues valuesq = new ContentValues();
        valuesq.put("amount", paidAmount);

        int updatecount;
        updatecount = db.update(DBHelper.TABLE_CART_AMOUNT, valuesq, "id = ?",
                new String[]{String.valueOf(0)});
        return updatecount;
    }

    /**
     * Subtracts from the total read through getCartAmount; 150.5 minus 30.5 stores 120.0, and the
     * result is not clamped at zero.
     */
    public int decreaseCartAmount(double price) {
        db = dbH.getWritableDatabase();
        ContentValues valuesq = new ContentValues();
        valuesq.put("amount", getCartAmount() - price);

        int updatecount;
        updatecount = db.update(DBHelper.TABLE_CART_AMOUNT, valuesq, "id = ?",
                new String[]{String.valueOf(0)});
        return updatecount;
    }


    /**
     * Resets the amount on row 0 to 0.00 without touching the cart lines.
     */
    public int emptyCartAmount() {
        db = dbH.getWritableDatabase();
        ContentValues valuesq = new ContentValues();
        valuesq.put("amount", 0.00);

        int updatecount;
        updatecount = db.update(DBHelper.TABLE_CART_AMOUNT, valuesq, "id = ?",
                new String[]{String.valueOf(0)});
        return updatecount;
    }
    /***************** CRUD for Cart Amount End *************************/

    /***************** CRUD for Cart Count Start *************************/

    public int getCartCount() {
        // Counts rows in the cart product table, not quantities: two products with quantities 3
        // and 1 give 2.
        db = dbH.getReadableDatabase();

        int count = 0;
        Cursor cursor = null;
        String selectQuery = "SELECT  * FROM " + DBHelper.TABLE_CART_PRODUCT;
        cursor = db.rawQuery(selectQuery, null);
        if (cursor != null)
            count = cursor.getCount();
        cursor.close();
        Log.i("Cart COunt", "" + count);
        return count;
    }

    /**
     * Writes unit plus the current number of cart rows, not the previous stored count; with 2 rows
     * and unit 1 it stores 3. getCartCount runs twice here, once for the log and once for the
     * value.
     */
    public int increaseCartCount(int unit) {
        db = dbH.getWritableDatabase();
        ContentValues valuesq = new ContentValues();
        Log.i("QTY", "" + (getCartCount() + unit));
        valuesq.put("count", unit + getCartCount());

        int updatecount;
        updatecount = db.update(DBHelper.TABLE_CART_COUNT, valuesq, "id = ?",
                new String[]{String.valueOf(0)});
        return updatecount;
    }

    /**
     * Stores the number of cart rows minus unit; with 2 rows and unit 1 it stores 1, and the
     * previous stored count plays no part.
     */
    public int decreaseCartCount(int unit) {
        db = dbH.getWritableDatabase();
        ContentValues valuesq = new ContentValues();
        valuesq.put("count", getCartCount() - unit);

        int updatecount;
        updatecount = db.update(DBHelper.TABLE_CART_COUNT, valuesq, "id = ?",
                new String[]{String.valueOf(0)});
        return updatecount;
    }

    /***************** CRUD for Cart Count End *************************/

    /***************** CRUD for User Table Start *************************/

    /**
     * This method checks the login status of user in mobile device
     *
     * @return 0 means not logged in, 1 means logged in
     */
    public int getUserLoginStatus() {
        // Reads isLogin from the first login row; the seed row holds 0, so this stays 0 until
        // updateLogin or updateOnlyLogin writes another value.
        db = dbH.getReadableDatabase();
        int userLogin = 0;
        Cursor cursor = null;
        String selectQuery = "SELECT  * FROM " + DBHelper.TABLE_CART_LOGIN;
        cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            userLogin = cursor.getInt(cursor.getColumnIndex("isLogin"));
            cursor.close();
        }

        return userLogin;
    }

    /**
     * Returns the sessionId of the login row; it is null until updateSessionId stores a value,
     * since the seed row leaves that column NULL.
     */
    public String getUserSession() {

        String sessionId = null;

        db = dbH.getReadableDatabase();

        Cursor cursor = null;

        String selectQuery = "SELECT  * FROM " + DBHelper.TABLE_CART_LOGIN;
        cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            sessionId = cursor.getString(cursor.getColumnIndex("sessionId"));
            cursor.close();
        }
        return sessionId;
    }

    /**
     * Builds a LoginDTO from the login row, taking mobileNo from the telephone column, and
     * password as updateLogin or updateOnlyLogin last wrote it.
     */
    public LoginDTO getUserLoginCred() {

        db = dbH.getReadableDatabase();
        String password;

        LoginDTO loginDto = new LoginDTO();
        Cursor cursor = null;

        String selectQuery = "SELECT  * FROM " + DBHelper.TABLE_CART_LOGIN;
        cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            password = cursor.getString(cursor.getColumnIndex("password"));
            String mobileNo = cursor.getString(cursor.getColumnIndex("telephone"));
            loginDto.mobileNo = mobileNo;
            loginDto.password = password;
            cursor.close();
        }
        return loginDto;
    }


    /**
     * Copies the login row into a User: the mobileNo column fills email, sessionId fills userId,
     * and address fills address_1. Columns never written stay null in the result.
     */
    public User getUserCred() {

        db = dbH.getReadableDatabase();
        String password;

        User loginDto = new User();
        Cursor cursor = null;

        String selectQuery = "SELECT  * FROM " + DBHelper.TABLE_CART_LOGIN;
        cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            password = cursor.getString(cursor.getColumnIndex("password"));
            String mobileNo = cursor.getString(cursor.getColumnIndex("mobileNo"));
            String sessionid = cursor.getString(cursor.getColumnIndex("sessionId"));
            String username = cursor.getString(cursor.getColumnIndex("username"));
            String telephone = cursor.getString(cursor.getColumnIndex("telephone"));
            loginDto.email = mobileNo;
            loginDto.userId = sessionid;
            loginDto.password = password;
            loginDto.telephone = telephone;
            loginDto.emailAddress = cursor.getString(cursor.getColumnIndex("emailAddress"));
            loginDto.address_1 = cursor.getString(cursor.getColumnIndex("address"));
            loginDto.pincode = cursor.getString(cursor.getColumnIndex("pincode"));
            loginDto.wholesalerStatus = cursor.getString(cursor.getColumnIndex("mobileNo"));
            loginDto.username = username;
            cursor.close();

            Log.i("GL Pincode","" + loginDto.pincode);
        }
        return loginDto;
    }

    /**
     * Writes the whole login row 0 in one update and returns 1 when that row exists; password must
     * not be null, because toCharArray is called on it.
     */
    public int updateLogin(int userLogin, String email, String password, String username, String telephone,String address,String mobileNo,String pincode,String emailAddress) {
        db = dbH.getWritableDatabase();
        ContentValues valuesq = new ContentValues();
        valuesq.put("isLogin", userLogin);
        valuesq.put("mobileNo", email);
        // Only a salted hash of the password is kept, as Base64 "salt:hash": sign-in checks the
        // password against "users", never against this copy.
        byte[] salt = new byte[16];
        // A fresh random 16-byte salt on every call, so the same password gives a different stored
        // string each time.
        new SecureRandom().nextBytes(salt);
        try {
            // PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit key length gives 32 hash
            // bytes; NO_WRAP keeps each Base64 part on one line.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            valuesq.put("password", Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            // If the algorithm is unavailable, no password key is put, so the update leaves the
            // existing password column unchanged.
            e.printStackTrace();
        }
        valuesq.put("username", username);
        valuesq.put("telephone", telephone);
        valuesq.put("address", address);
        valuesq.put("mobileNo", mobileNo);
        Log.i("UL Pincode","" + pincode);
        valuesq.put("pincode", pincode);
        valuesq.put("emailAddress", emailAddress);

        int updatecount;
        updatecount = db.update(DBHelper.TABLE_CART_LOGIN, valuesq, "id = ?",
                new String[]{String.valueOf(0)});
        return updatecount;
    }

    /**
     * Changes only address and pincode on row 0, leaving the login state and credentials as they
     * are.
     */
    public int updateAddress(String address,String pincode) {
        db = dbH.getWritableDatabase();
        ContentValues valuesq = new ContentValues();
        valuesq.put("address", address);
        valuesq.put("pincode", pincode);

        int updatecount;
        updatecount = db.update(DBHelper.TABLE_CART_LOGIN, valuesq, "id = ?",
                new String[]{String.valueOf(0)});
        return updatecount;
    }

    /**
     * Updates only isLogin, mobileNo and password on row 0, storing each value exactly as passed.
     */
    public int updateOnlyLogin(int login, String mobileNo, String password) {
        db = dbH.getWritableDatabase();
        ContentValues valuesq = new ContentValues();
        valuesq.put("isLogin", login);
        valuesq.put("mobileNo", mobileNo);
        valuesq.put("password", password);

        int updatecount;
        updatecount = db.update(DBHelper.TABLE_CART_LOGIN, valuesq, "id = ?",
                new String[]{String.valueOf(0)});
        return updatecount;
    }

    /**
     * Replaces the sessionId on row 0, which getUserSession and getUserCred read back.
     */
    public int updateSessionId(String sessionId) {

        db = dbH.getWritableDatabase();
        ContentValues valuesq = new ContentValues();
        valuesq.put("sessionId", sessionId);

        int updateCount;
        updateCount = db.update(DBHelper.TABLE_CART_LOGIN, valuesq, "id = ?",
                new String[]{String.valueOf(0)});
        return updateCount;
    }
}
