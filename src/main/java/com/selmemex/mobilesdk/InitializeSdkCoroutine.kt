/*
 * Starts the SDK: bootstrapCoordinator runs on the IO dispatcher, readiness is signalled, and then
 * databaseFlushTask and periodicRefreshLoop are launched in the caller's scope.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.util.logError
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class InitializeSdkCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            withContext(Dispatchers.IO) { bootstrapCoordinator() }

            // Runs only after bootstrap returns, so readiness is never signalled if bootstrap
            // throws.
            SdkController.handleReady()

            scope.launch(Dispatchers.IO) {
                // Both jobs run side by side; the refresh loop's job is kept in updateJob.
                launch { databaseFlushTask() }

                SdkController.updateJob = launch { periodicRefreshLoop() }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than reported as a failed start-up.
            throw e
        } catch (e: Exception) {
            scope.logError(message = e.localizedMessage)
            // Falls back to a fixed message when the exception has none.
            SdkController.initCallback?.let { it.invoke(false, Error(e.localizedMessage ?: "Unknown error occurred!")) }
        }
    }
}
