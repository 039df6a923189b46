// Stand-in for Google Cast's CastButtonFactory (play-services-cast-framework): with no Cast device the
// button is left as it is.
package com.google.android.gms.cast.framework;

import android.content.Context;
import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    /**
     * Does nothing here; Cast's sets the button's route selector.
     */
    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
    }
}
