package welravio.premiersports.com.freesports;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The app's start as its host joins it, shared by the app's tests. */
final class AppRun {
    private AppRun() {
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds with a 50 ms sleep each, about 10 s. The condition is checked before
        // every round.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Signs in on the launcher screen; returns the intent it starts (Home). */
    static Intent signIn(String email, String password) throws InterruptedException {
        Landing landing = Robolectric.buildActivity(Landing.class).setup().get();
        ((EditText) landing.findViewById(R.id.email)).setText(email);
        ((EditText) landing.findViewById(R.id.password)).setText(password);
        landing.findViewById(R.id.btnLogin).performClick();
        // Landing finishes once login succeeds. Only after that is its started intent read.
        waitFor(landing::isFinishing);
        return shadowOf(landing).getNextStartedActivity();
    }

    /** The activities an activity started, latest first (consumed). */
    static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        // Each call consumes one started intent, so the loop drains them; a second call returns an
        // empty list.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    /** The texts (or hints of empty fields) of the views shown, in layout order. */
    static List<String> texts(View view) {
        List<String> into = new ArrayList<>();
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) return into;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            // Empty text falls back to the hint. Views with neither add nothing.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) into.add(s.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) into.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return into;
    }
}
