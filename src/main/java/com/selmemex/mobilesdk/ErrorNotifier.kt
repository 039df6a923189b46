/*
 * When run, forwards the stored Error to the controller's privacy manager callback, and does
 * nothing if none is set.
 */
package com.selmemex.mobilesdk

import kotlinx.coroutines.CoroutineScope

internal class ErrorNotifier(private val error: Error) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SdkController.privacyManagerCallback?.didReceiveError(this.error)
    }
}
