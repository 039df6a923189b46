/*
 * Pushes consent data, always tagged with the API origin, through the controller's optional
 * consent handlers and record manager, then tells the completion callback whether it worked.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.EventOrigin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Applies the consent data to all handlers off the main thread, then reports the outcome.
internal class ConsentGrantTask(
    private val data: ConsentData?,
    private val callback: LRCompletionHandlerCallback
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The caller suspends until the updates finish on the Default pool, and the callback
            // then runs in the caller's context.
            withContext(Dispatchers.Default) {
                // A null handler is skipped, and a throw here skips the later steps and lands in
                // the catch.
                SdkController.primaryConsentHandler?.applyConsentData(data, EventOrigin.API)
                SdkController.secondaryConsentHandler?.applyConsentData(data, EventOrigin.API)
                SdkController.consentRecordManager?.updateConsent(data)
            }
            this.callback.invoke(true, null)
        } catch (error: Exception) {
            this.callback.invoke(false,
                Error("Not able to give consent, error occurred ${error.localizedMessage}."))
        }
    }
}
