/*
 * Checks crash reporting across two starts of Home. An exception thrown on a background thread
 * leaves one .stacktrace file in the app's files directory and sends nothing. The next Home start
 * posts the trace to the crash-log host and deletes the file.
 */
package welravio.premiersports.com.freesports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** A11: an uncaught exception's trace is kept and posted to the URL Home registers at the next start. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void postsTheKeptTraceAtTheNextStart() throws Exception {
        StandInServer server = StandInServer.start();
        Intent intent = AppRun.signIn("fan@example.com", "secret");
        Home home = Robolectric.buildActivity(Home.class, intent).setup().get();
        // Uncaught on its own thread, so it reaches the app's uncaught-exception handling rather
        // than the test thread.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crash.start();
        crash.join();
        File files = home.getFilesDir();
        assertEquals(1, files.listFiles((d, name) -> name.endsWith(".stacktrace")).length);
        assertEquals(0, server.received("crashlog.example").size());

        Robolectric.buildActivity(Home.class, intent).setup();
        AppRun.waitFor(() -> server.received("crashlog.example").size() == 1
                && files.listFiles((d, name) -> name.endsWith(".stacktrace")).length == 0);
        StandInServer.Request report = server.received("crashlog.example").get(0);
        assertEquals("POST", report.method());
        assertEquals("account.logAndroidCrash", report.params().get("task"));
        assertEquals("fan@example.com", report.params().get("email"));
        assertEquals("welravio.premiersports.com.freesports", report.params().get("package_name"));
        // The report carries the trace text, starting with the exception's class and message.
        assertTrue(report.params().get("stacktrace").startsWith("java.lang.IllegalStateException: boom"));
    }
}
