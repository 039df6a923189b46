package com.selmemex.mobilesdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Bugün yenileme gerekiyorsa DAU event'ini gönderir. TC string boşsa
 * göndermeden önce 15 sn beklenir.
 */
internal suspend fun CoroutineScope.periodicRefreshLoop() {
    if (!SdkController.shouldRefreshToday()) {
        return
    }
    val tc = SdkController.preferences?.getTcString()
    if (tc == null || tc.isEmpty()) {
        // The TC string is not read again after this wait; the DAU event is sent either way.
        delay(15_000L)
    }
    if (isActive) SdkController.sendDauEvent()
}
