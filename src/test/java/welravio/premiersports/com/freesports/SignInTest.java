package welravio.premiersports.com.freesports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;


import helper.SQLiteHandler;
import helper.SessionManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** A1: sign in from the launcher; empty fields refused; already signed in goes straight to Home. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signsInToHome() throws Exception {
        StandInServer server = StandInServer.start();
        Landing landing = Robolectric.buildActivity(Landing.class).setup().get();
        EditText email = landing.findViewById(R.id.email), password = landing.findViewById(R.id.password);

        email.setText("fan@example.com");
        landing.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter your email and password.", ShadowToast.getTextOfLatestToast());
        // No request reaches the backend when a field is empty, so the refusal happens on the
        // device.
        assertEquals(0, server.received("backend.example").size());

        password.setText("secret");
        landing.findViewById(R.id.btnLogin).performClick();
        // Sign-in completes asynchronously; Landing finishing is the sign that the request has
        // returned and Home has been started.
        AppRun.waitFor(landing::isFinishing);

        Intent started = shadowOf(landing).getNextStartedActivity();
        assertEquals(Home.class.getName(), started.getComponent().getClassName());
        StandInServer.Request login = server.received("backend.example").get(0);
        assertEquals("POST", login.method());
        assertEquals("account.authApp", login.params().get("task"));
        assertEquals("fan@example.com", login.params().get("email"));
        assertEquals("secret", login.params().get("password"));
        Map<String, String> user = new SQLiteHandler(landing).getUserDetails();
        assertEquals("fan@example.com", user.get("email"));
        // Only the length is checked, so any 32-character session id the server gives passes.
        assertEquals(32, user.get("sessionId").length());
        assertTrue(new SessionManager(landing).isLoggedIn());

        ActivityController<Landing> again = Robolectric.buildActivity(Landing.class).setup();
        assertTrue(again.get().isFinishing());
        // A null email field shows that the signed-in path skips the sign-in form's layout.
        assertNull(again.get().findViewById(R.id.email));
        assertEquals(Home.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
        // Still one request in all: the stored login is used without asking the server again.
        assertEquals(1, server.received("backend.example").size());
    }
}
