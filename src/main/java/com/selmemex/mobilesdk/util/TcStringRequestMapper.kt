/*
 * Copies a parsed TC string into the request objects. The core segment is copied field by field,
 * with its two instants turned into epoch milliseconds. Each optional segment is copied only when
 * present and is otherwise null. The allowed and disclosed vendor segments both become vendor id
 * lists, and the publisher segment keeps its purpose sets and custom purposes.
 */
package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.consentbuilder.TcStringParts
import com.selmemex.mobilesdk.model.CoreTCStringData
import com.selmemex.mobilesdk.model.OOBTCStringData
import com.selmemex.mobilesdk.model.PublisherTCStringData
import com.selmemex.mobilesdk.model.TCStringDataRequest

/**
 * Maps the segments of a parsed TC string to the request form sent with the audit log.
 */
internal object TcStringRequestMapper {
    fun toRequest(parts: TcStringParts): TCStringDataRequest {
        val core = parts.coreSegment
        return TCStringDataRequest(
            CoreTCStringData(
                core.created.toEpochMilli(),
                core.lastUpdated.toEpochMilli(),
                core.cmpId,
                core.cmpVersion,
                core.consentScreen,
                core.consentLanguage,
                core.vendorListVersion,
                core.policyVersion,
                core.isServiceSpecific(),
                core.usesNonStandardStacks(),
                core.specialFeatureOptIns,
                core.purposesConsent,
                core.purposesLegInt,
                core.isOutOfBand,
                core.publisherCountryCode,
                core.vendorConsents,
                core.vendorLegInts,
                core.publisherRestrictions
            ),
            parts.allowedVendorsSegment?.let { OOBTCStringData(it.vendorIds()) },
            parts.disclosedVendorsSegment?.let { OOBTCStringData(it.vendorIds()) },
            parts.publisherTcSegment?.let {
                // The custom purpose count is passed next to the custom purposes themselves and is
                // taken from their size.
                PublisherTCStringData(
                    it.pubPurposes,
                    it.pubPurposesLI,
                    it.pubCustomPurposes.size,
                    it.pubCustomPurposes,
                    it.pubCustomPurposesLI
                )
            }
        )
    }
}
