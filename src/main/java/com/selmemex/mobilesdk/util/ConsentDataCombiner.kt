package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.consentbuilder.TcStringParts
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.VendorConsent
import com.selmemex.mobilesdk.model.VendorData
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.tcstring.publishertc.PublisherConsent

/**
 * Joins the IAB TC string and the SelmeMex TC string (which carries the custom ids, offset by 12
 * for special features, 24 for purposes and 10000 for vendors) into one set of consent choices.
 */
internal object ConsentDataCombiner {

    fun buildConsentData(
        tcString: TcStringParts?,
        tcStringL: TcStringParts?,
        configuration: Configuration?
    ): ConsentData? {
        val core = tcString?.coreSegment ?: return null
        val custom = tcStringL?.coreSegment
        val publisherConsent = if (configuration?.consentDataConfig?.publisher?.enabled == true) {
            PublisherConsent(
                tcString.publisherTcSegment?.pubPurposes.orEmpty().isNotEmpty() ||
                        tcStringL?.publisherTcSegment?.pubPurposes.orEmpty().isNotEmpty(),
                tcString.publisherTcSegment?.pubPurposesLI.orEmpty().isNotEmpty() ||
                        tcStringL?.publisherTcSegment?.pubPurposesLI.orEmpty().isNotEmpty()
            )
        } else null
        return ConsentData(
            (core.specialFeatureOptIns + custom?.specialFeatureOptIns.orEmpty().map { it + 12 }).toMutableSet(),
            (core.purposesConsent + custom?.purposesConsent.orEmpty().map { it + 24 }).toMutableSet(),
            (core.purposesLegInt + custom?.purposesLegInt.orEmpty().map { it + 24 }).toMutableSet(),
            (core.vendorConsents + custom?.vendorConsents.orEmpty().map { it + 10000 }).toMutableSet(),
            (core.vendorLegInts + custom?.vendorLegInts.orEmpty().map { it + 10000 }).toMutableSet(),
            publisherConsent
        )
    }

    /**
     * A vendor has consent when it is consented itself and so are the purposes and special
     * features asked for (by default the ones it declares in the vendor list).
     */
    fun buildVendorConsents(
        vendors: List<VendorData>,
        tcString: TcStringParts?,
        tcStringL: TcStringParts?,
        configuration: Configuration?,
        vendorList: VendorList?
    ): List<VendorConsent> {
        val consentData = buildConsentData(tcString, tcStringL, configuration)
        return vendors.map { data ->
            val vendor = vendorList?.vendorsList?.firstOrNull { it.id == data.vendorId }
            val purposes = data.purposesIds ?: vendor?.purposes.orEmpty().toSet()
            val specialFeatures = data.specialFeaturesIds ?: vendor?.specialFeatures.orEmpty().toSet()
            VendorConsent(
                data.vendorId,
                consentData != null &&
                        consentData.vendorsAllowed.contains(data.vendorId) &&
                        consentData.purposesAllowed.containsAll(purposes) &&
                        consentData.specialFeaturesAllowed.containsAll(specialFeatures)
            )
        }
    }
}
