// Stand-in for Google Play services' DynamiteModule: only its LoadingException is referred to.
package com.google.android.gms.dynamite;

public final class DynamiteModule {
    private DynamiteModule() {
    }

    public static class LoadingException extends Exception {
    }
}
