/*
 * Reads stored TCF consent data and assembles it into one TCData snapshot, which is written into
 * an AtomicReference shared with the caller. When invoked with a scope, the collector first asks
 * the handler for two out-of-band maps, then switches to the default dispatcher. There it decodes
 * each stored consent string from ConsentStorage and combines the results with the header values
 * held in the other AtomicReferences. Any Exception along the way is logged and leaves tcData
 * unchanged.
 */
package com.selmemex.mobilesdk.model.tcfcommands

import com.selmemex.mobilesdk.database.PrivacyRepository
import com.selmemex.mobilesdk.storage.ConsentStorage
import com.selmemex.mobilesdk.util.logError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicReference

/**
 * Collects the stored TC data and builds the [TCData] for getTcData.
 */
internal class TCDataCollector(
    private val handler: TCDataHandler,
    private val filter: IntArray?,
    private val databaseManager: PrivacyRepository?,
    private val sharedPreferences: ConsentStorage?,
    private val tcData: AtomicReference<TCData?>,
    private val tcString: AtomicReference<String?>,
    private val tcfPolicyVersion: AtomicReference<Int?>,
    private val cmpId: AtomicReference<Int?>,
    private val cmpVersion: AtomicReference<Int?>,
    private val gdprApplies: AtomicReference<Boolean?>,
    private val eventStatus: AtomicReference<String?>,
    private val cmpStatus: AtomicReference<String?>,
    private val isServiceSpecific: AtomicReference<Boolean?>,
    private val useNonStandardStacks: AtomicReference<Boolean?>,
    private val publisherCC: AtomicReference<String?>,
    private val purposeOneTreatment: AtomicReference<Boolean?>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Parses both out-of-band vendor maps, then builds the tcData object
     * on the default dispatcher. Parsing errors are logged.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Local holder for the parsed OutOfBand, which buildTcData reads back through get.
            val oob = AtomicReference<OutOfBand?>()
            // The handler is called twice, differing only in the boolean flag; the false result
            // and the true result become the first and second arguments of OutOfBand.
            val vendors = handler.parseOOBData(false, filter, databaseManager, sharedPreferences)
            val publishers = handler.parseOOBData(true, filter, databaseManager, sharedPreferences)
            oob.set(OutOfBand(vendors, publishers))
            // withContext suspends until buildTcData returns, so invoke completes only after
            // tcData is set, and exceptions thrown inside still reach the catch below.
            withContext(Dispatchers.Default) {
                buildTcData(oob)
            }
        } catch (e: Exception) {
            // Only the localized message is logged; tcData keeps whatever value it held before
            // this call.
            scope.logError("Get TCData parsing error: ${e.localizedMessage}.")
        }
    }

    /**
     * Builds the TCData object retrieved by getTCData with all public TC Data fields.
     * @param oob holder of the parsed [OutOfBand] data.
     */
    private fun buildTcData(oob: AtomicReference<OutOfBand?>) {
        // Purpose bits are parsed with a null filter, so they are not narrowed the way vendor
        // entries are.
        val purpose = PairConsents(
            consents = handler.parseBinary(sharedPreferences?.getPurposeConsents(), null),
            legitimateInterests = handler.parseBinary(
                sharedPreferences?.getPurposeLegitimateInterests(),
                null
            )
        )
        // Vendor consents and legitimate interests pass the caller's filter to parseBinary.
        val vendor = PairConsents(
            consents = handler.parseBinary(sharedPreferences?.getVendorConsents(), filter),
            legitimateInterests = handler.parseBinary(
                sharedPreferences?.getVendorLegitimateInterests(),
                filter
            )
        )
        // Special feature opt-ins are parsed without the filter, like purposes.
        val specialFeatureOptIns = handler.parseBinary(
            sharedPreferences?.getSpecialFeaturesOptIns(),
            null
        )

        // Of the publisher fields, only restrictions receive the filter; the custom purpose pairs
        // use null.
        val publisher = Publisher(
            consents = handler.parseBinary(sharedPreferences?.getPublisherConsent(), null),
            legitimateInterests = handler.parseBinary(
                sharedPreferences?.getPublisherLegitimateInterests(),
                null
            ),
            customPurpose = PairConsents(
                consents = handler.parseBinary(
                    sharedPreferences?.getPublisherCustomPurposesConsents(),
                    null
                ),
                legitimateInterests = handler.parseBinary(
                    sharedPreferences?.getPublisherCustomPurposesLegitimateInterests(),
                    null
                )
            ),
            restrictions = handler.parsePublisherRestrictions(filter, sharedPreferences),
        )
        // Each header reference is read once here, so the TCData reflects the values present at
        // build time, and set replaces the whole previous snapshot.
        tcData.set(TCData(
            tcString = tcString.get(),
            tcfPolicyVersion = tcfPolicyVersion.get(),
            cmpId = cmpId.get(),
            cmpVersion = cmpVersion.get(),
            gdprApplies = gdprApplies.get(),
            eventStatus = eventStatus.get(),
            cmpStatus = cmpStatus.get(),
            isServiceSpecific = isServiceSpecific.get(),
            useNonStandardStacks = useNonStandardStacks.get(),
            publisherCC = publisherCC.get(),
            purposeOneTreatment = purposeOneTreatment.get(),
            outOfBand = oob.get(),
            purposes = purpose,
            vendor = vendor,
            specialFeatureOptins = specialFeatureOptIns,
            publisher = publisher,
            listenerId = "",
            addtlConsent = sharedPreferences?.getAddtlConsent()
        ))
    }
}
