/*
 * Pushes consent data with a caller-chosen origin through the controller's optional consent
 * handlers and record manager, then reports success or failure to the completion callback.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.EventOrigin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Applies the consent data with the given origin to all handlers off the main thread, then reports the outcome.
internal class ConsentGrantWithOriginTask(
    private val data: ConsentData?,
    private val origin: EventOrigin,
    private val callback: LRCompletionHandlerCallback
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The updates run in order on the Default pool, and a null target is skipped.
            withContext(Dispatchers.Default) {
                SdkController.primaryConsentHandler?.applyConsentData(data, origin)
                SdkController.secondaryConsentHandler?.applyConsentData(data, origin)
                // The record manager receives only the data, not the origin.
                SdkController.consentRecordManager?.updateConsent(data)
            }
            this.callback.invoke(true, null)
        } catch (error: Exception) {
            // Any exception, including one from a handler, becomes a false result with an Error
            // carrying its message.
            this.callback.invoke(false,
                Error("Not able to give consent, error occurred ${error.localizedMessage}."))
        }
    }
}
