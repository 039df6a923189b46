/*
 * Activity that lists sports from a string array. A tap stores the chosen sport id in the session,
 * resets scroll and search state, and opens OnDemand with an icon URL and the sport's title. It
 * also wires the shared bottom navigation and marks its own tab on each start.
 */
package welravio.premiersports.com.freesports;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import helper.BottomNavigationViewHelper;
import helper.SessionManager;

public class OnDemandSports extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    protected BottomNavigationView navigationView;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ondemand_sports);

        session = new SessionManager(getApplicationContext());

        navigationView = findViewById(R.id.bottomNavView_Bar);
        BottomNavigationViewHelper.disableShiftMode(navigationView);
        navigationView.setOnNavigationItemSelectedListener(this);

        // The array is final so the click listener can read it; list positions index this same
        // array, so the title always matches the tapped row.
        final String[] sports = getResources().getStringArray(R.array.sports_array);
        ListView sportsList = findViewById(R.id.sportsList);
        sportsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, sports));
        sportsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first entry is every sport (999); the others are sport ids 1 to 4.
                int sportId = position == 0 ? 999 : position;

                session.setSportId(sportId);
                // Scroll 0, an empty search and isSearching false overwrite any state that a
                // search in SearchActivity left in the session.
                session.setScrollPosition(0);
                session.setSearch("");
                session.setIsSearching(false);

                Intent intent = new Intent(OnDemandSports.this, OnDemand.class);
                // The URL is built from the id, not the position: tapping row 0 gives .../999.png
                // and row 2 gives .../2.png.
                intent.putExtra("icon", "https://cdn.example/sports/" + sportId + ".png");
                intent.putExtra("sportTitle", sports[position]);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        navigationView.getMenu().findItem(R.id.ic_ondemand).setChecked(true);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        BottomNavigationViewHelper.open(this, item.getItemId());
        return false;
    }
}
