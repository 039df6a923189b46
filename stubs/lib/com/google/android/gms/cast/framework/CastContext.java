// Stand-in for Google Cast's CastContext (play-services-cast-framework): no Cast device is ever found.
package com.google.android.gms.cast.framework;

import android.content.Context;

public final class CastContext {
    private static CastContext instance;

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) instance = new CastContext();
        return instance;
    }

    public int getCastState() {
        return CastState.NO_DEVICES_AVAILABLE;
    }
}
