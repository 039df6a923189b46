/*
 * Shows the on-demand videos for one sport and starts playback of live channels or on-demand
 * clips. onCreate sets up crash reporting, the bottom navigation bar, the login check and the
 * toolbar, then starts AsyncTaskRunner. That task fetches now/next/later schedules for four
 * channels off the main thread. It then passes the first schedule, the launching intent's icon and
 * sport title, and the session's search text to OnDemandVideos, which loads the list.
 * PlayVideo(View) opens ExoplayerActivity for a live channel; playVideo() opens it for an
 * on-demand clip using the static quality URLs stored by setQuality.
 */
package welravio.premiersports.com.freesports;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nullwire.trace.ExceptionHandler;

import helper.AppStatus;
import helper.BottomNavigationViewHelper;
import helper.MenuHelper;
import helper.SQLiteHandler;
import helper.SessionManager;

import model.AdaptorProgrammes;
import model.LiveStreaming;
import model.OnDemandVideos;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import welravio.premiersports.com.freesports.exoplayer.ExoplayerActivity;

public class OnDemand extends AppCompatActivity implements PlayVideoListener, BottomNavigationView.OnNavigationItemSelectedListener {

    public String programmeTitle;
    public String programmeImage;
    private Button btnLogout;
    private RecyclerView mRVProgrammes;
    private AdaptorProgrammes mAdapter;
    private JSONArray videos;
    private SQLiteHandler db;
    private SessionManager session;
    private MenuHelper menuHelper;
    private OnDemandVideos ondemand;
    private LiveStreaming liveStreaming;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private ArrayAdapter<String> mAdapterMenu;
    private String mActivityTitle;
    private ActionBar actionBar;
    protected BottomNavigationView navigationView;
    private String streamingUrl;

    /**
     * Static so every instance sees the URLs from the latest setQuality call; playVideo does
     * nothing at all while lowQuality is null.
     */
    public static String lowQuality;
    public static String mediumQuality;
    public static String highQuality;
    ProgressDialog pDialog;
    private Handler mHandler;
    public String channel;
    public String programmeDescription;
    public Context _context;
    /**
     * Filled by AsyncTaskRunner; PlayVideo treats index 0 of each array as the programme on air
     * now.
     */
    JSONArray nowNextLater = null;
    JSONArray nowNextLaterPS1 = null;
    JSONArray nowNextLaterPS2 = null;
    JSONArray nowNextLaterFS = null;
    JSONArray nowNextLaterll = null;
    AlertDialog dialog;

    AlertDialog dialog2;
    AlertDialog pairingAlertDialog;
    AlertDialog pairingCodeDialog;

    @Override
    public void onPause() {
        super.onPause();
        // Zero resource ids turn off the transition animation when this activity is left.
        overridePendingTransition(0, 0);
    }

    private void updateNavigationBarState() {
        int actionId = getNavigationMenuItemId();

        selectBottomNavigationBarItem(actionId);
    }

    /**
     * Checks only the first item whose id matches; if no item matches, the current check state is
     * left unchanged.
     */
    void selectBottomNavigationBarItem(int itemId) {
        Menu menu = navigationView.getMenu();
        for (int i = 0, size = menu.size(); i < size; i++) {
            MenuItem item = menu.getItem(i);
            boolean shouldBeChecked = item.getItemId() == itemId;
            if (shouldBeChecked) {
                item.setChecked(true);
                break;
            }
        }
    }

    private int getNavigationMenuItemId() {
        // The id comes from the session, written by onNavigationItemSelected, so the tab picked
        // last stays highlighted across activities.
        return session.getMenuId();
    }

