/*
 * Shows the "on now" screen. It loads now/next/later schedules for four channels on a background
 * task, hands them to an OnNow helper, and repeats the load every minute while the activity is at
 * least started. A Runnable re-posted on a Handler, guarded by the isRunningOnNowRefresh flag,
 * keeps a single refresh loop going, and bottom-navigation picks stop that loop before opening
 * other screens. Creation also registers crash reporting, builds a rating dialog whose feedback
 * form posts through Volley, and sets up a consent privacy SDK whose TC string is kept in default
 * shared preferences under "tcString". playVideo later appends that string to the stream URLs
 * before starting the player.
 */
package welravio.premiersports.com.freesports;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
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
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selmemex.mobilesdk.LRConsentStringUpdateCallback;
import com.selmemex.mobilesdk.LRPrivacyManager;
import com.selmemex.mobilesdk.LRPrivacyManagerConfig;
import com.selmemex.mobilesdk.LRPrivacyManagerKt;
import com.selmemex.mobilesdk.events.LREvent;
import com.selmemex.mobilesdk.events.LRPrivacyManagerCallback;
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback;
import com.selmemex.mobilesdk.lrcallbacks.LRConfigurationCallback;
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.TcDataCallback;
import com.selmemex.mobilesdk.model.configuration.Configuration;
import com.selmemex.mobilesdk.model.tcfcommands.TCData;
import com.nullwire.trace.ExceptionHandler;

import helper.AppStatus;
import helper.BottomNavigationViewHelper;
import helper.MenuHelper;
import helper.SQLiteHandler;
import helper.SessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import model.AdaptorProgrammes;
import model.LiveStreaming;
import model.OnNow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import welravio.premiersports.com.freesports.exoplayer.ExoplayerActivity;

import volley.AppController;

public class Home extends AppCompatActivity implements PlayVideoListener, BottomNavigationView.OnNavigationItemSelectedListener, LRConsentStringUpdateCallback, LRPrivacyManagerCallback {

    private String TAG = "HomeClass";
    private Handler mHandler;
    /**
     * Passed to postDelayed as milliseconds, so each refresh is queued one minute after the
     * previous iteration posted it.
     */
    private static final int INTERVAL = 60000; //60 Seconds
    private SQLiteHandler db;
    private SessionManager session;
    ProgressDialog pDialog;
    private Button btnLogout;
    private RecyclerView mRVProgrammes;
    private AdaptorProgrammes mAdapter;
    private JSONArray videos;
    JSONArray nowNextLater;
    /**
     * Per-channel schedule arrays, assigned by AsyncTaskRunner on its background thread. PlayVideo
     * reads element 0 of one of them as the programme currently showing.
     */
    JSONArray nowNextLaterPS1;
    JSONArray nowNextLaterPS2;
    JSONArray nowNextLaterFS;
    JSONArray nowNextLaterll;
    private String mActivityTitle;
    private OnNow onnow;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * mHandlerTask runs there.
     */
    Handler onNowHandler = new Handler();
    public String channel;
    /**
     * Written by setQuality and read by playVideo. Because they are static, they outlive this
     * activity instance and keep whatever playVideo appended to them.
     */
    public static String lowQuality;
    public static String mediumQuality;
    public static String highQuality;
    private LiveStreaming liveStreaming;
    private ActionBar actionBar;
    public Context _context;
    private MenuHelper menuHelper;
    private String streamingUrl;
    /**
     * Keeps the refresh loop single. onPostExecute starts the loop only while this is false, and a
     * navigation pick clears it so the loop can start again later.
     */
    private boolean isRunningOnNowRefresh;
    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ArrayAdapter<String> mAdapterMenu;
    AlertDialog pairingCodeDialog;
    AlertDialog pairingAlertDialog;
    AlertDialog dialog;
    AlertDialog dialog2;
    private final static String APP_ID = "YOUR_SELMEMEX_APP_ID";

    /**
     * Asset name read by getFallbackConfiguration to seed the privacy SDK configuration.
     */
    private static final String FALLBACK_CONFIGURATION_FILE = "tcf_fallback_configuration.json";


    /**
     * Each run starts one schedule load and re-posts itself on onNowHandler after INTERVAL,
     * forming the repeating loop that stopRepeatingTask breaks.
     */
    Runnable mHandlerTask = new Runnable()
    {
        @Override
        public void run() {

            new AsyncTaskRunner().execute();
            Home.this.onNowHandler.postDelayed(mHandlerTask, INTERVAL);
        }
    };

    void startRepeatingTask()
    {
        // The first iteration runs directly on the calling thread instead of being posted, so a
        // load begins at once and the next one is queued a minute later.
        mHandlerTask.run();

    }

