/*
 * Follows the same revoke flow as the API-origin variant, but tags both consent string refreshes
 * with the origin given at construction. The callback gets true once the steps finish, or false
 * with the exception's message.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.model.EventOrigin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RevokeConsentWithOriginCoroutine(
    private val origin: EventOrigin,
    private val callback: LRCompletionHandlerCallback
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            withContext(Dispatchers.Default) {
                SdkController.primaryConsentHandler?.refreshConsentString(origin)

                SdkController.secondaryConsentHandler?.refreshConsentString(origin)

                // Null handlers and a null record manager are skipped without error, so the
                // callback still reports true.
                SdkController.consentRecordManager?.refreshConsent() ?: return@withContext
            }
            callback.invoke(true, null)
        } catch (ex: Exception) {
            callback.invoke(false, Error("Not able to revoke consent, error occurred ${ex.localizedMessage}."))
        }
    }
}
