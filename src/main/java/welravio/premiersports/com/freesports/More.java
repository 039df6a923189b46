/*
 * Activity for the More tab that wires the shared bottom navigation, opens Schedule from one
 * button and logs out from another. Logout reads email and session id from the local SQLite store
 * and queues a form POST to the force-logout URL on the app's Volley queue. It then clears the
 * login flag and the stored users and restarts at Landing.
 */
package welravio.premiersports.com.freesports;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import helper.BottomNavigationViewHelper;
import helper.SQLiteHandler;
import helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

import volley.AppController;
import volley.Config_URL;

public class More extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    protected BottomNavigationView navigationView;
    private SessionManager session;
    private SQLiteHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());

        navigationView = findViewById(R.id.bottomNavView_Bar);
        BottomNavigationViewHelper.disableShiftMode(navigationView);
        navigationView.setOnNavigationItemSelectedListener(this);

        findViewById(R.id.btnSchedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(More.this, Schedule.class));
            }
        });

        findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutUser();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs each time the activity becomes visible, not only on create, so returning to it
        // restores the More highlight.
        navigationView.getMenu().findItem(R.id.ic_more).setChecked(true);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        BottomNavigationViewHelper.open(this, item.getItemId());
        // Returning false tells BottomNavigationView not to mark the tapped item as selected;
        // switching screens is left to the helper.
        return false;
    }

    private void logoutUser() {
        HashMap<String, String> user = db.getUserDetails();
        // These are copied into final locals before deleteUsers runs, because Volley calls
        // getParams later, when it sends the request, after the local rows are gone.
        final String email = user.get("email");
        final String sessionId = user.get("sessionId");

        // No response or error listener is passed, so the server's answer never affects this
        // logout; the local steps below run right after queueing.
        StringRequest strReq = new StringRequest(Request.Method.POST, Config_URL.ForceLogout_URL, null, null) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("sessionId", sessionId);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_logout");

        session.setLogin(false);
        db.deleteUsers();

        Intent intent = new Intent(More.this, Landing.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from Landing cannot return to
        // the screens of the logged-out user.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
