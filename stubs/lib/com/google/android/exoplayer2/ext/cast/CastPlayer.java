// Stand-in for ExoPlayer's cast extension CastPlayer (extension-cast): a Player with no Cast session, which
// therefore offers no commands and stays idle.
package com.google.android.exoplayer2.ext.cast;

import android.os.Looper;
import androidx.annotation.Nullable;
import com.google.android.exoplayer2.SimpleBasePlayer;
import com.google.android.gms.cast.framework.CastContext;

public final class CastPlayer extends SimpleBasePlayer {
    private static final State STATE = new State.Builder().build();

    public CastPlayer(CastContext castContext, MediaItemConverter mediaItemConverter) {
        super(Looper.getMainLooper());
    }

    /** No session ever becomes available, so the listener is never called. */
    public void setSessionAvailabilityListener(@Nullable SessionAvailabilityListener listener) {
    }

    public boolean isCastSessionAvailable() {
        return false;
    }

    @Override
    protected State getState() {
        return STATE;
    }
}
