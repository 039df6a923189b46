/*
 * A completion callback that only logs a debug message, ignoring both the success flag and any
 * error.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.util.logDebug

class UiPresentedCallback internal constructor() : LRCompletionHandlerCallback {
    override fun invoke(success: Boolean, error: Error?) {
        logDebug(this, "UI presented")
    }
}
