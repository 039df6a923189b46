/*
 * Helpers for the bottom navigation bar. One keeps labels fixed and stops items moving; the other
 * records the tapped item in SessionManager and starts its screen.
 */
package helper;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

import welravio.premiersports.com.freesports.Home;
import welravio.premiersports.com.freesports.More;
import welravio.premiersports.com.freesports.OnDemandSports;
import welravio.premiersports.com.freesports.R;
import welravio.premiersports.com.freesports.SearchActivity;

public class BottomNavigationViewHelper {

    // Every item keeps its label and no item shifts sideways when selected.
    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }

    // Opens the screen of a bottom navigation item.
    public static void open(Activity activity, int itemId) {
        SessionManager session = new SessionManager(activity.getApplicationContext());
        // The item id is saved before the switch, so it is recorded for every item, including
        // those that fall to the default.
        session.setMenuId(itemId);

        Class<?> screen;
        // Any item other than the three listed opens the More screen.
        switch (itemId) {
            case R.id.ic_onnow:
                screen = Home.class;
                break;
            case R.id.ic_ondemand:
                screen = OnDemandSports.class;
                break;
            case R.id.ic_search:
                // Search starts afresh: scroll at 0, an empty query, searching switched on, and
                // sport id 999.
                session.setScrollPosition(0);
                session.setSportId(999);
                session.setSearch("");
                session.setIsSearching(true);
                screen = SearchActivity.class;
                break;
            default:
                screen = More.class;
                break;
        }

        Intent intent = new Intent(activity, screen);
        // REORDER_TO_FRONT brings an existing instance of the screen forward instead of stacking a
        // new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }
}
