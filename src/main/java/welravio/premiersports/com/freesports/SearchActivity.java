/*
 * Activity with a search box. A tap on the search button stores the trimmed query in the session
 * with sport id 999, scroll 0 and isSearching true, then opens OnDemand titled with the query. It
 * shares the bottom-navigation wiring of the other tab activities.
 */
package welravio.premiersports.com.freesports;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import helper.BottomNavigationViewHelper;
import helper.SessionManager;

public class SearchActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    protected BottomNavigationView navigationView;
    private SessionManager session;
    private EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        session = new SessionManager(getApplicationContext());

        navigationView = findViewById(R.id.bottomNavView_Bar);
        BottomNavigationViewHelper.disableShiftMode(navigationView);
        navigationView.setOnNavigationItemSelectedListener(this);

        searchInput = findViewById(R.id.searchInput);
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The query is trimmed but not checked, so an empty box still opens OnDemand with
                // an empty search and title.
                String query = searchInput.getText().toString().trim();

                session.setScrollPosition(0);
                // 999 is the same id that OnDemandSports stores for its all-sports row.
                session.setSportId(999);
                session.setSearch(query);
                session.setIsSearching(true);

                Intent intent = new Intent(SearchActivity.this, OnDemand.class);
                intent.putExtra("sportTitle", query);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        navigationView.getMenu().findItem(R.id.ic_search).setChecked(true);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        BottomNavigationViewHelper.open(this, item.getItemId());
        // False keeps the tapped item from being marked selected; onStart marks Search again on
        // return.
        return false;
    }
}
