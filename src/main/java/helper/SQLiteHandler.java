/*
 * Keeps one user's sign-in record in the user table of the android_api SQLite database, with
 * email, password and session id as text columns. addUser inserts a row, getUserDetails reads the
 * first row back into a map, and deleteUsers empties the table. Each of these opens and closes the
 * database itself.
 */
package helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class SQLiteHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "android_api";
    private static final String TABLE_USER = "user";

    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_SESSION_ID = "sessionId";

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + "(" + KEY_EMAIL + " TEXT," + KEY_PASSWORD + " TEXT," + KEY_SESSION_ID + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table with its rows and recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

    public void addUser(String email, String password, String sessionId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_EMAIL, email);
        values.put(KEY_PASSWORD, password);
        values.put(KEY_SESSION_ID, sessionId);

        // The table has no key, so rows pile up unless deleteUsers runs first, as
        // SessionManager.checkLogin does.
        db.insert(TABLE_USER, null, values);
        db.close();
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_USER, null);
        // Columns are read by position in table order; with no rows, the map comes back empty, not
        // null.
        if (cursor.moveToFirst()) {
            user.put(KEY_EMAIL, cursor.getString(0));
            user.put(KEY_PASSWORD, cursor.getString(1));
            user.put(KEY_SESSION_ID, cursor.getString(2));
        }
        cursor.close();
        db.close();

        return user;
    }

    public void deleteUsers() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_USER, null, null);
        db.close();
    }
}