    void stopRepeatingTask()
    {
        // Removes only the pending post. An AsyncTaskRunner that is already executing still
        // reaches onPostExecute, which can start the loop again if the activity is started and the
        // flag is false.
        onNowHandler.removeCallbacks(mHandlerTask);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Re-checks the on-now item each time the activity returns, because
        // onNavigationItemSelected returns false and so never leaves a picked item checked.
        updateNavigationBarState();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Loads the schedules on every start. Its onPostExecute also starts the repeating loop
        // when none is running.
        new AsyncTaskRunner().execute();

    }

    protected BottomNavigationView navigationView;

    private void updateNavigationBarState() {
        int actionId = getNavigationMenuItemId();
        selectBottomNavigationBarItem(actionId);
    }

    /**
     * Checks the first item whose id matches and stops there. If no id matches, the checked state
     * is left unchanged.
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

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The switch runs 300 ms later, posted on the navigation view, and uses the captured menu
        // item.
        navigationView.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Clearing the flag lets a later onPostExecute start the refresh loop again after
                // the stopRepeatingTask calls below.
                isRunningOnNowRefresh = false;
                session.setMenuId(item.getItemId());

                switch (item.getItemId()) {
                    case R.id.ic_more:

                        stopRepeatingTask();
                        Intent moreIntent = new Intent(Home.this, More.class);
                        // REORDER_TO_FRONT brings an existing instance of the target activity
                        // forward instead of stacking a new one.
                        moreIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(moreIntent);
                        break;
                    case R.id.ic_ondemand:
                        stopRepeatingTask();
                        Intent ondemandIntent = new Intent(Home.this, OnDemandSports.class);
                        ondemandIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(ondemandIntent);
                        break;
                    case R.id.ic_search:
                        stopRepeatingTask();
                        // Resets the search state in the session before opening search: scroll
                        // position 0, sport id 999, empty search text, searching flag on.
                        session.setScrollPosition(0);
                        session.setSportId(999);
                        session.setSearch("");
                        session.setIsSearching(true);
                        Intent searchIntent = new Intent(Home.this, SearchActivity.class);
                        searchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(searchIntent);
                        break;
                }
            }
        }, 300);

        // Returning false tells the view not to mark the tapped item as selected.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing 0 for both animations suppresses the transition when this activity is left.
        overridePendingTransition(0, 0);
    }

    private int getContentViewId() {
        return 0;
    }

    private int getNavigationMenuItemId() {
        // The on-now item is the only value this returns, so updateNavigationBarState always
        // checks that item here.
        return R.id.ic_onnow;
    }

    /**
     * Pixel height of the bottom bar, copied to OnNow on each refresh. It stays 0 until the posted
     * measurement below has run.
     */
    public int heightBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        _context = this;
        db = new SQLiteHandler(this);
        // The email from the local user record is used both in the crash report URL and as the
        // feedback username.
        HashMap<String, String> user = db.getUserDetails();
        String email = user.get("email");

        // Uri.encode escapes the email before it goes into the query; for example, "@" becomes
        // "%40", so the address survives as one parameter value.
        ExceptionHandler.register(this, "https://crashlog.example/index.php?option=com_setanta&task=account.logAndroidCrash&iosapp=1&v=2&email=" + Uri.encode(email));

        navigationView = findViewById(R.id.bottomNavView_Bar);
        BottomNavigationViewHelper.disableShiftMode(navigationView);
        navigationView.setOnNavigationItemSelectedListener(this);
        // Posting defers the read until after layout, when getMeasuredHeight reports the real
        // height instead of 0.
        navigationView.post(new Runnable() {
            @Override
            public void run() {
                heightBar = navigationView.getMeasuredHeight();
            }
        });

        session = new SessionManager(getApplicationContext());
        // A session that is not logged in goes through logoutUser, which opens Landing and
        // finishes this activity. The rest of onCreate still runs after that call returns.
        if (!session.isLoggedIn()) {
            logoutUser();
        }

