package com.selmemex.mobilesdk

import kotlinx.coroutines.CoroutineScope

internal class SaveConfigurationCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SdkController.vendorListManager?.compareAndStoreVendorList(
            SdkController.preferences, SdkController.configurationManager?.configuration
        ) ?: return
    }
}
