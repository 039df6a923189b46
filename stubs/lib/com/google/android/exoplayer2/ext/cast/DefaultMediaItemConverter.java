// Stand-in for ExoPlayer's cast extension DefaultMediaItemConverter (extension-cast).
package com.google.android.exoplayer2.ext.cast;

public final class DefaultMediaItemConverter implements MediaItemConverter {
}
