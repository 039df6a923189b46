/*
 * Watches lifecycle start and stop events, and uses start to refresh SDK data in the background.
 */
package com.selmemex.mobilesdk

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class LRBackgroundObserver : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        // Skips the refresh until setup has finished and while the consent UI is on screen.
        if (SdkController.sdkReady && !SdkController.uiPresented) {
            SdkController.refreshDataSilently()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        //App in background
    }
}