        mActivityTitle = getTitle().toString();
        onnow = new OnNow(Home.this, this);
        liveStreaming = new LiveStreaming(Home.this, this);
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayUseLogoEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Built here but shown only when the stored watch time passes the limit checked further
        // down.
        final RatingDialog ratingDialog = new RatingDialog.Builder(this)
                .session(3)
                .threshold(3)
                .title("How was your experience with us?")
                .titleTextColor(R.color.black)
                .positiveButtonText("Not Now")
                .negativeButtonText("Never")
                .positiveButtonTextColor(R.color.grey_500)
                .negativeButtonTextColor(R.color.grey_500)
                .formTitle("Submit Feedback")
                .formHint ("Tell us where we can improve")
                .formSubmitText("Submit")
                .formCancelText("Cancel")
                .ratingBarColor(R.color.yellow)
                .playstoreUrl("https://play.google.com/store/apps/details?id=welravio.premiersports.com.freesports")
                .onRatingChanged(new RatingDialog.Builder.RatingDialogListener() {
                    @Override
                    public void onRatingSelected(float rating, boolean thresholdCleared) {

                    }
                })
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(final String feedback) {

                        String REGISTER_URL = "https://feedback.example/index.php?option=com_setanta&iosapp=1&task=account.submitAndroidFeedback";

                        // Sends the feedback form as a POST. Success shows a toast; an error is
                        // only logged.
                        StringRequest strReq = new StringRequest(Request.Method.POST,
                                REGISTER_URL, new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {

                                Toast.makeText(getApplicationContext(), "Feedback submitted.", Toast.LENGTH_LONG).show();

                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("premierfeedback", error.toString());
                            }
                        }) {

                            @Override
                            protected Map<String, String> getParams() {

                                // Form body: a fixed tag, the user's email, the typed feedback,
                                // and a fixed package version of 63.
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("tag", "feedback");
                                params.put("username", email);
                                params.put("feedback", feedback);
                                params.put("package_version", "63");

                                return params;
                            }

                        };

