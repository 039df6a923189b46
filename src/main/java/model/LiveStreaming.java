/*
 * Fetches stream URLs for a channel or on-demand item, passes them to registered playback
 * listeners, and separately fetches a now/next/later programme schedule. GetStreamingURL builds
 * the request from the stored or locally supplied session ID in the background, and the
 * one-argument ParseJSON then fills the three quality fields or sets the off-air, upgrade or
 * payment flag from the server's error text. onPostExecute pushes the qualities to every listener
 * and shows a toast for each flag that is set. On a session-expired error the parser logs in again
 * through SessionManager with this object as its LoginListener, so setLocalSessionId stores the
 * new ID and starts a fresh request.
 */
package model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import helper.SQLiteHandler;
import helper.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import welravio.premiersports.com.freesports.LoginListener;
import welravio.premiersports.com.freesports.PlayVideoListener;
import welravio.premiersports.com.freesports.WebRequest;

public class LiveStreaming extends AppCompatActivity implements LoginListener {

    /**
     * Base request URL; the session ID, stream name and optional consent string are appended to it
     * as extra query parameters.
     */
    private static String url = "https://portal.example/index.php?option=com_setanta&task=account.getMobileAppStreamingURL&iosapp=1&v=2&a=5";
    private static String nowNextLaterUrl = "https://feeds.example/nowNextLater2";

    private Runnable checkOffAirRunner;
    private SQLiteHandler db;
    private SessionManager session;
    private Handler handler;

    /**
     * Static, so the last schedule result is shared by every instance of this class.
     */
    private static JSONArray videos;
    public String offAirMessage;
    /**
     * Set by ParseJSON from the server's error text and read in onPostExecute. They are cleared
     * together only when a non-empty playFile array arrives, so a flag from an earlier response
     * persists otherwise.
     */
    public Boolean offAir = false, upgrade = false, payment = false, sessionExpired = false;
    private static final String PREF_NAME = "AndroidHiveLogin";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    Activity _activity;
    int PRIVATE_MODE = 0;

    public String sessionIdLocal;

    public String lowQuality = null;
    public String mediumQuality = null;
    public String highQuality = null;
    public String streamingUrl = null;
    /**
     * Chooses the stream name: uniqueIdentifier wins and gets a "-vod" suffix, channelName is used
     * only when uniqueIdentifier is null, and a fixed default applies when both are null.
     */
    public String channelName = null;
    public String uniqueIdentifier = null;

    /**
     * Keyed by caller ID; addListener with an existing ID replaces the earlier listener.
     */
    private Map<String, PlayVideoListener> listeners;

    /**
     * Opens the login preferences in private mode; the context is also used later for toasts, the
     * database and requests, and the activity for the progress dialog.
     */
    public LiveStreaming(Context context, Activity activity){
        listeners = new HashMap<String, PlayVideoListener>();
        this._context = context;
        pref = this._context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        this._activity = activity;
    }

    /**
     * Called back by SessionManager after a re-login; each call immediately starts another
     * GetStreamingURL with the new ID.
     */
    @Override
    public void setLocalSessionId(String sessionIdLocal) {
        this.sessionIdLocal = sessionIdLocal;
        new GetStreamingURL().execute();
    }

