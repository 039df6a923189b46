/*
 * Builds an additional-consent string from a set of allowed vendor ids and saves it to storage.
 * updateConsent and refreshConsent both get the id set from buildVendorIds and pass it to
 * storeAcString, which generates the string and writes it out. The acString field holds the latest
 * generated value and starts from what storage held. A vendor is included only if it is in the
 * offline list, is flagged isFromATPList, is allowed, and covers the required purposes.
 */
package com.selmemex.mobilesdk.consent

import com.selmemex.mobilesdk.RetailConfigFetcher
import com.selmemex.mobilesdk.VendorListManager
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.storage.ConsentStorage

internal class AcStringManager(
    private val vendorListSource: VendorListManager?,
    private val acStringStorage: ConsentStorage?,
    private val configurationSource: RetailConfigFetcher?,
    private val acStringGenerator: AcStringGenerator
) {
    private var acString = acStringStorage?.getAddtlConsent()

    suspend fun updateConsent(consentData: ConsentData?) {
        val allowedVendorIds: Set<Int> = buildVendorIds(consentData)
        storeAcString(allowedVendorIds)
    }

    /**
     * Passing newConsent = false leaves the purpose, vendor and ATP sets empty, so the string is
     * always regenerated for no vendors.
     */
    suspend fun refreshConsent() {
        val allowedVendorIds: Set<Int> = buildVendorIds(
            consentData = null,
            newConsent = false
        )
        storeAcString(allowedVendorIds)
    }

    suspend fun storeAcString(allowedVendorIds: Set<Int>) {
        acString = acStringGenerator.generate(allowedVendorIds)
        saveAcString()
    }

    private fun saveAcString() {
        acStringStorage?.setAddtlConsent(acString!!)
    }

    private suspend fun buildVendorIds(
        consentData: ConsentData?,
        newConsent: Boolean = true
    ): MutableSet<Int> {
        val offlineVendorList: VendorList? = vendorListSource?.offlineVendorList

        var allowedPurposeIds: MutableSet<Int> = mutableSetOf()
        var allowedVendorIds: MutableSet<Int> = mutableSetOf()

        if (newConsent) {
            // The caller's consentData lists are pruned in place before purposes and vendors are
            // read from them.
            consentData?.let { filterConsentData(it, offlineVendorList) }
            allowedPurposeIds =
                collectPurposeIds(consentData, offlineVendorList)
            allowedVendorIds =
                getCustomVendorIds(consentData, offlineVendorList)
        }

        val atpVendors: MutableSet<Vendor> =
            getAtpVendors(newConsent, offlineVendorList)

        // If the allowed purposes lack any required id, no vendor passes. Otherwise a vendor
        // passes if its id is allowed and its own purposes include every required id; vendor 20005
        // then yields 5.
        val allowedVendors: MutableSet<Vendor> =
            if (allowedPurposeIds.containsAll(ConsentIds.getRequiredIds()))
                atpVendors.filter { it.id in allowedVendorIds &&
                    it.purposes?.containsAll(ConsentIds.getRequiredIds()) ?: false}
                    .toMutableSet()
            else mutableSetOf()

        // Vendor ids above 20000 are stored with an offset of 20000
        return allowedVendors.map { it.id - 20000 }.toMutableSet()
    }

    private fun collectPurposeIds(
        consentData: ConsentData?,
        offlineVendorList: VendorList?
    ): MutableSet<Int> {
        // Purposes from consentData take priority and are kept only within 1..24. If consentData
        // or its list is null, the purposes of all offline vendors are used instead.
        return consentData?.purposesAllowed
            ?.filter { it in 1..24 }
            ?.toMutableSet()
            ?: offlineVendorList?.vendorsList
                ?.flatMap { vendor -> vendor.purposes.orEmpty() }
                ?.toMutableSet()
            ?: mutableSetOf()
    }

    private fun getCustomVendorIds(
        consentData: ConsentData?,
        offlineVendorList: VendorList?
    ): MutableSet<Int> {
        // Allowed ids from consentData take priority, otherwise every offline vendor id is used.
        // Only ids above 20000 are kept, so the later offset gives positive ids.
        return consentData?.vendorsAllowed
            ?.filter { it > 20000 }
            ?.toMutableSet()
            ?: offlineVendorList?.vendorsList
                ?.map { vendor -> vendor.id }
                ?.filter { it > 20000 }
                ?.toMutableSet()
            ?: mutableSetOf()
    }

    private fun getAtpVendors(
        newConsent: Boolean,
        offlineVendorList: VendorList?
    ): MutableSet<Vendor> {
        return if (newConsent) offlineVendorList?.vendorsList
            ?.filter {
                it.purposes?.isNotEmpty() == true &&
                        it.isFromATPList
            }
            ?.toMutableSet()
            ?: mutableSetOf() else mutableSetOf()
    }

    private fun filterConsentData(
        consentData: ConsentData,
        offlineVendorList: VendorList?
    ) {
        val retailVendors = configurationSource?.configuration?.consentDataConfig?.vendors
        if (!retailVendors.isNullOrEmpty()) {
            // Pruning runs only when the retail configuration lists vendors. An id is removed only
            // when the offline list exists and lacks it; if the offline list is null, the
            // comparison is null rather than false, so nothing is removed.
            consentData.vendorsAllowed?.removeAll {
                offlineVendorList?.vendorsList?.map { it.id }?.contains(it) == false
            }
            consentData.purposesAllowed?.removeAll {
                offlineVendorList?.purposesList?.map { it.id }?.contains(it) == false
            }
        }
    }
}
