package welravio.premiersports.com.freesports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import helper.SQLiteHandler;
import helper.SessionManager;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import welravio.premiersports.com.freesports.exoplayer.ExoplayerActivity;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    /**
     * The channel extra expected from Home's first play button; it also comes back as streamName
     * in the stream request.
     */
    static final String FS = "4d-1523e2-live";
    StandInServer standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandInServer.start();
        // Every test starts at midday UTC; streamErrors moves the clock to make the channel off
        // air, then puts it back.
        setClock("2025-03-05T12:00:00Z");
    }

    void setClock(String instant) {
        standIn.clock = Clock.fixed(Instant.parse(instant), ZoneOffset.UTC);
    }

    /** Waits for the condition, the looper clock going with the wall clock (the player's loop runs by it). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The 30-second limit turns a stalled player into a test failure instead of a hang.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Sleeping lets real background threads progress, and idling the looper by the same 50
            // ms keeps its clock in step with them, so timed player callbacks fire.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    static Intent next(Activity a) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one-element array keeps it
        // from the poll that found it.
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    static String sessionId() {
        // The session id stored for the signed-in user, compared with the id carried by stream
        // requests and stream URLs.
        return new SQLiteHandler(RuntimeEnvironment.getApplication()).getUserDetails().get("sessionId");
    }

    static ExoplayerActivity player(Intent intent) {
        return Robolectric.buildActivity(ExoplayerActivity.class, intent).setup().get();
    }

    static ExoplayerActivity player(String key, String value) {
        // The single extra decides what is asked for: channel for a live stream, uniqueIdentifier
        // for an on-demand item.
        return player(new Intent(RuntimeEnvironment.getApplication(), ExoplayerActivity.class).putExtra(key, value));
    }

    /**
     * What the screen's player plays: it is prepared with the preroll then the stream; the preroll (a placeholder
     * no extractor reads) fails with a source error, and the screen drops it and goes on with the stream.
     */
    static String played(ExoplayerActivity a) throws Exception {
        StyledPlayerView view = a.findViewById(R.id.styled_player_control_view);
        // A count of one means the preroll has been dropped after its error and only the stream
        // remains.
        await(() -> view.getPlayer() != null && view.getPlayer().getMediaItemCount() == 1);
        Player p = view.getPlayer();
        assertTrue(p instanceof ExoPlayer);
        assertTrue(p.getPlayWhenReady());
        assertEquals("Source error", ShadowToast.getTextOfLatestToast());
        // The preroll must have been requested from the CDN host, so it was really tried before
        // being dropped.
        assertTrue(StandInServer.start().received("cdn.streamhost.example").stream()
                .anyMatch(r -> r.uri().equals("/preroll/preroll.mp4")));
        // The remaining item's URI is the stream address, which callers compare with the CDN URL
        // and session id.
        return p.getMediaItemAt(0).localConfiguration.uri.toString();
    }

    StandInServer.Request lastStreamRequest() {
        List<StandInServer.Request> asked = standIn.received("portal.example");
        // The newest request to the portal host is taken as the latest stream request; with none,
        // get(-1) throws.
        return asked.get(asked.size() - 1);
    }

    String toast(String key, String value) throws InterruptedException {
        // Clearing toasts first makes the wait below end on a toast from this screen, not one left
        // by an earlier step.
        ShadowToast.reset();
        player(key, value);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void watchLiveChannel() throws Exception {
        // Only an account marked paid is granted the stream here; streamErrors shows the refusals
        // otherwise.
        standIn.markPaid("fan@example.com");
        Landing landing = Robolectric.buildActivity(Landing.class).setup().get();
        ((EditText) landing.findViewById(R.id.email)).setText("fan@example.com");
        ((EditText) landing.findViewById(R.id.password)).setText("secret");
        landing.findViewById(R.id.btnLogin).performClick();
        Home home = Robolectric.buildActivity(Home.class, next(landing)).setup().get();
        RecyclerView list = home.findViewById(R.id.programmeList);
        // Waiting for the tcString preference as well as list rows makes sure the consent string
        // exists before play, since the stream request must carry it.
        await(() -> list.getChildCount() > 0
                && PreferenceManager.getDefaultSharedPreferences(home).getString("tcString", null) != null);

        list.getChildAt(0).findViewById(R.id.btnPlay).performClick();
        Intent intent = next(home);
        assertEquals(FS, intent.getStringExtra("channel"));
        String stream = played(player(intent));

        Map<String, String> asked = lastStreamRequest().params();
        // Splitting with limit -1 counts occurrences: "a?tcString=x" splits into 2 parts, giving
        // 1, so exactly one tcString parameter is required.
        assertEquals(1, lastStreamRequest().uri().split("tcString=", -1).length - 1);
        assertEquals(sessionId(), asked.get("sessionId"));
        assertEquals(FS, asked.get("streamName"));
        assertEquals(PreferenceManager.getDefaultSharedPreferences(home).getString("tcString", null), asked.get("tcString"));
        assertEquals("https://cdn.streamhost.example/live/4d-1523e2/low.m3u8?sessionId=" + sessionId(), stream);

        // BrowseTest.sport(2) gives an on-demand page, whose view tagged ps2 opens a second
        // channel through the same player flow.
        OnDemand onDemand = BrowseTest.sport(2);
        onDemand.getWindow().getDecorView().findViewWithTag("ps2").performClick();
        Intent fromOnDemand = next(onDemand);
        assertEquals("4d-de999-live", fromOnDemand.getStringExtra("channel"));
        assertEquals("https://cdn.streamhost.example/live/4d-de999/low.m3u8?sessionId=" + sessionId(), played(player(fromOnDemand)));
        assertEquals("4d-de999-live", lastStreamRequest().params().get("streamName"));
    }

    @Test
    public void playerScreen() throws Exception {
        standIn.markPaid("fan@example.com");
        new SessionManager(RuntimeEnvironment.getApplication()).checkLogin("fan@example.com", "secret");
        // The device is made to report picture-in-picture support before the screen is built,
        // since the test then expects the pip button visible.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);

        ActivityController<ExoplayerActivity> c = Robolectric.buildActivity(ExoplayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExoplayerActivity.class).putExtra("channel", FS)).setup();
        ExoplayerActivity a = c.get();
        played(a);
        StyledPlayerView view = a.findViewById(R.id.styled_player_control_view);
        Player exo = view.getPlayer();
        assertEquals(View.VISIBLE, a.findViewById(R.id.media_route_button).getVisibility());

        View pip = a.findViewById(R.id.image_button_pip);
        assertEquals(View.VISIBLE, pip.getVisibility());
        pip.performClick();
        assertTrue(a.isInPictureInPictureMode());
        // Pausing while in picture in picture must keep playWhenReady, so playback goes on in the
        // small window.
        c.pause();
        assertTrue(exo.getPlayWhenReady());

        a.findViewById(R.id.image_button_close_player).performClick();
        // Closing detaches the player from its view, which the null getPlayer shows.
        assertNull(view.getPlayer());
        assertTrue(a.isFinishing());

        ExoplayerActivity b = player("channel", FS);
        played(b);
        b.onBackPressed();
        assertNull(((StyledPlayerView) b.findViewById(R.id.styled_player_control_view)).getPlayer());
        assertTrue(b.isFinishing());
    }

    @Test
    public void streamErrors() throws Exception {
        standIn.markPaid("fan@example.com");
        SQLiteHandler db = new SQLiteHandler(RuntimeEnvironment.getApplication());
        // A stored user whose session id the server does not know sets up the expired-session case
        // below.
        db.addUser("fan@example.com", "secret", "unknown-session");
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);

        // session expired: signed in again, the stream asked for again with the new session
        int before = standIn.received("portal.example").size();
        String stream = played(player("channel", FS));
        List<StandInServer.Request> asked = standIn.received("portal.example");
        // Two portal requests: the first with the stale id, the second after signing in again with
        // the new one.
        assertEquals(before + 2, asked.size());
        assertEquals("unknown-session", asked.get(before).params().get("sessionId"));
        assertEquals(sessionId(), asked.get(before + 1).params().get("sessionId"));
        assertFalse(sessionId().equals("unknown-session"));
        List<StandInServer.Request> signIns = standIn.received("backend.example");
        assertEquals("fan@example.com", signIns.get(signIns.size() - 1).params().get("email"));
        assertEquals("https://cdn.streamhost.example/live/4d-1523e2/low.m3u8?sessionId=" + sessionId(), stream);

        ShadowToast.reset();
        // This channel is refused even for the paid account, which gives the add-channel toast.
        ExoplayerActivity notPaid = player("channel", "4d-16ea83-live");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please visit portal.example desktop website to add Arena Channel and LaLiga TV", ShadowToast.getTextOfLatestToast());
        // the Cast session ends with no stream address had: no player
        notPaid.onCastSessionUnavailable();
        assertNull(((StyledPlayerView) notPaid.findViewById(R.id.styled_player_control_view)).getPlayer());
        assertEquals("v9999-vod is off air", toast("uniqueIdentifier", "v9999"));
        setClock("2025-03-05T03:00:00Z");
        assertEquals("FreeSports is off air now", toast("channel", FS));
        setClock("2025-03-05T12:00:00Z");

        new SessionManager(RuntimeEnvironment.getApplication()).checkLogin("free@example.com", "secret");
        assertEquals("Your subscription has expired, please visit the Stream Hub desktop website to renew.",
                toast("channel", FS));
        // The refused request still carries the new account's session id.
        assertEquals(sessionId(), lastStreamRequest().params().get("sessionId"));
    }
}
