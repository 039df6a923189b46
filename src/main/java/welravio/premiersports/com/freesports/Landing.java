/*
 * Sign-in screen. A saved logged-in flag sends the user straight to Home; otherwise the button
 * checks that both trimmed fields are filled and posts them to the login URL through the shared
 * Volley queue. A reply without an "error" key replaces the stored user with this email, password
 * and the returned sessionId, sets the logged-in flag and opens Home; every outcome first closes
 * the progress dialog.
 */
package welravio.premiersports.com.freesports;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import helper.SQLiteHandler;
import helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import volley.AppController;
import volley.Config_URL;

public class Landing extends AppCompatActivity {

    private EditText inputEmail;
    private EditText inputPassword;
    private ProgressDialog pDialog;
    private SessionManager session;
    private SQLiteHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());

        // Checked before setContentView; the return skips the rest of setup once goHome has
        // finished this activity.
        if (session.isLoggedIn()) {
            goHome();
            return;
        }

        setContentView(R.layout.activity_landing);

        inputEmail = findViewById(R.id.email);
        inputPassword = findViewById(R.id.password);
        Button btnLogin = findViewById(R.id.btnLogin);

        pDialog = new ProgressDialog(this);
        // Not cancelable, so it stays up while the request is pending; both response listeners
        // dismiss it.
        pDialog.setCancelable(false);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = inputEmail.getText().toString().trim();
                String password = inputPassword.getText().toString().trim();

                // Both fields must be non-empty after trimming; an email of only spaces shows the
                // toast and sends nothing.
                if (!email.isEmpty() && !password.isEmpty()) {
                    checkLogin(email, password);
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter your email and password.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void checkLogin(final String email, final String password) {
        pDialog.setMessage("Signing in ...");
        pDialog.show();

        // The POST body comes from getParams below, and Volley delivers the reply on the main
        // thread as a String.
        StringRequest strReq = new StringRequest(Request.Method.POST, Config_URL.URL_LOGIN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Any "error" key counts as failure whatever its value, and its text is shown.
                    if (jObj.has("error")) {
                        Toast.makeText(getApplicationContext(), jObj.getString("error"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Deleting first leaves a single stored user; if "sessionId" is missing,
                    // getString throws after the delete, so no user is stored and the exception
                    // text is shown.
                    db.deleteUsers();
                    db.addUser(email, password, jObj.getString("sessionId"));
                    session.setLogin(true);
                    goHome();
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, server error statuses included, gets the same connection
                // message.
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Sign in failed, please check your connection.", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };

        // The "req_login" tag marks this request in the queue.
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * finish removes Landing from the back stack, so Back from Home does not return to sign-in.
     */
    private void goHome() {
        Intent intent = new Intent(Landing.this, Home.class);
        startActivity(intent);
        finish();
    }
}
