/*
 * Sends all logs from the shared consent database when one is set; otherwise does nothing.
 */
package com.selmemex.mobilesdk

import kotlinx.coroutines.CoroutineScope

internal class ClearDatabaseCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SdkController.consentDatabase?.sendAllLogs() ?: return
    }
}
