package com.selmemex.mobilesdk.model.tcfcommands

import android.content.Context
import androidx.preference.PreferenceManager
import com.selmemex.mobilesdk.SdkController
import com.selmemex.mobilesdk.consentbuilder.ConsentStringParser
import com.selmemex.mobilesdk.database.PrivacyRepository
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.TcDataCallback
import com.selmemex.mobilesdk.storage.ConsentStorage
import com.selmemex.mobilesdk.util.logError
import com.selmemex.mobilesdk.util.logInfo
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TCDataHandler {

    suspend fun executeCommand(callback: Any?, ids: Any?, context: Context?) {
        val consentStorage : ConsentStorage? = context?.let {
            // The application context is used so no Activity is kept by the storage.
            ConsentStorage(PreferenceManager.getDefaultSharedPreferences(it.applicationContext))
        }

        val privacyRepository : PrivacyRepository? = context?.let { PrivacyRepository(it.applicationContext) }

        // Ensure the callback is of the correct type
        val tcDataCallback = callback as? TcDataCallback
        // A wrong callback type gets no reply, since there is nothing to call.
        if (tcDataCallback == null) {
            logError(this@TCDataHandler, "__tcfapi: getTCFData unexpected callback type.")
            return
        }

        // Check if GDPR applies
        if (consentStorage?.getGdprApplies() == -1) {
            // GDPR applies is unknown
            logError(this@TCDataHandler, "__tcfapi: GDPR applies is unknown.")
        } else {
            // Anything other than an int array is treated as no vendor id filter
            val intIds = ids as? IntArray
            if (intIds == null || intIds.isEmpty()) {
                // No filter, send the full data
                val tcData = getTcData(privacyRepository, consentStorage)
                // The success flag is false exactly when no data was produced.
                tcDataCallback.invoke(tcData, tcData != null)
                logInfo(this@TCDataHandler, "__tcfapi: Sent callback for getTCFData.")
            } else {
                // Vendor ids must be positive
                val invalidIds = intIds.filter { it <= 0 }
                // A single non-positive id rejects the whole request rather than being dropped.
                if (invalidIds.isNotEmpty()) {
                    // Invalid parameter found
                    tcDataCallback.invoke(null, false)
                    logError(this@TCDataHandler, "__tcfapi: Invalid number found in getTCData parameters.")
                } else {
                    // Use callback for filtered data
                    val tcData = getTcData(privacyRepository, consentStorage, intIds)
                    tcDataCallback.invoke(tcData, tcData != null)
                    logInfo(this@TCDataHandler, "__tcfapi: Sent callback for filtered getTCFData.")
                }
            }
        }
    }

    internal suspend fun getTcData(privacyRepository: PrivacyRepository?, consentStorage: ConsentStorage?, ids: IntArray? = null): TCData? {
        // Values are held in AtomicReferences because the collector reads and writes them on the
        // IO dispatcher.
        val tcString = AtomicReference<String?>(consentStorage?.getTcString())
        val tcfPolicyVersion = AtomicReference<Int?>(2)
        val cmpId = AtomicReference<Int?>(3)
        val cmpVersion = AtomicReference<Int?>(1)
        // A null storage yields false here, which takes the early return below.
        val gdprApplies = AtomicReference<Boolean?>(consentStorage?.getGdprApplies() == 1)

        // Without GDPR only the policy and CMP fields are filled and the IO collection is skipped.
        if (gdprApplies.get() != true) {
            return TCData(
                null,
                tcfPolicyVersion.get(),
                cmpId.get(),
                cmpVersion.get(),
                gdprApplies.get(),
                null, null, null, null, null, null, null, null, null, null, null, null, null
            )
        }
        val eventStatus = AtomicReference(SdkController.getLastCmpEvent())
        val cmpStatus = AtomicReference(SdkController.getSdkStatus())
        val isServiceSpecific = AtomicReference<Boolean?>(true)
        val useNonStandardStacks = AtomicReference<Boolean?>(consentStorage?.getUseNonStandardStacks() == 1)
        val publisherCC = AtomicReference(consentStorage?.getPublisherCC())
        val purposeOneTreatment = AtomicReference<Boolean?>(consentStorage?.getPurposeOneTreatment() == 1)
        val tcData = AtomicReference<TCData?>(null)

        // The block fills tcData on the IO dispatcher
        withContext(
            Dispatchers.IO,
            TCDataCollector(
                this,
                ids,
                privacyRepository,
                consentStorage,
                tcData,
                tcString,
                tcfPolicyVersion,
                cmpId,
                cmpVersion,
                gdprApplies,
                eventStatus,
                cmpStatus,
                isServiceSpecific,
                useNonStandardStacks,
                publisherCC,
                purposeOneTreatment
            )
        )
        // withContext returns only after the block finishes, so this reads its result, or null if
        // it set nothing.
        return tcData.get()
    }

    internal fun parseBinary(binaryString: String?, ids: IntArray?): Map<String, Boolean> {
        // Check if the binaryString is null or empty
        val input = binaryString ?: return emptyMap()
        if (input.isEmpty()) return emptyMap()

        // If ids are provided, only parse those specific IDs
        return if (ids != null && ids.isNotEmpty()) {
            // Ids are 1-based positions in the string, and ids past its end map to false. For
            // example, "101" with ids [1, 2, 5] gives {"1": true, "2": false, "5": false}.
            ids.associateBy({ it.toString() }) { id ->
                // Check if the binaryString contains a valid entry for this ID
                id <= input.length && input[id - 1] == '1'
            }
        } else {
            // Parse all IDs in the binaryString
            input.withIndex().associateBy({ (index, _) -> (index + 1).toString() }) { (_, char) ->
                char == '1'
            }
        }
    }

    internal fun parsePublisherRestrictions(
        ids: IntArray?,
        consentStorage: ConsentStorage?
    ): Map<String, Map<String, Int>> {
        val parts = consentStorage?.getTcString()?.let { tc -> ConsentStringParser().parse(tc) }

        if (parts?.coreSegment?.publisherRestrictions.isNullOrEmpty()) {
            return emptyMap()
        } else {
            // Restrictions sharing a purpose are merged into one vendor map, and a later
            // restriction wins for a repeated vendor. For example, purpose 2 with vendors {7: 0}
            // and then {7: 1, 9: 1} gives {"2": {"7": 1, "9": 1}}. A null ids array keeps every
            // vendor, and a missing restriction type becomes 3.
            return parts?.coreSegment?.publisherRestrictions?.map { restriction ->
                val vendorMap = restriction.vendors?.filter { id -> ids?.contains(id) ?: true }?.associate { vendorID ->
                    vendorID.toString() to (restriction.restrictionType ?: 3)
                } ?: emptyMap()

                restriction.purposeId.toString() to vendorMap
            }?.groupBy({ it.first }, { it.second })?.mapValues { (_, maps) -> maps.reduce { all, more -> all + more } } ?: emptyMap()
        }
    }

    internal suspend fun parseOOBData(
        isDisclosedVendors: Boolean,
        ids: IntArray?,
        privacyRepository: PrivacyRepository?,
        consentStorage: ConsentStorage?
    ): Map<String, Boolean> {
        // Step 1: Parse the consent string
        val parts = consentStorage?.getTcString()?.let { ConsentStringParser().parse(it) }

        // Step 2: Get the set of vendor IDs from the disclosed or allowed vendors segment
        val vendorSet = if (isDisclosedVendors) {
            parts?.disclosedVendorsSegment?.vendorIds()
        } else {
            parts?.allowedVendorsSegment?.vendorIds()
        }

        // An absent or empty segment yields an empty map even when ids were requested.
        if (vendorSet.isNullOrEmpty()) return emptyMap()

        // Step 3: Use the provided IDs if they exist
        return if (ids?.isNotEmpty() == true) {
            // Explicit ids take precedence over the repository's vendor list.
            ids.associateBy({ it.toString() }) { vendorID ->
                vendorSet.contains(vendorID) // Check if the vendor ID is in the set
            }
        } else {
            // Step 4: Use privacy repository to get vendor IDs if provided
            privacyRepository?.getVendorIds()?.associateBy({ it.toString() }) { vendorID ->
                vendorSet.contains(vendorID) // Check if the vendor ID is in the set
            } ?: emptyMap() // If no repository or vendor IDs are available, return an empty map
        }
    }

}