    public class GetStreamingURL extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;
        ArrayList<HashMap<String, String>> streams;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable dialog stays up until onPostExecute dismisses it.
            pDialog = new ProgressDialog(_activity);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            // session must be assigned here, before ParseJSON runs, because the session-expired
            // branch calls session.isLoggedIn.
            session = new SessionManager(_context);
            db = new SQLiteHandler(_context);
            HashMap<String, String> user = db.getUserDetails();
            String sessionId = user.get("sessionId");
            // The local ID replaces the stored one only if it is longer than one character: "x" is
            // ignored, "ab7" is used.
            if(sessionIdLocal != null){
                if(sessionIdLocal.length() > 1){
                    sessionId = sessionIdLocal;
                }
            }
            WebRequest webreq = new WebRequest(_context);
            String getMobURL;
            if(uniqueIdentifier != null){
                getMobURL = url+"&sessionId="+sessionId+"&streamName="+uniqueIdentifier+"-vod";
            }else{
                if(channelName != null){
                    getMobURL = url+"&sessionId="+sessionId+"&streamName="+channelName;
                }else{
                    getMobURL = url+"&sessionId="+sessionId+"&streamName=4d-17";
                }
            }
            // Reads the tcString preference with "none" as its default; the check below appends it
            // together with an appVersion parameter.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
            String tcString = preferences.getString("tcString", "none");
            if(tcString != "none"){
                getMobURL += "&appVersion=63&tcString="+tcString;
            }
            Log.d("retr", " "+getMobURL);
            String jsonStr = webreq.makeWebServiceCall(getMobURL, 1, 0);
            Log.d("retr", " "+jsonStr);
            // A null or empty response skips parsing, so the quality fields and flags keep their
            // previous values.
            if (jsonStr != null) {
                if (!jsonStr.isEmpty()) {
                    ParseJSON(jsonStr);
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (pDialog.isShowing())
                pDialog.dismiss();
            // Every listener gets the qualities and a playVideo call even when parsing failed, in
            // which case the qualities may be null.
            for (Map.Entry<String, PlayVideoListener> entry : listeners.entrySet()) {
                entry.getValue().setQuality(lowQuality, mediumQuality, highQuality);
                entry.getValue().playVideo();
            }
            if(offAir){
                doOffAirTask();
            }
            if(upgrade){
                doUpgradeTask();
            }
            if(payment){
                doPaymentTask();
            }
        }
        /**
         * A two-argument helper, not an override of Object.equals: true for the same reference, or
         * when object1 is non-null and equals object2.
         */
        public boolean equals(Object object1, Object object2) {
            return object1 == object2 || object1 != null && object1.equals(object2);
        }
    }

    public void unRegisterInterface(String id){
        listeners.remove(id);
    }
    public void addListener(String id, PlayVideoListener listener){
        listeners.put(id, listener);
    }

