/*
 * When run, passes one event to the privacy manager callback's eventFired, and drops the event if
 * no callback is registered.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.events.LREvent
import kotlinx.coroutines.CoroutineScope

internal class EventNotifier(private val event: LREvent) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SdkController.privacyManagerCallback?.eventFired(this.event)
    }
}
