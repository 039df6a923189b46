package welravio.premiersports.com.freesports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static welravio.premiersports.com.freesports.WatchTest.await;
import static welravio.premiersports.com.freesports.WatchTest.next;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.codemybrainsout.ratingdialog.RatingDialog;

import helper.SessionManager;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import welravio.premiersports.com.freesports.exoplayer.ExoplayerActivity;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    static final String EMAIL = "fan@example.com";
    StandInServer standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandInServer.start();
        standIn.clock = Clock.fixed(Instant.parse("2025-03-05T12:00:00Z"), ZoneOffset.UTC);
        standIn.markPaid(EMAIL);
        // Signs in through the session store directly rather than through the login screen.
        new SessionManager(RuntimeEnvironment.getApplication()).checkLogin(EMAIL, "secret");
    }

    Map<String, String> last(String host) {
        // Throws if the host received nothing, since the list is indexed at size - 1.
        List<StandInServer.Request> asked = standIn.received(host);
        return asked.get(asked.size() - 1).params();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** OnDemand opened with the intent, once its videos are listed (or hidden). */
    static OnDemand onDemand(Intent intent) throws InterruptedException {
        OnDemand od = Robolectric.buildActivity(OnDemand.class, intent).setup().get();
        RecyclerView list = od.findViewById(R.id.programmeList);
        // An empty result hides the list instead of filling it, so either state ends the wait.
        await(() -> list.getChildCount() > 0 || list.getVisibility() == View.GONE);
        return od;
    }

    static OnDemand sport(int position) throws InterruptedException {
        OnDemandSports sports = Robolectric.buildActivity(OnDemandSports.class).setup().get();
        ((ListView) sports.findViewById(R.id.sportsList)).performItemClick(null, position, position);
        return onDemand(next(sports));
    }

    static OnDemand search(String query) throws InterruptedException {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.searchInput)).setText(query);
        search.findViewById(R.id.btnSearch).performClick();
        return onDemand(next(search));
    }

    static String snackbar(OnDemand od) throws InterruptedException {
        await(() -> od.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return text(od.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
    }

    @Test
    public void onDemandSport() throws Exception {
        OnDemand od = sport(2);
        assertEquals("Rugby", od.getIntent().getStringExtra("sportTitle"));
        assertEquals("2", last("portal.example").get("sportId"));
        assertEquals("120", last("portal.example").get("limit"));
        RecyclerView list = od.findViewById(R.id.programmeList);
        // Position 2 asks for sport 2 with a limit of 120 and yields four items: the sport header
        // at position 0, then programmes.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Rugby", text(list.getChildAt(0), R.id.sportTitle));
        assertEquals("Glasgow v Edinburgh", text(list.getChildAt(1), R.id.programmeTitle));

        list.getChildAt(1).performClick();
        Intent play = next(od);
        // Row 1, the first programme, starts playback with its id and with the on-demand flag set.
        assertEquals("v2001", play.getStringExtra("uniqueIdentifier"));
        assertTrue(play.getBooleanExtra("isVod", false));
        String stream = WatchTest.played(WatchTest.player(play));
        assertEquals("v2001-vod", last("portal.example").get("streamName"));
        String session = last("portal.example").get("sessionId");
        // The stream URL must carry the sessionId that the player sent in its latest request.
        assertEquals("https://cdn.streamhost.example/vod/v2001/low.m3u8?sessionId=" + session, stream);
    }

    @Test
    public void searchVideos() throws Exception {
        OnDemand od = search("Real Madrid");
        assertEquals("Real Madrid", last("portal.example").get("searchq"));
        RecyclerView list = od.findViewById(R.id.programmeList);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Real Madrid v Olympiacos", text(list.getChildAt(1), R.id.programmeTitle));
        assertEquals("Real Madrid v Sevilla", text(list.getChildAt(2), R.id.programmeTitle));
        assertEquals("Query: Real Madrid", snackbar(od));
    }

    @Test
    public void allSportsAndEmptyResult() throws Exception {
        OnDemand all = sport(0);
        // Position 0 lists all sports: sport id 999 with a limit of 12, and all 12 items are
        // filled.
        assertEquals("999", last("portal.example").get("sportId"));
        assertEquals("12", last("portal.example").get("limit"));
        assertEquals(12, ((RecyclerView) all.findViewById(R.id.programmeList)).getAdapter().getItemCount());

        OnDemand none = search("Curling");
        assertEquals("Query: Curling returned no results", snackbar(none));
        assertEquals(View.GONE, none.findViewById(R.id.programmeList).getVisibility());
        // Lets layout settle so the bottom bar is checked against the root's final height.
        ShadowLooper.idleMainLooper();
        View root = none.findViewById(R.id.activity_ondemand);
        // With the list gone, the bottom navigation bar still ends at the bottom of the root.
        assertEquals(root.getHeight(), none.findViewById(R.id.bottomNavView_Bar).getBottom());
    }

    @Test
    public void schedule() throws Exception {
        More more = Robolectric.buildActivity(More.class).setup().get();
        more.findViewById(R.id.btnSchedule).performClick();
        Schedule s = Robolectric.buildActivity(Schedule.class, next(more)).setup().get();
        TableLayout table = s.findViewById(R.id.scheduleTable);
        Spinner channels = s.findViewById(R.id.channels), days = s.findViewById(R.id.days);
        await(() -> table.getChildCount() > 0 && days.getAdapter() != null);
        // Opening the schedule loads it once.
        assertEquals(1, standIn.received("json.sports-app.example").size());
        // FreeSports on Wednesday 5 March: the first real day is the default; position 0 is a header
        assertEquals("Select day", days.getAdapter().getItem(0));
        assertEquals("Today", days.getAdapter().getItem(1));
        assertEquals("Today", ((TextView) days.getSelectedView()).getText().toString());
        assertEquals("FreeSports", ((TextView) channels.getSelectedView()).getText().toString());
        assertEquals(5, table.getChildCount());
        assertEquals("Darts", text(table.getChildAt(0), R.id.programmeSport));
        assertEquals("Darts Classics", text(table.getChildAt(0), R.id.programmeTitle));
        assertEquals("7:00am", text(table.getChildAt(0), R.id.programmeDay));

        // (Robolectric's setSelection(int) calls the listener once more itself; setSelection(int, boolean) doesn't)
        channels.setSelection(2, false);
        // Choosing the channel at position 2 causes one further load. The day at position 4, three
        // after Today, causes another.
        await(() -> standIn.received("json.sports-app.example").size() == 2 && table.getChildCount() == 5);
        days.setSelection(4, false);
        await(() -> standIn.received("json.sports-app.example").size() == 3 && table.getChildCount() == 5);
        // The sleep and idle give any extra load a chance to happen before the count is checked.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // the spinners, reset to their header (position 0) by each load, load nothing more
        assertEquals(3, standIn.received("json.sports-app.example").size());
        assertEquals("Sat 8 Mar", ((TextView) days.getSelectedView()).getText().toString());
        assertEquals("Premier Sports 1", ((TextView) channels.getSelectedView()).getText().toString());
        assertEquals("Live: Celtic v Hearts", text(table.getChildAt(3), R.id.programmeTitle));
    }

    /**
     * Depth-first search from v that returns the first match, or null if none matches.
     */
    static <T extends View> T find(View v, Class<T> type, String text) {
        // A non-null text casts the match to TextView, so it only suits TextView types. A null
        // text matches the first view of the type.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens Home; the rating dialog if it shows. */
    static Dialog home() throws InterruptedException {
        // Reset so that a dialog left from an earlier Home is not taken for this one.
        ShadowDialog.reset();
        Robolectric.buildActivity(Home.class).setup();
        Dialog d = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is the rating dialog and it is showing.
        return d instanceof RatingDialog && d.isShowing() ? d : null;
    }

    /** Plays a channel for that many seconds of the host's clock, then closes the player. */
    static void watch(long seconds) throws Exception {
        ExoplayerActivity player = WatchTest.player("channel", WatchTest.FS);
        WatchTest.played(player);
        // Advances the shadowed system clock while the player is still open; the close button then
        // ends the viewing.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        player.findViewById(R.id.image_button_close_player).performClick();
    }

    @Test
    public void ratingFeedback() throws Exception {
        watch(43000);
        // 43000 seconds of viewing alone does not bring the dialog on this start.
        assertNull(home());
        watch(201);
        Dialog d = null;
        // After 201 seconds more, the dialog may take up to three Home starts to show. If it never
        // does, d stays null and the next line fails.
        for (int session = 0; session < 3 && d == null; session++) d = home();
        View root = d.getWindow().getDecorView();
        find(root, RatingBar.class, null).setRating(2);
        find(root, EditText.class, null).setText("More rugby please");
        find(root, TextView.class, "Submit").performClick();
        // The toast marks the submission as done. The feedback request then carries the text and
        // the signed-in account.
        await(() -> "Feedback submitted.".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = last("feedback.example");
        assertEquals("More rugby please", sent.get("feedback"));
        assertEquals(EMAIL, sent.get("username"));
    }
}