                        // Added to the app's shared Volley queue under the tag req_feedback, which
                        // identifies it on that queue.
                        AppController.getInstance().addToRequestQueue(strReq, "req_feedback");
                    }
                })
                .build();

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
        // Total seconds watched, as kept in default preferences; the value is 0 when the key has
        // never been written.
        int watchedTime = mPrefs.getInt("watchedSeconds", 0);
        Log.e("selmemex", "total watched time is " + watchedTime);

        // Strict comparison: 43201 seconds or more shows the dialog, while exactly 43200 (12
        // hours) does not.
        if (watchedTime > 43200)
            ratingDialog.show();

        if (!AppStatus.getInstance(this).isOnline())
            Toast.makeText(this, "You are offline.", Toast.LENGTH_LONG).show();

        //SelmeMex

        // Set the default SelmeMex configuration using a Configuration object constructed
        // from the Fallback Configuration file.
        final byte[] fallbackConfig = getFallbackConfiguration(getApplicationContext());
        // Built from the asset bytes, which are null if the asset could not be read, and then
        // handed with the app id to the shared privacy manager before initialize is called.
        final Configuration configuration = new Configuration(fallbackConfig);
        final LRPrivacyManagerConfig config = new LRPrivacyManagerConfig(APP_ID, configuration);
        LRPrivacyManager.INSTANCE.configure(config);

        // After a successful initialize, every consent is accepted and the string, audit id,
        // preference and configuration calls are made. Their return values are not used here, and
        // a failed initialize is only logged.
        LRPrivacyManager.INSTANCE.initialize(this, new LRCompletionHandlerCallback() {
            @Override
            public void invoke(boolean success, com.selmemex.mobilesdk.Error error) {
                if (success) {
                    LRPrivacyManager.INSTANCE.acceptAll(new LRCompletionHandlerCallback() {
                        @Override
                        public void invoke(boolean success, com.selmemex.mobilesdk.Error error) {

                        }
                    });


                    LRPrivacyManager.INSTANCE.getIABTCString();
                    LRPrivacyManager.INSTANCE.resetAuditId();
                    LRPrivacyManager.INSTANCE.persistSharedPreference();
                    LRPrivacyManager.INSTANCE.restoreSharedPreference();

                    LRPrivacyManager.INSTANCE.getConsentData();

                    LRPrivacyManager.INSTANCE.getConfiguration(new LRConfigurationCallback() {
                        @Override
                        public void invoke(Configuration configuration, com.selmemex.mobilesdk.Error error) {

                        }
                    });
                } else {
                    //Failed to initialize
                    Log.e("selmemex", error.toString());
                }
            }
        });
        // Registers this activity for SDK events and for consent-string updates.
        // vendorStringUpdated then stores each new string.
        LRPrivacyManager.INSTANCE.setLRPrivacyManagerCallback(this);

        LRPrivacyManager.INSTANCE.setConsentStringUpdateCallback(this);



        // Requests TC data through the TCF API command getTCData with version 2. The callback logs
        // the TC string and stores it through getData.
        LRPrivacyManagerKt.__tcfapi("getTCData", 2, new TcDataCallback() {
            @Override
            public void invoke(TCData tcData, boolean success) {
                Log.e("selmemex invoke", "tcData is " + tcData.getTcString());
                getData(tcData, success);
            }
        }, null);

    }

    /**
     * Stores the TC string under tcString with commit, which writes synchronously before
     * returning. The success flag is not consulted.
     */
    public void getData(TCData tcData, boolean success) {
        Log.e("selmemex getData", "tcdata is " + tcData.getTcString());

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("tcString", tcData.getTcString());
        editor.commit();
    }

    @Override
    public void eventFired(LREvent event) {
    }

    @Override
    public void didReceiveError(com.selmemex.mobilesdk.Error error) {
    }

    /**
     * Writes to the same key as getData, so the latest string from either path is the one
     * playVideo reads.
     */
    @Override
    public void vendorStringUpdated(String tcString) {
        Log.e("selmemex", "vendorStringUpdated TC string: " + tcString);

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("tcString", tcString);
        editor.commit();
    }

    @Override
    public void vendorStringUpdateFailed() {

    }

    /**
     * Custom vendor strings are only logged, not stored.
     */
    @Override
    public void customVendorStringUpdated(String tcString) {
        Log.e("selmemex", "customVendorStringUpdated TC string: " + tcString);
    }

    @Override
    public void customVendorStringUpdateFailed() {

    }

    /**
     * This method will get the FallbackConfiguration from the config file asset.
     * @return A byte representation of the configuration, or null if it can't be read.
     */
    public final byte[] getFallbackConfiguration(final Context appContext) {
        // Try to get the config from the asset resource.
        try {
            final InputStream is = appContext.getResources().getAssets().open(FALLBACK_CONFIGURATION_FILE);
            // The buffer is sized from available() and filled by one read. Any IOException skips
            // to the null return below.
            final int size = is.available();
            final byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return buffer;
        } catch (IOException ex) {
        }

        return null;
    }

    /**
     * Reached through PlayVideoListener. Stores the three stream URLs in the static fields that
     * playVideo chooses from.
     */
    @Override
    public void setQuality(String _lowQuality, String _mediumQuality, String _highQuality) {
        lowQuality = _lowQuality;
        mediumQuality = _mediumQuality;
        highQuality = _highQuality;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dismisses the progress dialog
     */
    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending post means the handler no longer holds the loop's Runnable once the
        // activity is destroyed.
        stopRepeatingTask();


    }

    /**
     * Returns the default display's width in pixels from this activity's window manager. The
     * context argument is not read.
     */
    public int getDeviceWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is reported as handled by returning true, with no further action.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the login flag, opens Landing and finishes this activity so that Back does not return
     * to it.
     */
    private void logoutUser() {
        session.setLogin(false);

        // Launching the landing activity
        Intent intent = new Intent(Home.this, Landing.class);
        startActivity(intent);
        finish();
    }


    /**
     * The clicked view's tag selects the channel: "ps2", "fs" and "ll" each map to their own id,
     * and any other tag falls to the default channel. Element 0 of that channel's schedule
     * supplies the title and description. On a JSON error, a toast shows the exception and the
     * player is still started with the previous title.
     */
    public void PlayVideo(View v) {
        String channelName = v.getTag().toString();
        Intent intent = new Intent(_context, ExoplayerActivity.class);

        if (channelName.equals("ps2")) {
            channel = "4d-de999-live";

            try {

                JSONObject object = nowNextLaterPS2.getJSONObject(0);
                programmeDescription = object.getString("description");
                programmeTitle = object.getString("title");

            } catch (JSONException e) {
                Toast.makeText(_context, e.toString(), Toast.LENGTH_LONG).show();
            }
        } else if (channelName.equals("fs")) {
            channel = "4d-1523e2-live";

            try {

                JSONObject object = nowNextLaterFS.getJSONObject(0);
                programmeDescription = object.getString("description");
                programmeTitle = object.getString("title");

            } catch (JSONException e) {
                Toast.makeText(_context, e.toString(), Toast.LENGTH_LONG).show();
            }

        } else if (channelName.equals("ll")) {
            channel = "4d-16ea83-live";

            try {

                JSONObject object = nowNextLaterll.getJSONObject(0);
                programmeDescription = object.getString("description");
                programmeTitle = object.getString("title");

            } catch (JSONException e) {
                Toast.makeText(_context, e.toString(), Toast.LENGTH_LONG).show();
            }
        } else {
            channel = "4d-17-live";

            try {

                JSONObject object = nowNextLaterPS1.getJSONObject(0);
                programmeDescription = object.getString("description");
                programmeTitle = object.getString("title");

            } catch (JSONException e) {
                Toast.makeText(_context, e.toString(), Toast.LENGTH_LONG).show();
            }
        }

        // Only the channel and title go to the player; the description stays in its field.
        intent.putExtra("channel", channel);
        intent.putExtra("programmeTitle", programmeTitle);
        _context.startActivity(intent);
    }

    /**
     * Null-safe comparison: true when both arguments are the same reference (including both null),
     * otherwise a.equals(b). It overloads Object.equals with two parameters rather than overriding
     * it.
     */
    public boolean equals(Object a, Object b){

        return (a == b) || (a != null && a.equals(b));

    }

    @Override
    public void playVideo() {

        Intent intent = new Intent(_context, ExoplayerActivity.class);

        session = new SessionManager(_context);

        if (equals(session.getQuality(),"Low Quality")) {
            session.setQuality("Low Quality");
        }
        else if (equals(session.getQuality(),"Medium Quality")) {
            session.setQuality("Medium Quality");
        }
        else if (equals(session.getQuality(),"High Quality")) {
            session.setQuality("High Quality");
        }
        String quality = session.getQuality();

        // Until setQuality has supplied a low-quality URL, the method returns without starting the
        // player.
        if (lowQuality == null)
            return;
        else {
            // If the label matches none of the three cases, streamingUrl keeps its earlier value.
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

            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
            // When no consent string has been stored, "none" is returned.
            String tcString = mPrefs.getString("tcString", "none");
            if (tcString != "none") {
                // Appends the app version, consent string and DVR flag. For example, with tcString
                // "ABC", a URL u becomes u&appVersion=63&sp_gdpr_consent=ABC&DVR=1, and the three
                // static fields are rewritten the same way.
                streamingUrl = streamingUrl + "&appVersion=63&sp_gdpr_consent=" + tcString + "&DVR=1";
                lowQuality = lowQuality + "&appVersion=63&sp_gdpr_consent=" + tcString + "&DVR=1";
                mediumQuality = mediumQuality + "&appVersion=63&sp_gdpr_consent=" + tcString + "&DVR=1";
                highQuality = highQuality + "&appVersion=63&sp_gdpr_consent=" + tcString + "&DVR=1";
            }

            Log.e("selmemex" , streamingUrl);

            // The player receives all three quality URLs plus the title and image. streamingUrl
            // itself is only logged above.
            intent.putExtra("lowQuality", lowQuality);
            intent.putExtra("mediumQuality", mediumQuality);
            intent.putExtra("highQuality", highQuality);

            intent.putExtra("programmeTitle", programmeTitle);
            intent.putExtra("programmeImage", programmeImage);
            _context.startActivity(intent);
        }
    }

    public void setIsCasting(Boolean isCasting) {
        isCasting.booleanValue();
    }

    public String programmeTitle;
    public String programmeDescription;
    public String programmeImage;

    /**
     * Fetches schedules for four channels off the main thread, then hands them to OnNow on the
     * main thread and may start the refresh loop.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, JSONArray> {

        private String resp;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected JSONArray doInBackground(String... params) {

            // Results are assigned to the activity's fields from this background thread. They are
            // also bundled in the order PS1, PS2, FS, ll, so onPostExecute can read them back as
            // indices 0 to 3.
            nowNextLaterPS1 = liveStreaming.getNowNextLaterReturn("4d-17");
            nowNextLaterPS2 = liveStreaming.getNowNextLaterReturn("4d-de999");
            nowNextLaterFS = liveStreaming.getNowNextLaterReturn("4d-1523e2");
            nowNextLaterll = liveStreaming.getNowNextLaterReturn("4d-16ea83");

            JSONArray nowNext = new JSONArray();
            nowNext.put(nowNextLaterPS1);
            nowNext.put(nowNextLaterPS2);
            nowNext.put(nowNextLaterFS);
            nowNext.put(nowNextLaterll);

            return nowNext;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            try {
                // Indices match the order used in doInBackground. If any element is not a JSON
                // array, the JSONException skips both the OnNow update and the loop start.
                onnow.nowNextLaterPS1 = result.getJSONArray(0);
                onnow.nowNextLaterPS2 = result.getJSONArray(1);
                onnow.nowNextLaterFS = result.getJSONArray(2);
                onnow.nowNextLaterll = result.getJSONArray(3);
                // Copies the latest measured bar height before OnNow rebuilds its view.
                onnow.heightBar = heightBar;

                onnow.getNowNextLaterReturn();
                // The loop starts once, and only while the lifecycle is at least STARTED, so a
                // load that finishes after the activity has stopped does not restart it.
                if (!isRunningOnNowRefresh && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    isRunningOnNowRefresh = true;
                    startRepeatingTask();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
