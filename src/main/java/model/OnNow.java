package model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import helper.SQLiteHandler;
import helper.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import welravio.premiersports.com.freesports.HomeHeader;
import welravio.premiersports.com.freesports.R;

/**
 * Builds the "on now" list with one row per channel, taken from four now/next/later arrays that
 * the caller sets before calling getNowNextLaterReturn.
 */
public class OnNow {
    private static String url = "https://portal.example/index.php?option=com_setanta&task=feed.getVideosForSportApp&v=2&iosapp=1&sportId=999";
    private AdaptorOnNow mAdapter;
    private RecyclerView mRVProgrammes;
    private SQLiteHandler db;
    private SessionManager session;
    private View emptyView;
    public boolean hasResults = false;
    public static JSONArray videos;
    private static final String PREF_NAME = "AndroidHiveLogin";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    Activity _activity;
    int PRIVATE_MODE = 0;
    public String searchq;
    public int heightBar;

    /**
     * Only the entry at index 0 of each array is read.
     */
    public JSONArray nowNextLaterFS;
    public JSONArray nowNextLaterPS1;
    public JSONArray nowNextLaterPS2;
    public JSONArray nowNextLaterll;

    private int _sportId = 0;

    public OnNow(Context context, Activity activity){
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

    public boolean equals(Object object1, Object object2) {
        return object1 == object2 || object1 != null && object1.equals(object2);
    }

    public void getNowNextLaterReturn(){
        session = new SessionManager(_context);
        _sportId = session.getSportId();
        ArrayList<DataProgramme> developmentsArr = new ArrayList<DataProgramme>();
        List<DataProgramme> data = new ArrayList<>();
        View view = ((Activity) _context).getWindow().getDecorView().findViewById(android.R.id.content).findViewById(R.id.activity_home);
        // Only nowNextLaterPS1 decides whether the list is hidden.
        if(nowNextLaterPS1 == null){
            session.setHasResults(false);
            mRVProgrammes = view.findViewById(R.id.programmeList);
            mRVProgrammes.setVisibility(View.GONE);
        }else{
            try {
                JSONArray slideItems = new JSONArray();
                // Any array without an entry at index 0 throws. The catch shows a toast and leaves
                // the list as it was.
                JSONObject jsonObjFS = nowNextLaterFS.getJSONObject(0);
                JSONObject jsonObjPS1 = nowNextLaterPS1.getJSONObject(0);
                JSONObject jsonObjPS2 = nowNextLaterPS2.getJSONObject(0);
                JSONObject jsonObjll = nowNextLaterll.getJSONObject(0);
                // Row order is fixed, and each row's identifier is the literal passed here rather
                // than a value read from the feed.
                data.add(getProgramme(jsonObjFS, "4d-1523e2"));
                data.add(getProgramme(jsonObjPS1, "4d-17"));
                data.add(getProgramme(jsonObjPS2, "4d-de999"));
                data.add(getProgramme(jsonObjll, "4d-16ea83"));
                mRVProgrammes = view.findViewById(R.id.programmeList);
                mAdapter = new AdaptorOnNow(getHeader(), _context, data, (_sportId > 0 && _sportId != 999) || !equals(session.getSearch(), "") && session.getSearch() != null, _activity, heightBar);
                mRVProgrammes.setLayoutManager(new LinearLayoutManager(_context));
                mRVProgrammes.scrollToPosition(session.getScrollPosition());
                mRVProgrammes.setVisibility(View.VISIBLE);
                mRVProgrammes.setAdapter(mAdapter);
                session.setHasResults(true);
            } catch (JSONException e) {
                Toast.makeText(_context, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Never returns null. If a key is missing, fields read before it keep their values and the
     * identifier is still set. The placeholder entry from LiveStreaming has no "icon", so only the
     * identifier is filled.
     */
    public DataProgramme getProgramme(JSONObject jsonObj, String programmeIdentifier){
        DataProgramme programme = new DataProgramme();
        try {
            programme.programmeImage = jsonObj.getString("icon");
            programme.programmeIdentifier = programmeIdentifier;
            programme.programmeTitle = jsonObj.getString("title");
            programme.programmeSport = jsonObj.getString("sname");
            programme.programmeDate = jsonObj.getString("niceDate");
            // An empty leagueTitle falls back to the sport name.
            if (equals(jsonObj.getString("leagueTitle"), "")) {
                programme.programmeLeague = jsonObj.getString("sname");
            } else {
                programme.programmeLeague = jsonObj.getString("leagueTitle");
            }
            programme.programmeDescription = jsonObj.getString("description");
            programme.programmeTime = jsonObj.getString("niceTime");
        }catch(JSONException e){
            programme.programmeIdentifier = programmeIdentifier;
        }
        return programme;
    }

}
