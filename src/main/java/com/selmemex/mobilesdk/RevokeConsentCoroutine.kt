/*
 * Handles a revoke-consent request. On the Default dispatcher it refreshes the primary and
 * secondary consent strings with API origin, then refreshes the consent record. The result goes to
 * the completion callback: true when the steps finish, or false with the error message.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.model.EventOrigin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RevokeConsentCoroutine(
    private val callback: LRCompletionHandlerCallback
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            withContext(Dispatchers.Default) {
                SdkController.primaryConsentHandler?.refreshConsentString(EventOrigin.API)

                SdkController.secondaryConsentHandler?.refreshConsentString(EventOrigin.API)

                // A missing record manager only ends the block early, so success is still
                // reported.
                SdkController.consentRecordManager?.refreshConsent() ?: return@withContext
            }
            callback.invoke(true, null)
        } catch (ex: Exception) {
            // Any exception from the refresh steps becomes a false result carrying its message.
            callback.invoke(false, Error("Not able to revoke consent, error occurred ${ex.localizedMessage}."))
        }
    }
}
