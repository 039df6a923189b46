/*
 * Reads and writes single string, int and boolean values in one private preferences file, opening
 * it fresh on each call. The setters and clear use commit(), which writes to disk synchronously
 * and blocks the calling thread until it finishes. The getters return the caller's default when
 * the key is absent.
 */
package welravio.premiersports.com.freesports.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtils {
    /**
     * Every method targets this one file, so keys share one namespace across types: storing an int
     * under a key that held a string replaces the string.
     */
    private static final String PREF_FILE = "PREMIER_SPORTS_PREF";

    /**
     * Removes the key whatever type it holds; removing an absent key leaves the file unchanged.
     */
    public static void clear(Context context, String key) {
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit().remove(key).commit();

    }

    public static void setSharedPreferenceString(Context context, String key, String value) {

        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }


    public static void setSharedPreferenceInt(Context context, String key, int value) {

        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setSharedPreferenceBoolean(Context context, String key, boolean value) {

        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static String getSharedPreferenceString(Context context, String key, String defaultValue) {
        SharedPreferences settings;
        String value;
        settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        value = settings.getString(key, defaultValue);
        return value;
    }

    /**
     * Throws ClassCastException if the key holds a non-int value, such as a string saved by
     * setSharedPreferenceString.
     */
    public static int getSharedPreferenceInt(Context context, String key, int defaultValue) {
        SharedPreferences settings;
        int value;
        settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        value = settings.getInt(key, defaultValue);
        return value;
    }

    public static boolean getSharedPreferenceBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences settings;
        boolean value;
        settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        value = settings.getBoolean(key, defaultValue);
        return value;
    }
}
