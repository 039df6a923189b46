package welravio.premiersports.com.freesports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import helper.SQLiteHandler;
import helper.SessionManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** A8: the bottom navigation between the screens, the current item highlighted; A7: More. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /** Picks a bottom navigation item; returns the screen it opens, created and resumed. */
    private static Activity pick(Activity from, int item, Class<? extends Activity> expected) {
        ((BottomNavigationView) from.findViewById(R.id.bottomNavView_Bar)).setSelectedItemId(item);
        // Runs 300 ms of queued main-looper work, so a screen start posted by the selection
        // listener is recorded before the started intent is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // The target is built from the very intent that was started, so its extras and flags reach
        // it; setup() takes it through create, start and resume.
        Activity to = Robolectric.buildActivity(expected, intent).setup().get();
        assertEquals(item, ((BottomNavigationView) to.findViewById(R.id.bottomNavView_Bar)).getSelectedItemId());
        // The menu id is read through the new screen's own context, so it must have been stored by
        // the time that screen is resumed.
        assertEquals(item, new SessionManager(to).getMenuId());
        return to;
    }

    @Test
    public void bottomNavigationHighlightsTheCurrentScreen() throws Exception {
        StandInServer.start();
        // Home is built from the intent AppRun.signIn gives for these credentials, and its bar
        // must start on the On now item.
        Activity home = Robolectric.buildActivity(Home.class, AppRun.signIn("fan@example.com", "secret")).setup().get();
        assertEquals(R.id.ic_onnow, ((BottomNavigationView) home.findViewById(R.id.bottomNavView_Bar)).getSelectedItemId());
        Activity sports = pick(home, R.id.ic_ondemand, OnDemandSports.class);
        Activity search = pick(sports, R.id.ic_search, SearchActivity.class);
        Activity more = pick(search, R.id.ic_more, More.class);
        pick(more, R.id.ic_onnow, Home.class);
    }

    @Test
    public void moreOpensScheduleAndSignsOut() throws Exception {
        StandInServer server = StandInServer.start();
        Activity home = Robolectric.buildActivity(Home.class, AppRun.signIn("fan@example.com", "secret")).setup().get();
        // User details are read before sign-out so the session id sent with the logout can still
        // be compared after the local store is emptied.
        Map<String, String> user = new SQLiteHandler(home).getUserDetails();
        Activity more = pick(home, R.id.ic_more, More.class);

        more.findViewById(R.id.btnSchedule).performClick();
        Intent schedule = shadowOf(more).getNextStartedActivity();
        assertEquals(Schedule.class.getName(), schedule.getComponent().getClassName());
        Activity scheduleScreen = Robolectric.buildActivity(Schedule.class, schedule).setup().get();
        assertEquals(R.id.ic_more, ((BottomNavigationView) scheduleScreen.findViewById(R.id.bottomNavView_Bar)).getSelectedItemId());

        // Counting the earlier backend requests lets the logout be found by index, whatever
        // sign-in requests came before it.
        int before = server.received("backend.example").size();
        more.findViewById(R.id.btnLogout).performClick();
        // waitFor polls until exactly one more request has reached the backend host; the next line
        // reads that request at index before.
        AppRun.waitFor(() -> server.received("backend.example").size() == before + 1);
        StandInServer.Request logout = server.received("backend.example").get(before);
        assertEquals("POST", logout.method());
        assertEquals("account.logoutIosAppForced", logout.params().get("task"));
        assertEquals("fan@example.com", logout.params().get("email"));
        assertEquals(user.get("sessionId"), logout.params().get("sessionId"));
        assertTrue(new SQLiteHandler(more).getUserDetails().isEmpty());
        assertFalse(new SessionManager(more).isLoggedIn());
        assertTrue(more.isFinishing());
        Intent landing = shadowOf(more).getNextStartedActivity();
        assertEquals(Landing.class.getName(), landing.getComponent().getClassName());
        // The flags must be exactly these two, so Landing becomes the only screen in a new task
        // and Back cannot return to the signed-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, landing.getFlags());
    }
}
