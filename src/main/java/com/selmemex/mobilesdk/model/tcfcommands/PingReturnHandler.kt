/*
 * Answers a __tcfapi ping by gathering consent values from the default shared preferences, the SDK
 * status and CMP visibility, and the vendor list version from the database into a PingReturn.
 * executeCommand builds both stores from the application context and checks the callback type. It
 * then runs getPingReturn on the IO dispatcher and hands the result to the callback on that
 * background thread.
 */
package com.selmemex.mobilesdk.model.tcfcommands

import android.content.Context
import androidx.preference.PreferenceManager
import com.selmemex.mobilesdk.SdkController
import com.selmemex.mobilesdk.ViewState
import com.selmemex.mobilesdk.database.PrivacyRepository
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.PingReturnCallback
import com.selmemex.mobilesdk.storage.ConsentStorage
import com.selmemex.mobilesdk.util.logError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * This class handles the pingReturn call given on __tcfapi.
 *
 * It builds the PingReturn from the stored consent values, the current
 * SDK status and the vendor list version kept in the database.
 */
class PingReturnHandler {

    /**
     * A callback that is not a PingReturnCallback is logged and dropped, so that caller gets no
     * reply; a null context still produces one.
     */
    fun executeCommand(
        callback: Any?,
        context: Context?
    ) {
        val sharedPreferencesStorage = context?.let {
            ConsentStorage(PreferenceManager.getDefaultSharedPreferences(it.applicationContext))
        }
        val databaseManager = context?.let { PrivacyRepository(it.applicationContext) }

        if (callback !is PingReturnCallback) {
            logError(this, "__tcfapi: pingReturn unexpected callback type.")
            return
        }

        // The reads run on the IO dispatcher in a new scope that nothing here keeps or cancels.
        CoroutineScope(Dispatchers.IO).launch {
            val pr = getPingReturn(
                databaseManager, sharedPreferencesStorage
            )
            callback.invoke(pr)
        }
    }

    private suspend fun getPingReturn(
        databaseManager: PrivacyRepository?, sharedPreferencesStorage: ConsentStorage?,
    ): PingReturn {
        // Only a stored value of 1 gives true; any other value, or no storage because the context
        // was null, gives false.
        val gdprApplies: Boolean = sharedPreferencesStorage?.getGdprApplies() == 1
        val isLoaded: Boolean = SdkController.getSdkStatus() == ViewState.LOADED.name
        val sdkStatus: String = SdkController.getSdkStatus()
        val displayStatus: String? = SdkController.getCmpVisibility()
        val cmpSdkVersion: Int? = sharedPreferencesStorage?.getCmpSdkVersion()
        val cmpSdkId: Int? = sharedPreferencesStorage?.getCmpSdkId()
        // With a null context, this and the other storage-backed fields stay null.
        val vendorListVersion: Int? = databaseManager?.getVendorListVersion()
        val policyVersion: Int? = sharedPreferencesStorage?.getPolicyVersion()

        // apiVersion is fixed at "2", while the other fields pass through as read.
        return PingReturn(
            gdprApplies = gdprApplies,
            cmpLoaded = isLoaded,
            cmpStatus = sdkStatus,
            displayStatus = displayStatus,
            apiVersion = "2",
            cmpVersion = cmpSdkVersion,
            cmpId = cmpSdkId,
            gvlVersion = vendorListVersion,
            tcfPolicyVersion = policyVersion
        )
    }
}
