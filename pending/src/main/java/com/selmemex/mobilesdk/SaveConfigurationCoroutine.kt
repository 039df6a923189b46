package com.selmemex.mobilesdk

import kotlinx.coroutines.CoroutineScope

internal class SaveConfigurationCoroutine : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SdkManager.vendorListServiceManager?.persistConfigurationAndTranslations(
            SdkManager.preferences, SdkManager.configurationManager?.configuration
        ) ?: return
    }
}
