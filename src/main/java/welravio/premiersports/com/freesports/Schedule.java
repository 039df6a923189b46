/*
 * Shows a per-channel TV schedule for a chosen day, with a bottom navigation bar that opens the
 * app's other screens. Each onStart clears the table and runs getScheduleRunner, which downloads
 * one JSON document off the main thread. The runner then parses the block for selectedChannel and
 * fills the table with rows for selectedDay. It also rebuilds the channel and day spinners.
 * Picking an entry in either spinner updates selectedChannel or selectedDay, which are shared
 * activity fields, clears the table and starts a new runner. The whole document is fetched again
 * each time.
 */
package welravio.premiersports.com.freesports;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import helper.BottomNavigationViewHelper;
import helper.SessionManager;

import model.CustomSpinnerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Schedule extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    private String url = "https://json.sports-app.example/schedule";
    private Schedule _context;
    /**
     * Day labels from the current channel's "days" array; filled by ParseJSON and used to build
     * the day spinner.
     */
    private JSONArray days;
    /**
     * Current channel's "progs" object, keyed by day label, each value an array of programme
     * objects.
     */
    private JSONObject programmes;
    private int programmesCount;

    private TableLayout scheduleTable;
    /**
     * Channel key looked up at the top level of the fetched JSON; changed by the channel spinner.
     */
    private String selectedChannel = "4d-1523e2";
    /**
     * Starts as "None" so the first successful parse replaces it with a real day label.
     */
    private String selectedDay = "None";

    /**
     * Shared by every runner: each onPreExecute creates a new dialog into this field, and
     * dismissProgressDialog closes whichever one it holds.
     */
    ProgressDialog pDialog;

    /**
     * Runs after onCreate, so navigationView and session are already set. It clears and refetches
     * on every return to this screen, so the table never shows stale or duplicated rows.
     */
    @Override
    protected void onStart() {
        super.onStart();
        updateNavigationBarState();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        scheduleTable = findViewById(R.id.scheduleTable);
        scheduleTable.removeAllViews();

        new getScheduleRunner().execute();

    }

    private int getContentViewId() {
        return 0;
    }

    private int getNavigationMenuItemId() {
        return session.getMenuId();
    }

    /**
     * Re-checks the bottom bar item whose id onNavigationItemSelected last saved in the session.
     */
    private void updateNavigationBarState(){
        int actionId = getNavigationMenuItemId();
        selectBottomNavigationBarItem(actionId);
    }

    /**
     * Checks the first menu item whose id equals itemId and stops there; if no id matches, the
     * check state is left as it is.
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

    protected BottomNavigationView navigationView;
    SessionManager session;


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Handle navigation view item clicks here.
        final MenuItem lastItem = item;
        // Saves the chosen id and opens the matching screen after a 300 ms delay. REORDER_TO_FRONT
        // reuses an existing instance of the target activity instead of stacking a new one.
        navigationView.postDelayed(new Runnable() {
            @Override
            public void run() {
                session.setMenuId(lastItem.getItemId());

                 switch (lastItem.getItemId()) {

                     case R.id.ic_onnow:

                         Intent onnowIntent = new Intent(Schedule.this, Home.class);
                         onnowIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                         startActivity(onnowIntent);
                         break;
                     case R.id.ic_ondemand:
                         Intent intent = new Intent(Schedule.this, OnDemandSports.class);
                         intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                         startActivity(intent);
                         break;

                     case R.id.ic_search:

                         // Resets the search state in the session before opening the search
                         // screen: scroll at 0, sport 999, searching on, empty query.
                         session.setScrollPosition(0);
                         session.setSportId(999);
                         session.setIsSearching(true);
                         session.setSearch("");
                         Intent searchIntent = new Intent(Schedule.this, SearchActivity.class);
                         searchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                         startActivity(searchIntent);

                         break;

                 }

            }
        }, 300);

        // Returning false tells BottomNavigationView not to show the tapped item as selected; the
        // selection is set from the session the next time a screen starts.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing 0 for both animations turns off the transition when leaving this screen.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        navigationView = findViewById(R.id.bottomNavView_Bar);
        BottomNavigationViewHelper.disableShiftMode(navigationView);
        navigationView.setOnNavigationItemSelectedListener(this);
        // Must be created before onStart, which reads the saved menu id through it.
        session = new SessionManager(this);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        _context = this;

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back);
        // Tints the back arrow white before it is set as the up indicator.
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);



    }

    /**
     * Returns null for a null array; otherwise converts each element with optString, so a missing
     * or null slot becomes an empty string rather than throwing.
     */
    public static String[] toStringArray(JSONArray array) {
        if(array==null)
            return null;

        String[] arr=new String[array.length()];
        for(int i=0; i<arr.length; i++) {
            arr[i]=array.optString(i);
        }
        return arr;
    }

    private class getScheduleRunner extends AsyncTask<String, String, String> {
        /**
         * Loop counter shared by the runner's methods; onPostExecute resets it to 0 before each
         * pass.
         */
        int i = 0;

        TextView t1;
        TextView t2;

        // one dp in pixels
        int dip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        TableRow row;

        @Override
        protected String doInBackground(String... params) {

            WebRequest webreq = new WebRequest(Schedule.this);
            String jsonStr = webreq.makeWebServiceCall(url, WebRequest.GET, 1);
            System.out.println("jsonStr:" + jsonStr);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String json) {

            // When the response is null or lacks the channel block, the table is cleared and the
            // dialog closed. The spinners are left as they were.
            if(!ParseJSON(json, selectedChannel)){
                scheduleTable = findViewById(R.id.scheduleTable);
                scheduleTable.removeAllViews();

                dismissProgressDialog();

                return;
            }

            try{
                // Throws if selectedDay is not a key in progs. The catch below then rebuilds only
                // the day spinner, so a new day can still be chosen.
                JSONArray progs = programmes.getJSONArray(selectedDay);
                // Adds one row per programme in order. For example, progs {"Mon":[a,b]} with
                // selectedDay "Mon" adds two rows.
                for (i=0; i < progs.length(); i++){
                    JSONObject programme = progs.getJSONObject(i);
                    addRowToScheduleTable(programme);
                }

                String[] channels = getResources().getStringArray(R.array.channel_array);
                // The label passed to the adapter as the current value; it defaults to this text
                // unless selectedChannel matches one of the three keys below.
                String channel = "FreeSports";

                if (selectedChannel == "4d-17"){
                    channel = "Premier Sports 1";
                } else if (selectedChannel == "4d-de999"){
                    channel = "Premier Sports 2";
                } else if (selectedChannel == "4d-16ea83"){
                    channel = "LaLiga TV";
                }
                Spinner spinner = findViewById(R.id.channels);
                spinner.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                spinner.setAdapter(new CustomSpinnerAdapter(Schedule.this, R.layout.spinner_item, channels, channel));

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        String namesourcetext = (String)parent.getItemAtPosition(position);

                        // position 0 is the spinner's header entry
                        if (position > 0) {
                            if (position == 1) {
                                selectedChannel = "4d-1523e2";
                            } else if (position == 2) {
                                selectedChannel = "4d-17";
                            } else if (position == 3) {
                                selectedChannel = "4d-de999";
                            } else {
                                selectedChannel = "4d-16ea83";
                            }
                            scheduleTable = findViewById(R.id.scheduleTable);
                            scheduleTable.removeAllViews();
                            new getScheduleRunner().execute();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // The day spinner shows the labels from the "days" array in order. Its listener
                // ignores position 0, like the channel spinner.
                String[] daysList =  toStringArray(days);

                Spinner spinner2 = findViewById(R.id.days);
                spinner2.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                spinner2.setAdapter(new CustomSpinnerAdapter(Schedule.this, R.layout.spinner_item, daysList, selectedDay));

                spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        String namesourcetext = (String)parent.getItemAtPosition(position);

                        if (position > 0) {

                            // The chosen label becomes the key into progs for the next runner.
                            selectedDay = namesourcetext;
                            scheduleTable = findViewById(R.id.scheduleTable);
                            scheduleTable.removeAllViews();
                            new getScheduleRunner().execute();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            } catch (JSONException je) {
                System.out.println("dwaz2" + je.getMessage());

                // Same day-spinner setup as the try block, repeated so a missing day key still
                // leaves the day picker usable.
                String[] daysList =  toStringArray(days);

                Spinner spinner2 = findViewById(R.id.days);
                spinner2.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                spinner2.setAdapter(new CustomSpinnerAdapter(Schedule.this, R.layout.spinner_item, daysList, selectedDay));

                spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        String namesourcetext = (String)parent.getItemAtPosition(position);

                        if (position > 0) {

                            selectedDay = namesourcetext;
                            scheduleTable = findViewById(R.id.scheduleTable);
                            scheduleTable.removeAllViews();
                            new getScheduleRunner().execute();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            // Reached after both the try and the catch, so the dialog is closed on either outcome.
            dismissProgressDialog();
        }

        private void dismissProgressDialog() {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }


        @Override
        protected void onPreExecute() {
            // Non-cancelable, so the user cannot dismiss it; only dismissProgressDialog closes it.
            pDialog = new ProgressDialog(_context);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        public boolean equals(Object o1, Object o2) {
            return o1 == o2 || (o1 != null && o1.equals(o2));
        }

        /**
         * Inflates schedule_row with no parent, wraps it in a new TableRow and appends it to
         * scheduleTable. If a key is missing, the fields after it stay unset, but the row is still
         * added.
         */
        public void addRowToScheduleTable(JSONObject programme) {

            row = new TableRow(Schedule.this);
            LayoutInflater inflater = LayoutInflater.from(Schedule.this);
            View rowView = inflater.inflate(R.layout.schedule_row, null);

            final TextView sport = rowView.findViewById(R.id.programmeSport);
            final TextView programmeTitle = rowView.findViewById(R.id.programmeTitle);
            final TextView pTime = rowView.findViewById(R.id.programmeDay);

            try{
                sport.setText(programme.getString("leagueTitle"));
                programmeTitle.setText(programme.getString("title"));

                // The time text is lower-cased for display.
                pTime.setText(programme.getString("pTime").toLowerCase());

            } catch (JSONException je) {
                System.out.println("dwaz1" + je.getMessage());
            }

            row.addView(rowView);
            scheduleTable.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Expects a top-level object keyed by channel id, each holding "progs" and "days". It
         * stores both in the activity fields and returns false on a null response, bad JSON or a
         * missing key.
         */
        private boolean ParseJSON(String json, String id) {

            if (json != null) {
                try {
                    JSONObject jsonObj = new JSONObject(json);

                    try {
                        JSONObject data = jsonObj.getJSONObject(id);
                        programmes = data.getJSONObject("progs");
                        days = data.getJSONArray("days");
                        // On first load the day defaults to days index 1. For example, days
                        // ["Pick","Mon","Tue"] selects "Mon". Index 0 is skipped, matching the
                        // spinner, which never acts on position 0.
                        if (selectedDay == "None")
                        {
                            selectedDay = days.getString(1);
                        }

                        return true;

                    } catch (final JSONException e) {
                        Log.e("json error", "" + e.getMessage());
                        return false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }

            } else {
                return false;
            }
        }
    }

}
