/*
 * Listener for fired events and reported errors, with one method for each.
 */
package com.selmemex.mobilesdk.events

import com.selmemex.mobilesdk.Error

interface LRPrivacyManagerCallback {
    fun eventFired(event: LREvent)
    fun didReceiveError(error: Error)
}