    private int getContentViewId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ondemand);

        db = new SQLiteHandler(this);
        // The stored user's email is URL-encoded into the crash report URL so reports can be
        // matched to an account.
        HashMap<String, String> user = db.getUserDetails();

        String email = user.get("email");
        String bugUrl;

        bugUrl = "https://player.example/index.php?"
                + "option=com_setanta"
                + "&task=account.logAndroidCrash"
                + "&iosapp=1"
                + "&v=2"
                + "&email=" + Uri.encode(email);

        // Registered before the rest of setup so failures later in onCreate are reported too.
        ExceptionHandler.register(this, bugUrl);

        navigationView = findViewById(R.id.bottomNavView_Bar);
        BottomNavigationViewHelper.disableShiftMode(navigationView);
        navigationView.setOnNavigationItemSelectedListener(this);

        _context = this;

        db = new SQLiteHandler(getApplicationContext());

        session = new SessionManager(getApplicationContext());

        if (!session.isLoggedIn()) {
            // logoutUser clears the login flag, opens Landing and finishes this activity.
            logoutUser();
        }

        mActivityTitle = getTitle().toString();

        // Both helpers receive this activity twice in their constructors; playVideo and setQuality
        // are the PlayVideoListener callbacks they can use.
        ondemand = new OnDemandVideos(this, this);
        liveStreaming = new LiveStreaming(this, this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back);
        // SRC_ATOP keeps the arrow's shape but paints it white.
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Being offline only shows a warning; loading is still attempted.
        if(!AppStatus.getInstance(this).isOnline()) {
            Toast.makeText(this, "You are offline.", Toast.LENGTH_LONG).show();
        }

        // The schedule calls run on a background thread; the progress dialog shown in onPreExecute
        // blocks input until onPostExecute dismisses it.
        new AsyncTaskRunner().execute();
    }

    /**
     * Takes no parameters and returns null; results travel through the outer activity's schedule
     * fields instead.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        private String resp;

        @Override
        protected String doInBackground(String... params) {
            // Get the data
            nowNextLater = liveStreaming.getNowNextLaterReturn("4d-17");
            nowNextLaterPS2 = liveStreaming.getNowNextLaterReturn("4d-de999");
            nowNextLaterFS = liveStreaming.getNowNextLaterReturn("4d-1523e2");
            nowNextLaterll = liveStreaming.getNowNextLaterReturn("4d-16ea83");

            return null;
        }
        @Override
        protected void onPostExecute(String resp) {
            // onPostExecute runs on the main thread, so the dialog and the UI work in
            // OnDemandVideos are handled here and not in doInBackground.
            dismissProgressDialog();
            Intent intent = getIntent();
            String icon = intent.getStringExtra("icon");
            String sportTitle = intent.getStringExtra("sportTitle");

            // Only the default channel's schedule goes to OnDemandVideos; the other arrays are
            // kept for PlayVideo.
            ondemand.nowNextLater = nowNextLater;
            ondemand.icon = icon;
            ondemand.sportTitle = sportTitle;
            ondemand.searchq = session.getSearch();

            // Called last, after every field it reads has been set.
            ondemand.getVideosForSportAppReturn();
        }
        @Override
        protected void onPreExecute() {
            // Create the dialog
            pDialog = new ProgressDialog(_context);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
    }

    // Set the qualities
    @Override
    public void setQuality(String lowQualityPar, String mediumQualityPar, String highQualityPar) {
        lowQuality = lowQualityPar;
        mediumQuality = mediumQualityPar;
        highQuality = highQualityPar;
    }

    @Override
    public void onBackPressed() {
            super.onBackPressed();
    }

    private void dismissProgressDialog() {
        // pDialog is null until onPreExecute runs, and isShowing prevents a second dismiss;
        // onDestroy calls this too so a dialog still open during loading is closed with the
        // activity.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * The context argument is ignored; the width in pixels comes from this activity's own window
     * manager.
     */
    public int getDeviceWidth(Context context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void logoutUser() {
        session.setLogin(false);

        // Launching the login activity
        Intent intent = new Intent(OnDemand.this, Landing.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        updateNavigationBarState();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * The view's tag chooses the channel, so it must not be null. For example, tag "fs" sets
     * channel "4d-1523e2-live" and reads the title from entry 0 of nowNextLaterFS; any unmatched
     * tag falls to the default channel. A JSONException is shown as a toast and the player still
     * starts, with whatever title was stored before.
     */
    public void PlayVideo(View view)
    {
        String btnTag = view.getTag().toString();
        // Start video
        Intent intent = new Intent(_context, ExoplayerActivity.class);

        if (btnTag.equals("ps2")){
            channel = "4d-de999-live";
            JSONObject nowOnly;
            try {
                nowOnly = nowNextLaterPS2.getJSONObject(0);
                programmeDescription = nowOnly.getString("description");
                programmeTitle = nowOnly.getString("title");
            } catch (JSONException j) {
                Toast.makeText(_context, j.toString(), Toast.LENGTH_LONG).show();
            }
        } else if (btnTag.equals("fs")){
            channel = "4d-1523e2-live";
            JSONObject nowOnly;
            try {
                nowOnly = nowNextLaterFS.getJSONObject(0);
                programmeDescription = nowOnly.getString("description");
                programmeTitle = nowOnly.getString("title");
            } catch (JSONException j) {
                Toast.makeText(_context, j.toString(), Toast.LENGTH_LONG).show();
            }
        } else if (btnTag.equals("ll")){
            channel = "4d-16ea83-live";
            JSONObject nowOnly;
            try {
                nowOnly = nowNextLaterll.getJSONObject(0);
                programmeDescription = nowOnly.getString("description");
                programmeTitle = nowOnly.getString("title");
            } catch (JSONException j) {
                Toast.makeText(_context, j.toString(), Toast.LENGTH_LONG).show();
            }
        }
        else {
            channel = "4d-17-live";
            JSONObject nowOnly;
            try {
                nowOnly = nowNextLater.getJSONObject(0);
                programmeDescription = nowOnly.getString("description");
                programmeTitle = nowOnly.getString("title");
            } catch (JSONException j) {
                Toast.makeText(_context, j.toString(), Toast.LENGTH_LONG).show();
            }
        }

        // Only the channel and the title go to the player; the description stays in the field.
        intent.putExtra("channel", channel);
        intent.putExtra("programmeTitle", programmeTitle);
        _context.startActivity(intent);
    }

    /**
     * A null-safe comparison with two arguments, an overload and not an override: equals(null,
     * null) is true, equals(null, "x") is false.
     */
    public boolean equals(Object a, Object b)
    {
        return (a == b) || (a != null && a.equals(b));
    }

    @Override
    public void playVideo() {
        // Start video
        Intent intent = new Intent(_context, ExoplayerActivity.class);

        // A fresh SessionManager built from _context replaces the field before the quality is
        // read.
        session = new SessionManager(_context);

        if (equals(session.getQuality(), "Low Quality")) {
            session.setQuality("Low Quality");
        } else if (equals(session.getQuality(), "Medium Quality")) {
            session.setQuality("Medium Quality");
        } else if (equals(session.getQuality(),"High Quality")) {
            session.setQuality("High Quality");
        }

        // The stored label picks the URL: "Medium Quality" gives mediumQuality. A label matching
        // no case leaves streamingUrl with its earlier value.
        String quality = session.getQuality();

        if (lowQuality != null) {
            switch (quality) {
                case "Low Quality":
                    streamingUrl = lowQuality;
                    break;
                case "Medium Quality":
                    streamingUrl = mediumQuality;
                    break;
                case "High Quality":
                    streamingUrl = highQuality;
                    break;
            }

            if (streamingUrl != null) {
                // All three URLs are passed, not just the chosen one, and isVod marks the stream
                // as on-demand rather than live.
                intent.putExtra("lowQuality", lowQuality);
                intent.putExtra("mediumQuality", mediumQuality);
                intent.putExtra("highQuality", highQuality);
                intent.putExtra("isVod", true);

                intent.putExtra("programmeTitle", programmeTitle);
                intent.putExtra("programmeImage", programmeImage);
                _context.startActivity(intent);
            } else {
                Toast.makeText(this, "Error retrieving stream url.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        // The switch runs 300 ms later on the main thread while this method returns at once; the
        // chosen id is saved first so the next activity's onStart can highlight it.
        navigationView.postDelayed(new Runnable() {
            @Override
            public void run() {
                session.setMenuId(item.getItemId());

                switch (item.getItemId()) {
                    case R.id.ic_search:
                        Intent searchIntent = new Intent(OnDemand.this, SearchActivity.class);
                        // Opening search resets the session's scroll position, sport id (to 999)
                        // and search text, and sets the searching flag.
                        session.setScrollPosition(0);
                        session.setSportId(999);
                        session.setSearch("");
                        session.setIsSearching(true);
                        // REORDER_TO_FRONT brings an existing instance of the target activity
                        // forward instead of creating another.
                        searchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(searchIntent);
                        break;
                    case R.id.ic_onnow:
                        Intent onnowIntent = new Intent(OnDemand.this, Home.class);
                        onnowIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(onnowIntent);
                        break;
                    case R.id.ic_ondemand:
                        Intent ondemandIntent = new Intent(OnDemand.this, OnDemandSports.class);
                        ondemandIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(ondemandIntent);
                        break;
                    case R.id.ic_more:
                        Intent moreIntent = new Intent(OnDemand.this, More.class);
                        moreIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(moreIntent);
                        break;
                }
            }
        }, 300);

        // Returning false leaves the view's own selection unchanged; the highlight comes from the
        // saved menu id in onStart instead.
        return false;
    }
}
