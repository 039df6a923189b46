package model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import helper.SQLiteHandler;
import helper.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import welravio.premiersports.com.freesports.DividerItemDecoration;
import welravio.premiersports.com.freesports.HomeHeader;
import welravio.premiersports.com.freesports.R;
import welravio.premiersports.com.freesports.WebRequest;

/**
 * Loads on-demand videos for the session's sport or search, then fills the programme list inside
 * the activity_ondemand layout.
 */
public class OnDemandVideos {
    private static String url = "https://portal.example/index.php?option=com_setanta&task=feed.getVideosForSportApp&v=2&iosapp=1&sportId=999";
    private AdaptorProgrammes mAdapter;
    private RecyclerView mRVProgrammes;
    private SQLiteHandler db;
    private SessionManager session;
    public String icon;
    public String sportTitle;
    private View emptyView;
    public boolean hasResults = false;
    /**
     * Static, so the latest result is shared by all instances and outlives any single request.
     */
    public static JSONArray videos;
    /**
     * Must be set by the caller and non-empty, or the list is hidden even when videos were
     * returned.
     */
    public JSONArray nowNextLater;
    private static final String PREF_NAME = "AndroidHiveLogin";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    Activity _activity;
    int PRIVATE_MODE = 0;
    public String searchq;

    private int _sportId = 0;

    public OnDemandVideos(Context context, Activity activity){
        this._context = context;
        pref = this._context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        this._activity = activity;
    }
    public HomeHeader getHeader() {
        HomeHeader header = new HomeHeader();
        header.setHeader("I'm header");
        return header;
    }

    /**
     * Returns the "videos" array and also stores it in the static field. Returns null for null
     * input, unparseable JSON or a missing key.
     */
    private JSONArray ParseJSON(String json) {
        if (json != null) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(json);

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            try {
                videos = jsonObj.getJSONArray("videos");
                return videos;
            }catch(JSONException e){
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Starts the task and returns at once with the videos held before this call, which may be null
     * or a previous result. The fresh list is only used in onPostExecute.
     */
    public JSONArray getVideosForSportAppReturn() {
        session = new SessionManager(_context);
        _sportId = session.getSportId();
        new getVideosForSport().execute();
        return videos;
    }

    private class getVideosForSport extends AsyncTask<String, Void, JSONArray> {
        ProgressDialog pDialog;
        ArrayList<HashMap<String, String>> streams;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONArray doInBackground(String... arg0) {
            db = new SQLiteHandler(_context);
            HashMap<String, String> user = db.getUserDetails();
            String sessionId = user.get("sessionId");
            WebRequest webreq = new WebRequest(_context);
            String getMobURL = url+"&sessionId="+sessionId;
            // A sport id of 0 adds no parameter. A positive id is appended after the sportId=999
            // already in the base url.
            if(_sportId > 0){
                getMobURL += "&sportId="+_sportId;
            }
            String searchQ = session.getSearch();
            // The search text is URL-encoded, so "a b" is sent as a%20b. A null or empty search
            // adds nothing.
            if(!equals(searchQ, "") && searchQ != null){
                getMobURL += "&searchq="+Uri.encode(searchQ);
            }
            // Sport 999 gets a limit of 12. Any other id, including 0, gets 120.
            if(_sportId != 999){
                getMobURL += "&limit=120";
            }else{
                getMobURL += "&limit=12";
            }
            Log.e("getMobURL", getMobURL);
            // Cleared before the call, so a null or empty response yields null instead of the
            // previous list.
            videos = null;
            String jsonStr = webreq.makeWebServiceCall(getMobURL, WebRequest.GET, 1140);
            if (jsonStr != null) {
                if (!jsonStr.isEmpty()) {
                    videos = ParseJSON(jsonStr);
                }
            }
            return videos;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            List<DataProgramme> data = new ArrayList<>();
            ArrayList<DataProgramme> developmentsArr = new ArrayList<DataProgramme>();
            // Assumes _context is an Activity whose content view contains activity_ondemand.
            View view = ((Activity) _context).getWindow().getDecorView().findViewById(android.R.id.content).findViewById(R.id.activity_ondemand);
            // The snackbar reads the public searchq field set by the caller, not the session
            // search used in the request.
            if(!equals(searchq, "") && searchq != null){
                if(result != null && result.length() > 0){
                    Snackbar snackbarOnDemand = Snackbar.make(view.findViewById(R.id.activity_ondemand), "Query: "+searchq, Snackbar.LENGTH_LONG);
                    snackbarOnDemand.show();
                }else{
                    Snackbar snackbarOnDemand = Snackbar.make(view.findViewById(R.id.activity_ondemand), "Query: "+searchq+" returned no results", Snackbar.LENGTH_LONG);
                    snackbarOnDemand.show();
                }
            }
            // Either list being null or empty hides the list and records that there are no
            // results.
            if(nowNextLater == null || result == null || nowNextLater.length() < 1 || result.length() < 1){
                session.setHasResults(false);
                mRVProgrammes = view.findViewById(R.id.programmeList);
                mRVProgrammes.setVisibility(View.GONE);
            }else {
                try {
                    // A single record missing any of these keys throws, aborts the whole loop and
                    // shows the exception as a toast. No partial list is displayed.
                    for (int j = 0; j < videos.length(); j++) {
                        JSONObject jsonObj = videos.getJSONObject(j);
                        DataProgramme programme = new DataProgramme();
                        programme.programmeTitle = jsonObj.getString("title");
                        programme.programmeSport = jsonObj.getString("sname");
                        programme.programmeDate = jsonObj.getString("tday");
                        // An empty leagueTitle falls back to the sport name.
                        if (equals(jsonObj.getString("leagueTitle"), "")) {
                            programme.programmeLeague = jsonObj.getString("sname");
                        } else {
                            programme.programmeLeague = jsonObj.getString("leagueTitle");
                        }
                        programme.programmeIdentifier = jsonObj.getString("uniqueIdentifier");
                        programme.programmeDescription = jsonObj.getString("description");
                        programme.programmeTime = jsonObj.getString("tdate");
                        data.add(programme);
                    }
                    mRVProgrammes = view.findViewById(R.id.programmeList);
                    // The flag is true for a chosen sport other than 0 or 999, or for any
                    // non-empty session search.
                    mAdapter = new AdaptorProgrammes(getHeader(), _context, data, developmentsArr, _sportId > 0 && _sportId != 999 || !equals(session.getSearch(), "") && session.getSearch() != null, _activity);
                    mRVProgrammes.setLayoutManager(new LinearLayoutManager(_context));
                    mAdapter.icon = icon;
                    mAdapter.sportTitle = sportTitle;
                    mRVProgrammes.scrollToPosition(session.getScrollPosition());
                    mRVProgrammes.addItemDecoration(new DividerItemDecoration(_context, "top"));
                    mRVProgrammes.setVisibility(View.VISIBLE);
                    mRVProgrammes.setAdapter(mAdapter);
                    session.setHasResults(true);
                } catch (JSONException e) {
                    Toast.makeText(_context, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
        public boolean equals(Object object1, Object object2) {
            return object1 == object2 || object1 != null && object1.equals(object2);
        }
    }
}
