// Stand-in for ExoPlayer's cast extension MediaItemConverter (extension-cast): with no Cast session nothing
// is converted.
package com.google.android.exoplayer2.ext.cast;

public interface MediaItemConverter {
}