    /**
     * Returns the "programmes" array stored under the identifier key. For null input, unparseable
     * JSON or a missing key it returns a one-element array holding an object with empty title,
     * sname, niceDate, leagueTitle and description, so callers get one blank row; it returns null
     * only if building that placeholder throws.
     */
    private JSONArray ParseJSON(String json, String identifer) {
        if (json != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                try {
                    JSONObject emptyJSON = new JSONObject();
                    emptyJSON.put("title", "");
                    emptyJSON.put("sname", "");
                    emptyJSON.put("niceDate", "");
                    emptyJSON.put("leagueTitle", "");
                    emptyJSON.put("description", "");
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(emptyJSON);
                    return jsonArray;
                }catch(JSONException ex){
                    return null;
                }
            }
            JSONArray jsonArray = null;
            try {
                jsonArray = jsonObject.getJSONObject(identifer).getJSONArray("programmes");
            } catch (JSONException e) {
                try {
                    JSONObject emptyJSON = new JSONObject();
                    emptyJSON.put("title", "");
                    emptyJSON.put("sname", "");
                    emptyJSON.put("niceDate", "");
                    emptyJSON.put("leagueTitle", "");
                    emptyJSON.put("description", "");
                    JSONArray jsonArray1 = new JSONArray();
                    jsonArray1.put(emptyJSON);
                    return jsonArray1;
                }catch(JSONException ex){
                    return null;
                }
            }
            return jsonArray;
        } else {
            try {
                JSONObject emptyJSON = new JSONObject();
                emptyJSON.put("title", "");
                emptyJSON.put("sname", "");
                emptyJSON.put("niceDate", "");
                emptyJSON.put("leagueTitle", "");
                emptyJSON.put("description", "");
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(emptyJSON);
                return jsonArray;
            }catch(JSONException ex){
                return null;
            }
        }
    }
    /**
     * Fetches the schedule feed synchronously, parses it for the given identifier and caches the
     * result in the static videos field; it returns null when the response is null or empty.
     */
    public JSONArray getNowNextLaterReturn(String identifier) {
        session = new SessionManager(_context);
        db = new SQLiteHandler(_context);
        HashMap<String, String> user = db.getUserDetails();
        WebRequest webreq = new WebRequest(_context);
        String jsonStr = webreq.makeWebServiceCall(nowNextLaterUrl, WebRequest.GET, 1);
        if (jsonStr != null) {
            if (!jsonStr.isEmpty()) {
                videos = ParseJSON(jsonStr, identifier);
                return videos;
            }
        }
        return null;
    }
    public boolean isVPNActive() {
        // Check whether the active network uses a VPN transport
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(CONNECTIVITY_SERVICE);
        Network activeNetwork = cm.getActiveNetwork();
        NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);
        // False when no capabilities are reported, for example when there is no active network.
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }
    private void doOffAirTask() {
        Log.d("retr", " doOffAirTask");
        showError(offAirMessage);
    }

    private void showError(String message){
        Toast.makeText(_context, message, Toast.LENGTH_LONG).show();
    }

    private void doPaymentTask() {
        showError("Your subscription has expired, please visit the Stream Hub desktop website to renew.");
    }

    private void doUpgradeTask() {
        showError("Please visit portal.example desktop website to add Arena Channel and LaLiga TV");
    }
    /**
     * Returns true whenever a playFile array is present, even an empty one, and false for null
     * input, bad JSON or an error response; its real output is the quality fields and flags it
     * sets.
     */
    private boolean ParseJSON(String json) {
        if (json != null) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(json);
                try {
                    JSONArray playFile = jsonObj.getJSONArray("playFile");
                    // Three entries are expected: with one or two, get(1) or get(2) throws
                    // JSONException, so control drops into the error branch and the qualities are
                    // cleared. An empty array returns true and leaves the fields and flags
                    // unchanged.
                    if(playFile.length() > 0){
                        this.lowQuality = playFile.get(0).toString();
                        this.mediumQuality = playFile.get(1).toString();
                        this.highQuality = playFile.get(2).toString();
                        offAir = upgrade = payment = false;
                    }
                    return true;
                }catch(JSONException e){
                    this.lowQuality = null;
                    this.mediumQuality = null;
                    this.highQuality = null;
                    try {
                        String error = jsonObj.getString("error");
                        // Only "session expired" must match exactly; the other checks are
                        // substring tests tried in order, so "off air, upgrade" sets only offAir.
                        if(error.equals("session expired")){
                            db = new SQLiteHandler(_context);
                            Log.d("jwplayer","expired");
                            HashMap<String, String> user = db.getUserDetails();
                            String email = user.get("email");
                            String password = user.get("password");
                            if(session.isLoggedIn()){
                                if(email != null){
                                    if(password != null){
                                        Log.d("jwplayer","relogin");
                                        // The listener is registered before checkLogin so that the
                                        // login can call setLocalSessionId and start a new fetch.
                                        session.addListener(this);
                                        Boolean result = session.checkLogin(email, password);
                                        // sessionExpired and the new local ID are set only when
                                        // checkLogin reports success.
                                        if(result){
                                            this.sessionExpired = true;
                                            this.sessionIdLocal = session.sessionIdLocal;
                                        }
                                    }
                                }
                            }
                        }else if(error.contains("off air")){
                            offAir = true;
                            offAirMessage = error;
                        }else if(error.contains("upgrade")){
                            upgrade = true;
                        }else if(error.contains("payment")){
                            payment = true;
                        }
                        return false;
                    }catch(JSONException er) {
                        er.printStackTrace();
                        return false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }
    /**
     * Repeats the stream request without a dialog. It takes the stream name from the activity
     * intent's "uniqueIdentifier" extra and acts only on the off-air result.
     */
    private class checkOffAir extends AsyncTask<Void, Void, Void> {
        ArrayList<HashMap<String, String>> streams;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            session = new SessionManager(_context);
            db = new SQLiteHandler(_context);
            HashMap<String, String> user = db.getUserDetails();
            String sessionId = user.get("sessionId");
            if(sessionIdLocal != null){
                if(sessionIdLocal.length() > 1){
                    sessionId = sessionIdLocal;
                }
            }
            WebRequest webreq = new WebRequest(_context);
            String getMobURL;
                String sessionUnique = getIntent().getStringExtra("uniqueIdentifier");
                if(sessionUnique != null){
                    getMobURL = url+"&sessionId="+sessionId+"&streamName="+sessionUnique+"-vod";
                }else{
                    getMobURL = url+"&sessionId="+sessionId+"&streamName=4d-17";
                }
            String jsonStr = webreq.makeWebServiceCall(getMobURL, 1, 1);
            if (jsonStr != null) {
                if (!jsonStr.isEmpty()) {
                    ParseJSON(jsonStr);
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Only the off-air flag is handled here; the upgrade and payment flags are ignored by
            // this task.
            if(offAir){
                if(offAirMessage != ""){
                    doOffAirTask();
                }
            }
        }
        public boolean equals(Object object1, Object object2) {
            return object1 == object2 || object1 != null && object1.equals(object2);
        }
    }
}
