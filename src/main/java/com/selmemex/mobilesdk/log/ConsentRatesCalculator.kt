/*
 * Classifies the user's stored consent into a ConsentRatesEvent by checking it against the vendor
 * list and the publisher configuration, then turns such an event into accept/deny flags in
 * storage. calculateConsentRates parses a core TC string and a custom one. It returns early when
 * GDPR is not applied, when input is missing, or when every consent in both strings is empty.
 * Otherwise it compares six granted sets with six expected sets. Custom-segment ids are shifted
 * first (purposes by 24, vendors by 10000), so that core and custom ids share one number space
 * before comparing.
 */
package com.selmemex.mobilesdk.log

import com.selmemex.mobilesdk.RetailConfigFetcher
import com.selmemex.mobilesdk.consentbuilder.ConsentStringParser
import com.selmemex.mobilesdk.model.ConsentRatesEvent
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.storage.ConsentStorage

object ConsentRatesCalculator {
    /**
     * The checks run in order and the first match wins. gdprRequired only takes effect when
     * gdprApplies is exactly 0, so a null gdprApplies falls through to the later checks.
     */
    fun calculateConsentRates(consentString: String, customConsentString: String, vendorList: VendorList?, sdk: RetailConfigFetcher?, gdprApplies: Int?, gdprRequired: Boolean?): ConsentRatesEvent {
        if (gdprRequired == true && gdprApplies == 0) return ConsentRatesEvent.GDPR_NOT_APPLIED
        // If either string is empty the result is UNKNOWN before any parsing, so a user who has
        // only one of the two strings is never classified further.
        if (consentString.isEmpty() || customConsentString.isEmpty()) return ConsentRatesEvent.UNKNOWN

        val coreSegment = consentString.let { ConsentStringParser().parse(it) }
        val customSegment = customConsentString.let { ConsentStringParser().parse(it) }

        // The vendor list is checked only after both strings are parsed, so a null list still
        // costs two parses before UNKNOWN.
        vendorList ?: return ConsentRatesEvent.UNKNOWN

        // True only when neither segment grants any vendor consent, purpose consent or vendor
        // legitimate interest; a segment whose parse result is null counts as empty.
        val isEmptyCoreString = coreSegment?.coreSegment?.vendorConsents.isNullOrEmpty() &&
                customSegment?.coreSegment?.vendorConsents.isNullOrEmpty() &&
                coreSegment?.coreSegment?.purposesConsent.isNullOrEmpty() &&
                customSegment?.coreSegment?.purposesConsent.isNullOrEmpty() &&
                coreSegment?.coreSegment?.vendorLegInts.isNullOrEmpty() &&
                customSegment?.coreSegment?.vendorLegInts.isNullOrEmpty()

        if (isEmptyCoreString) {
            // True when the vendor list is null or when no vendor declares a legitimate-interest
            // purpose.
            val hasNoVendorLegIntPurposes = vendorList.vendorsList
                ?.flatMap { it.legIntPurposes ?: emptyList() }
                ?.isNullOrEmpty() ?: true
            // Only taken into account when the core segment carries its own legitimate interest purposes
            val purposesLegIntIsEmpty = coreSegment?.coreSegment?.purposesLegInt?.let {
                it + (customSegment?.coreSegment?.purposesLegInt ?: emptySet())
            }

            // NO_CONSENT also requires no publisher purposes in either segment. For example, with
            // all consents empty, core purposesLegInt {2} and a vendor list that declares
            // legitimate-interest purposes, this branch is skipped and the full comparison below
            // runs instead.
            if (hasNoVendorLegIntPurposes || purposesLegIntIsEmpty.isNullOrEmpty()) {
                val hasNoPublisherPurposes = coreSegment?.publisherTcSegment?.pubPurposes.isNullOrEmpty() &&
                        customSegment?.publisherTcSegment?.pubPurposes.isNullOrEmpty() &&
                        coreSegment?.publisherTcSegment?.pubPurposesLI.isNullOrEmpty() &&
                        customSegment?.publisherTcSegment?.pubPurposesLI.isNullOrEmpty()
                if (hasNoPublisherPurposes) {
                    return ConsentRatesEvent.NO_CONSENT
                }
            }
        }

        // The expected sets come from the vendor list: ids of vendors that declare at least one
        // purpose or legitimate-interest purpose, and the union of all declared purposes of each
        // kind.
        val vendorsWithPurposes = vendorList.vendorsList?.filter { it.purposes.isNullOrEmpty().not() }?.map { it.id }?.toMutableSet() ?: mutableSetOf()
        val vendorsWithLegIntPurposes = vendorList.vendorsList?.filter { it.legIntPurposes.isNullOrEmpty().not() }?.map { it.id }?.toMutableSet() ?: mutableSetOf()
        val allVendorPurposes = vendorList.vendorsList?.flatMap { it.purposes ?: emptyList() }?.distinct()?.toMutableSet() ?: mutableSetOf()
        val allLegIntPurposes = vendorList.vendorsList?.flatMap { it.legIntPurposes ?: emptyList() }?.distinct()?.toMutableSet() ?: mutableSetOf()

        val isPublisherDataEnabled = sdk?.configuration?.consentDataConfig?.publisher?.enabled
        // Publisher expectations are read only when enabled is exactly true; otherwise they stay
        // empty, so any publisher purpose found in either string then fails its check.
        val publisherCustomPurposes: MutableSet<Int> = if (isPublisherDataEnabled == true) {
            sdk?.configuration?.consentDataConfig?.publisher?.purposes?.map { it.toInt() }?.toMutableSet() ?: mutableSetOf()
        } else mutableSetOf()

        val publisherCustomPurposesLI: MutableSet<Int> = if (isPublisherDataEnabled == true) {
            sdk?.configuration?.consentDataConfig?.publisher?.legIntPurposes?.map { it.toInt() }?.toMutableSet() ?: mutableSetOf()
        } else mutableSetOf()


        val coreSegmentPurposesConsent = coreSegment?.coreSegment?.purposesConsent ?: emptySet()
        // Custom purpose n becomes n+24, so custom purpose 3 is compared as 27. It matches only if
        // the vendor list or configuration already contains the shifted number.
        val customSegmentPurposesConsent = customSegment?.coreSegment?.purposesConsent?.map { it + 24 }?.toSet() ?: emptySet()
        val allPurposesConsent = coreSegmentPurposesConsent + customSegmentPurposesConsent

        val coreSegmentPurposesLI = coreSegment?.coreSegment?.purposesLegInt ?: emptySet()
        val customSegmentPurposesLI = customSegment?.coreSegment?.purposesLegInt?.map { it + 24 }?.toSet() ?: emptySet()
        val allPurposesLegInt = coreSegmentPurposesLI + customSegmentPurposesLI

        val coreSegmentVendorConsent = coreSegment?.coreSegment?.vendorConsents ?: emptySet()
        // Custom vendor 5 becomes 10005 and counts as expected only if the vendor list holds a
        // vendor with id 10005.
        val customSegmentVendorConsent = customSegment?.coreSegment?.vendorConsents?.map { it + 10000 }?.toSet() ?: emptySet()
        val allVendorConsent = coreSegmentVendorConsent + customSegmentVendorConsent

        val coreSegmentLegInt = coreSegment?.coreSegment?.vendorLegInts ?: emptySet()
        val customSegmentLegInt = customSegment?.coreSegment?.vendorLegInts?.map { it + 10000 }?.toSet() ?: emptySet()
        val allVendorLegInt = coreSegmentLegInt + customSegmentLegInt

        val coreSegmentPublisherPurposes = coreSegment?.publisherTcSegment?.pubPurposes ?: emptySet()
        val customSegmentPublisherPurposes = customSegment?.publisherTcSegment?.pubPurposes?.map { it + 24 }?.toSet() ?: emptySet()
        val allPublisherPurposes = coreSegmentPublisherPurposes + customSegmentPublisherPurposes

        val coreSegmentPublisherPurposesLI = coreSegment?.publisherTcSegment?.pubPurposesLI ?: emptySet()
        val customSegmentPublisherPurposesLI = customSegment?.publisherTcSegment?.pubPurposesLI?.map { it + 24 }?.toSet() ?: emptySet()
        val allPublisherPurposesLI = coreSegmentPublisherPurposesLI + customSegmentPublisherPurposesLI

        // Two-way containsAll means set equality. For example, if vendors 1 and 2 declare purposes
        // but only {1} is granted, this is false and the result is PARTIAL_CONSENT.
        val isVendorConsentCorrect = vendorsWithPurposes.containsAll(allVendorConsent) && allVendorConsent.containsAll(vendorsWithPurposes)
        val isVendorLegIntCorrect = vendorsWithLegIntPurposes.containsAll(allVendorLegInt) && allVendorLegInt.containsAll(vendorsWithLegIntPurposes)
        val isPurposesConsentCorrect = allVendorPurposes.containsAll(allPurposesConsent) && allPurposesConsent.containsAll(allVendorPurposes)
        val isPurposesLegIntCorrect = allLegIntPurposes.containsAll(allPurposesLegInt) && allPurposesLegInt.containsAll(allLegIntPurposes)
        val isPublisherPurposesCorrect = publisherCustomPurposes.containsAll(allPublisherPurposes) && allPublisherPurposes.containsAll(publisherCustomPurposes)
        val isPublisherPurposesLICorrect = publisherCustomPurposesLI.containsAll(allPublisherPurposesLI) && allPublisherPurposesLI.containsAll(publisherCustomPurposesLI)


        // FULL_CONSENT requires all six pairs to be equal; one extra or missing id in any pair
        // gives PARTIAL_CONSENT.
        val result = if (isVendorConsentCorrect && isVendorLegIntCorrect && isPurposesConsentCorrect && isPurposesLegIntCorrect && isPublisherPurposesCorrect && isPublisherPurposesLICorrect) ConsentRatesEvent.FULL_CONSENT else ConsentRatesEvent.PARTIAL_CONSENT


        return result
    }

    /**
     * Both flags are always written together so that they end up opposite; a null storage makes
     * every branch a no-op.
     */
    fun applyConsentState(consentType: ConsentRatesEvent, consentStorage: ConsentStorage?) {
        // GDPR_NOT_APPLIED, and any other value not listed, falls to the empty else and leaves the
        // stored flags unchanged.
        when (consentType) {
            ConsentRatesEvent.FULL_CONSENT, ConsentRatesEvent.PARTIAL_CONSENT, ConsentRatesEvent.UNKNOWN -> {
                consentStorage?.setConsentAccept(true)
                consentStorage?.setConsentDeny(false)
            }
            ConsentRatesEvent.NO_CONSENT -> {
                consentStorage?.setConsentDeny(true)
                consentStorage?.setConsentAccept(false)
            }
            else -> {
            }
        }
    }
}
