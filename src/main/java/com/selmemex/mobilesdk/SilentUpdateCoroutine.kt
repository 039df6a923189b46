/*
 * Refreshes data in the background on the IO dispatcher by fetching the vendor list and
 * configuration in parallel, then running follow-up work based on the vendor-list result. Any
 * exception is caught and logged as a warning.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.util.logWarning
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Refreshes the vendor list and configuration in the background; failures are only logged.
 */
internal class SilentUpdateCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            withContext(Dispatchers.IO) {
                // Both fetches start concurrently, and awaiting both ensures the configuration has
                // loaded before the translation step reads it.
                val gvlLoaded = async { SdkController.fetchGlobalVendorList() }
                val configFetched = async { SdkController.loadConfiguration() }
                val isGvlLoaded = gvlLoaded.await()
                configFetched.await()
                // Only an explicit true result runs the vendor-list comparison and the translation
                // refresh.
                if (isGvlLoaded == true) {
                    launch(Dispatchers.Default, block = CompareAndStoreVendorListCoroutine())
                    val translationUpdated = SdkController.translationRepository?.loadTranslations(
                        SdkController.configurationManager?.configuration,
                        SdkController.resolveLocale()
                    )
                    // Configuration and translations are persisted only when loading reports an
                    // update; a null repository gives null and skips this.
                    if (translationUpdated == true) {
                        SdkController.vendorListManager?.persistConfigurationAndTranslations(
                            SdkController.configurationManager?.configuration,
                            SdkController.translationRepository?.translations
                        )
                    }
                }
                // These run regardless of the vendor-list result, and withContext waits for these
                // child launches before returning.
                launch(block = ClearDatabaseCoroutine())
                launch { if (SdkController.shouldRefreshToday()) SdkController.sendDauEvent() }
            }
        } catch (e: Exception) {
            scope.logWarning(message = "Silent update failed: ${e.localizedMessage}")
        }
    }
}
