/*
 * When a vendor list manager is set, compares and stores the vendor list using the controller's
 * preferences and configuration.
 */
package com.selmemex.mobilesdk

import kotlinx.coroutines.CoroutineScope

internal class CompareAndStoreVendorListCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Configuration is passed as null when no configuration manager is set.
        SdkController.vendorListManager?.compareAndStoreVendorList(
            SdkController.preferences, SdkController.configurationManager?.configuration
        ) ?: return
    }
}
