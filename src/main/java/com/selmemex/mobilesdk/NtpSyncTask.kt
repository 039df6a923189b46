package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.service.ntp.TimingManager
import com.selmemex.mobilesdk.util.logWarning
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

/**
 * NTP ile zaman senkronizasyonu yapar. IOException yutulur ve logWarning'le
 * loglanır; bu durumda cihaz saati kullanılır.
 */
internal suspend fun CoroutineScope.ntpSyncTask() {
    try {
        // Only IOException is caught; any other exception from synchronize reaches the caller.
        TimingManager.getInstance().synchronize()
    } catch (e: IOException) {
        logWarning(this, "NTP error occurred, device time will be used.")
    }
}
