/*
 * Bootstraps the SDK: the global vendor list and the configuration are fetched concurrently and
 * both are awaited, and GDPR applicability is then launched separately. After that, a freshly
 * fetched vendor list is stored and saved with newly loaded translations; otherwise a previously
 * stored list gets translations applied.
 */
package com.selmemex.mobilesdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Global vendor list ve konfigürasyon paralel olarak çekilir, ardından geolocation ayrı başlatılır.
 * Vendor list alındıysa çeviriler yüklenip kaydedilir; alınamadıysa veritabanında kayıtlı liste
 * varsa çeviriler yüklenip uygulanır.
 */
internal suspend fun CoroutineScope.bootstrapCoordinator() {
    val deferVendor = async { SdkController.fetchGlobalVendorList() }
    val deferConfig = async { SdkController.loadConfiguration() }

    // Only an explicit true counts as success; a null or false result takes the fallback branch.
    val vendorOk = deferVendor.await() == true
    deferConfig.await()

    launch { SdkController.determineGdprApplies() }

    if (vendorOk) {
        // Storing runs on Dispatchers.Default alongside translation loading, which does not wait
        // for it.
        launch(Dispatchers.Default) {
            SdkController.vendorListManager?.compareAndStoreVendorList(SdkController.preferences, SdkController.configurationManager?.configuration)
        }
        val loadOk = SdkController.translationRepository?.loadTranslations(SdkController.configurationManager?.configuration, SdkController.resolveLocale())
        if (loadOk == true) {
            SdkController.vendorListManager?.persistConfigurationAndTranslations(SdkController.configurationManager?.configuration, SdkController.translationRepository?.translations)
        }
    } else {
        val db = SdkController.consentDatabase
        // Without a stored vendor list there is nothing to apply, so bootstrap ends here.
        if (db == null || !db.hasVendorList()) return
        SdkController.translationRepository?.loadTranslations(SdkController.configurationManager?.configuration, SdkController.resolveLocale())
        SdkController.vendorListManager?.applyConfigurationAndTranslations(SdkController.configurationManager?.configuration, SdkController.translationRepository?.translations)
    }
}
