package welravio.premiersports.com.freesports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selmemex.mobilesdk.LRPrivacyManager;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** A2: On Now on Home, with the consent SDK's TC string kept; its 60 s refresh; offline; signed out. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the consent SDK is one per process: the first test gets it fresh
@Config(qualifiers = "h800dp")
public class HomeTest {

    private static Clock at(String instant) {
        return Clock.fixed(Instant.parse(instant), ZoneOffset.UTC);
    }

    /**
     * Reads only the rows currently attached to the list as children.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(row.findViewById(R.id.btnPlay).getTag() + " " + AppRun.texts(row));
        }
        return rows;
    }

    @Test
    public void listsOnNowAndRefreshesWhileShown() throws Exception {
        StandInServer server = StandInServer.start();
        server.clock = at("2024-06-01T12:00:00Z");
        // Counts are compared to this baseline rather than to zero.
        int before = server.received("feeds.example").size();
        Home home = Robolectric.buildActivity(Home.class, AppRun.signIn("fan@example.com", "secret")).setup().get();
        RecyclerView list = home.findViewById(R.id.programmeList);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        // A full load makes eight feed requests and shows four rows. The TC string is saved under
        // tcString in the same preferences.
        AppRun.waitFor(() -> server.received("feeds.example").size() == before + 8 && list.getChildCount() == 4
                && prefs.getString("tcString", null) != null);
        assertEquals(List.of(
                "fs [EuroLeague Replay, EuroLeague, Today 11:00 - 15:00, Play]",
                "ps1 [URC Classics, United Rugby Championship, Today 12:00 - 15:00, Play]",
                "ps2 [ATP Tour Highlights, ATP Tour, Today 08:00 - 16:00, Play]",
                "ll [Live: Real Madrid v Sevilla, LaLiga, Today 12:00 - 00:00, Play]"), rows(list));
        assertEquals(LRPrivacyManager.INSTANCE.getIABTCString(), prefs.getString("tcString", null));
        // The kept copy matches both the SDK's string and the standard IABTCF_TCString key.
        assertEquals(prefs.getString("IABTCF_TCString", ""), prefs.getString("tcString", null));

        server.clock = at("2024-06-01T14:30:00Z");
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        AppRun.waitFor(() -> server.received("feeds.example").size() == before + 12 && list.getChildCount() == 4
                && rows(list).get(1).startsWith("ps1 [Live: Celtic v Hearts"));

        ((BottomNavigationView) home.findViewById(R.id.bottomNavView_Bar)).setSelectedItemId(R.id.ic_more);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(More.class.getName(), AppRun.started(home).get(0));
        ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // Once More is chosen, 180 s of looper time plus a real pause bring no further feed
        // requests.
        assertEquals(before + 12, server.received("feeds.example").size());

        // left by Back: the refresh ends with the screen
        ActivityController<Home> again = Robolectric.buildActivity(Home.class).setup();
        RecyclerView shown = again.get().findViewById(R.id.programmeList);
        // A fresh Home makes eight more requests, 20 in all over the baseline.
        AppRun.waitFor(() -> server.received("feeds.example").size() == before + 20 && shown.getChildCount() == 4);
        again.get().onBackPressed();
        again.pause().stop().destroy();
        ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // Destroyed after Back, this Home leaves no refresh pending.
        assertEquals(before + 20, server.received("feeds.example").size());
    }

    @Test
    public void offlineAndSignedOut() throws Exception {
        StandInServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // Removes the active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals("You are offline.", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
        // Offline, Home shows a toast, finishes and starts Landing.
        assertTrue(AppRun.started(home).contains(Landing.class.getName()));
    }
}
