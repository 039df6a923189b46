/*
 * Keeps UI and sign-in state in one SharedPreferences file, and each setter commits its single
 * value synchronously. checkLogin posts the credentials to the login endpoint. When the reply has
 * a sessionId, it stores that id in sessionIdLocal, replaces the SQLiteHandler user row, sets the
 * logged-in flag and notifies the registered listeners on the main thread. Listeners are kept per
 * instance, so only those added to the instance making the call are notified.
 */
package helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import volley.Config_URL;
import welravio.premiersports.com.freesports.LoginListener;
import welravio.premiersports.com.freesports.WebRequest;

public class SessionManager {

    private static final String PREF_NAME = "AndroidHiveLogin";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_SPORT_ID = "sportId";
    private static final String KEY_SEARCH = "search";
    private static final String KEY_IS_SEARCHING = "isSearching";
    private static final String KEY_SCROLL_POSITION = "scrollPosition";
    private static final String KEY_HAS_RESULTS = "hasResults";
    private static final String KEY_MENU_ID = "menuId";
    private static final String KEY_QUALITY = "quality";

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    /**
     * 0 is the value of Context.MODE_PRIVATE.
     */
    int PRIVATE_MODE = 0;

    public String sessionIdLocal;

    private List<LoginListener> listeners = new ArrayList<LoginListener>();

    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is reused by every setter; each commit writes whatever was put since the last
        // commit.
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);
        // commit blocks until the value is written, unlike apply.
        editor.commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public void setSportId(int sportId) {
        editor.putInt(KEY_SPORT_ID, sportId);
        editor.commit();
    }

    public int getSportId() {
        // Returns 0 when no sport id was ever set.
        return pref.getInt(KEY_SPORT_ID, 0);
    }

    public void setSearch(String search) {
        editor.putString(KEY_SEARCH, search);
        editor.commit();
    }

    public String getSearch() {
        return pref.getString(KEY_SEARCH, "");
    }

    public void setIsSearching(boolean isSearching) {
        editor.putBoolean(KEY_IS_SEARCHING, isSearching);
        editor.commit();
    }

    public void setScrollPosition(int position) {
        editor.putInt(KEY_SCROLL_POSITION, position);
        editor.commit();
    }

    public int getScrollPosition() {
        return pref.getInt(KEY_SCROLL_POSITION, 0);
    }

    public void setHasResults(boolean hasResults) {
        editor.putBoolean(KEY_HAS_RESULTS, hasResults);
        editor.commit();
    }

    public void setMenuId(int menuId) {
        editor.putInt(KEY_MENU_ID, menuId);
        editor.commit();
    }

    public int getMenuId() {
        return pref.getInt(KEY_MENU_ID, 0);
    }

    public void setQuality(String quality) {
        editor.putString(KEY_QUALITY, quality);
        editor.commit();
    }

    public String getQuality() {
        // With nothing stored, the quality is reported as Medium Quality.
        return pref.getString(KEY_QUALITY, "Medium Quality");
    }

    public void addListener(LoginListener listener) {
        listeners.add(listener);
    }

    // Signs in again with the stored credentials; blocks, so call it off the main thread.
    public Boolean checkLogin(String email, String password) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("password", password);

        String response = new WebRequest(_context).makeWebServiceCall(Config_URL.URL_LOGIN, WebRequest.POST, params);
        // A null reply ends with false and leaves the stored state as it was.
        if (response == null) {
            return false;
        }
        try {
            JSONObject jObj = new JSONObject(response);
            // getString throws JSONException when sessionId is missing, which returns false before
            // anything is stored.
            final String sessionId = jObj.getString("sessionId");
            sessionIdLocal = sessionId;

            SQLiteHandler db = new SQLiteHandler(_context);
            // Clearing first keeps a single user row, since the table has no key.
            db.deleteUsers();
            db.addUser(email, password, sessionId);
            setLogin(true);

            // Listeners are called later on the main looper, so they can touch views while this
            // method runs off it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (LoginListener listener : listeners) {
                        listener.setLocalSessionId(sessionId);
                    }
                }
            });
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
