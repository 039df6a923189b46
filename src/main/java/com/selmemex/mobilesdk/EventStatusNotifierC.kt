package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.model.tcfcommands.EventStatusListenerCommandHandler
import kotlinx.coroutines.CoroutineScope

internal class EventStatusNotifierC : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        EventStatusListenerCommandHandler.notify(true,
            SdkController.consentDatabase,
            SdkController.preferences)
    }
}
