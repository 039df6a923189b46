/*
 * Keeps two copies of a vendor list: one fetched from the network and an offline one read from the
 * repository or a bundled file when the fetch fails. Callers start with refreshVendorList. On
 * success, persistConfigurationAndTranslations filters the fetched list by configuration, merges
 * translations, makes it the offline copy and writes it to the database. On failure,
 * applyConfigurationAndTranslations runs the same steps on the offline copy. Persisting and
 * comparing dereference the fetched list with !!, so both need a successful refresh first.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.database.PrivacyRepository
import com.selmemex.mobilesdk.database.VendorListComparator
import com.selmemex.mobilesdk.model.Translation
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.PublisherConfiguration
import com.selmemex.mobilesdk.storage.ConsentStorage
import com.selmemex.mobilesdk.storage.VendorListLoader
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import com.selmemex.mobilesdk.vendors.VendorListNetworkProvider
import com.selmemex.mobilesdk.util.logDebug
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class VendorListManager(
    private val networkProvider: VendorListNetworkProvider,
    private val database: PrivacyRepository?,
    private val fallbackFileReader: VendorListLoader?
) {

    /**
     * Latest list from the network; every refresh overwrites it, so it is null whenever the last
     * fetch returned null.
     */
    private var vendorList: VendorList? = null
    /**
     * Fallback list that outside code can read but only this class assigns.
     */
    var offlineVendorList: VendorList? = null
        private set

    /**
     * Returns true only when the network returned a list. On failure the offline list is loaded
     * just once; later failed refreshes keep the list already held instead of reading storage
     * again.
     */
    suspend fun refreshVendorList(): Boolean {
        vendorList = networkProvider.fetchVendorList()

        return if (vendorList != null) {
            true
        } else {
            if (offlineVendorList == null) {
                offlineVendorList = loadOfflineVendorList()
            }
            false
        }
    }

    suspend fun loadOfflineVendorList(): VendorList? {
        logDebug(this, "Getting offline GVL...")

        // The database copy is used whenever it exists; otherwise the bundled file is read and
        // parsed. With no repository and no file reader the result is null.
        return if (database != null && database.hasVendorList()) {
            logDebug(this, "Getting offline GVL from DB.")
            database.getVendorList()
        } else {
            logDebug(this, "Getting offline GVL from fallback file.")
            // The format string has no specifiers, so String.format returns the file name
            // unchanged.
            fallbackFileReader?.loadVendorList(
                String.format(
                    "vendor-list.json"
                )
            )?.apply { parseVendorList() }
        }
    }

    /**
     * Offline path: configuration and translations mutate offlineVendorList in place, and both
     * steps do nothing if it is null.
     */
    suspend fun applyConfigurationAndTranslations(
        configuration: Configuration?,
        translations: Map<String, VendorList>?
    ) {
        // Apply configuration and translations - the job will not proceed to the next step
        // until all configuration and translations have been applied.
        withContext(Dispatchers.Default) {
            applyConfiguration(
                offlineVendorList,
                configuration
            )
            applyTranslations(
                offlineVendorList,
                translations
            )
        }
    }

    suspend fun persistConfigurationAndTranslations(
        configuration: Configuration?,
        translations: Map<String, VendorList>?
    ) {
        // Apply configuration and translations - the job will not proceed to the next step
        // until all configuration and translations have been applied.
        withContext(Dispatchers.Default) {
            applyConfiguration(
                vendorList,
                configuration
            )
            applyTranslations(
                vendorList,
                translations
            )
        }

        // After this the fetched and offline fields refer to the same filtered, translated object.
        offlineVendorList = vendorList

        // Throws if no refresh has succeeded, since vendorList is then null; the write is skipped
        // when there is no repository.
        database?.updateVendorList(vendorList!!)
    }

    suspend fun compareAndStoreVendorList(
        consentStorage: ConsentStorage?,
        configuration: Configuration?
    ) {
        // Null when there is no repository, so the comparator then gets no old list.
        val oldVendorList = database?.getVendorList()
        val newVendorList = vendorList!!

        VendorListComparator().compareVendorLists(
            oldGVL = oldVendorList,
            serverList = newVendorList,
            storage = consentStorage,
            configuration = configuration
        )
    }

    /**
     * Publisher restrictions run first because they rewrite each vendor's purposes and
     * legIntPurposes, which filterVendors then reads. Example: a type 0 restriction removes
     * purpose 3 from listed vendors; if no other vendor or publisher setting uses 3, the vendor
     * filter then drops purpose 3 from purposesList.
     */
    private fun applyConfiguration(vendorList: VendorList?, configuration: Configuration?) {
        if (!configuration?.consentDataConfig?.publisherRestrictions.isNullOrEmpty()) {
            applyPublisherRestrictions(vendorList, configuration?.consentDataConfig?.publisherRestrictions!!)
        }

        if (!configuration?.consentDataConfig?.vendors.isNullOrEmpty()) {
            filterVendors(vendorList, configuration?.consentDataConfig?.vendors!!, configuration.consentDataConfig?.publisher)
        }

        if (!configuration?.disclosure?.stacks.isNullOrEmpty()) {
            filterStacks(vendorList, configuration?.disclosure?.stacks!!)
        } else {
            // Without configured stacks every stack is removed rather than all being kept.
            vendorList?.apply { stacksList = java.util.ArrayList() }
        }
    }

    private fun filterVendors(
        vendorList: VendorList?,
        vendors: Set<Int>?,
        publisherConfiguration: PublisherConfiguration?
    ) {
        // Apply vendors.
        if (vendors?.isNotEmpty() == true && vendorList != null) {
            // Keeps only vendors whose id is in the configured set, building a new ArrayList.
            vendorList.vendorsList = vendorList.vendorsList?.filterTo(ArrayList()) { vendor -> vendors.contains(vendor.id) }
        }

        // Get the purpose ids that the vendors use.
        var featureIds = vendorList?.vendorsList?.flatMap { it.features.orEmpty() }?.distinct()
        // Ids are collected from the vendors still in the list, duplicates removed; if vendorsList
        // is null every id list is null.
        var purposeIds = vendorList?.vendorsList?.flatMap { it.purposes.orEmpty() }?.distinct()
        var legIntPurposeIds = vendorList?.vendorsList?.flatMap { it.legIntPurposes.orEmpty() }?.distinct()
        val specialFeatureIds = vendorList?.vendorsList?.flatMap { it.specialFeatures.orEmpty() }?.distinct()
        var specialPurposeIds = vendorList?.vendorsList?.flatMap { it.specialPurposes.orEmpty() }?.distinct()

        // Add publisher-specific purposes.
        publisherConfiguration?.apply {
            // Publisher ids are merged only when enabled is exactly true; union drops duplicates.
            // Special features get no publisher ids.
            if (enabled == true) {
                // A null id list stays null here, and the filters below then remove every entry,
                // because contains(...) == true never holds.
                featureIds = featureIds?.union(features.orEmpty())?.toList()
                purposeIds = purposeIds?.union(this.purposes.orEmpty())?.toList()
                legIntPurposeIds = legIntPurposeIds?.union(this.legIntPurposes.orEmpty())?.toList()
                specialPurposeIds = specialPurposeIds?.union(this.specialPurposes.orEmpty())?.toList()
            }
        }

        vendorList?.apply {
            // Apply purposes.
            featuresList = featuresList?.filterTo(ArrayList()) { o -> featureIds?.contains(o.id) == true }
            // A purpose survives if it is used under consent or legitimate interest. Example:
            // vendors with purposes [1] and legIntPurposes [2] keep purposes 1 and 2 and drop the
            // rest.
            purposesList = purposesList?.filterTo(ArrayList()) { o -> purposeIds?.contains(o.id) == true || legIntPurposeIds?.contains(o.id) == true}
            specialFeaturesList = specialFeaturesList?.filterTo(ArrayList()) { o -> specialFeatureIds?.contains(o.id) == true }
            specialPurposesList = specialPurposesList?.filterTo(ArrayList()) { o -> specialPurposeIds?.contains(o.id) == true }
        }
    }

    private fun filterStacks(
        vendorList: VendorList?,
        stacks: List<Int>
    ) {
        // Apply stacks.
        vendorList?.apply {
            // Only stacks whose id appears in the configured list survive; configured ids missing
            // from the list have no effect.
            stacksList = this.stacksList?.filterTo(ArrayList()) { stacks.contains(it.id) }
        }
    }

    private fun applyTranslations(
        vendorList: VendorList?,
        translations: Map<String, VendorList>?
    ) {
        // Combine the translations in a basic VendorList object.
        if (vendorList != null && translations != null) {
            // Every item gets one Translation per language code, built even when that language's
            // list lacks the item, in which case all fields are empty strings. A repeated call
            // replaces entries for the same code.
            for (languageCode in translations.keys) {
                val languageVendorList: VendorList? = translations[languageCode]

                vendorList.purposesList?.forEach {
                    // The map is created on first use so entries from several languages accumulate
                    // on the same item.
                    if (it.languageMap == null) it.languageMap = LinkedHashMap()
                    it.languageMap!![languageCode] = Translation(
                        name = languageVendorList?.purposesList?.firstOrNull { purpose -> purpose.id == it.id }?.name ?: "",
                        description = languageVendorList?.purposesList?.firstOrNull { purpose -> purpose.id == it.id }?.description ?: "",
                        descriptionLegal = languageVendorList?.purposesList?.firstOrNull { purpose -> purpose.id == it.id }?.descriptionLegal ?: ""
                    )
                }

                vendorList.specialPurposesList?.forEach {
                    if (it.languageMap == null) it.languageMap = LinkedHashMap()
                    it.languageMap!![languageCode] = Translation(
                        name = languageVendorList?.specialPurposesList?.firstOrNull { purpose -> purpose.id == it.id }?.name ?: "",
                        description = languageVendorList?.specialPurposesList?.firstOrNull { purpose -> purpose.id == it.id }?.description ?: "",
                        descriptionLegal = languageVendorList?.specialPurposesList?.firstOrNull { purpose -> purpose.id == it.id }?.descriptionLegal ?: ""
                    )
                }

                vendorList.featuresList?.forEach {
                    if (it.languageMap == null) it.languageMap = LinkedHashMap()
                    it.languageMap!![languageCode] = Translation(
                        name = languageVendorList?.featuresList?.firstOrNull { purpose -> purpose.id == it.id }?.name ?: "",
                        description = languageVendorList?.featuresList?.firstOrNull { purpose -> purpose.id == it.id }?.description ?: "",
                        descriptionLegal = languageVendorList?.featuresList?.firstOrNull { purpose -> purpose.id == it.id }?.descriptionLegal ?: ""
                    )
                }

                vendorList.specialFeaturesList?.forEach {
                    if (it.languageMap == null) it.languageMap = LinkedHashMap()
                    it.languageMap!![languageCode] = Translation(
                        name = languageVendorList?.specialFeaturesList?.firstOrNull { purpose -> purpose.id == it.id }?.name ?: "",
                        description = languageVendorList?.specialFeaturesList?.firstOrNull { purpose -> purpose.id == it.id }?.description ?: "",
                        descriptionLegal = languageVendorList?.specialFeaturesList?.firstOrNull { purpose -> purpose.id == it.id }?.descriptionLegal ?: ""
                    )
                }

                // Stacks are given an empty legal description for every language.
                vendorList.stacksList?.forEach {
                    if (it.languageMap == null) it.languageMap = LinkedHashMap()
                    it.languageMap!![languageCode] = Translation(
                        name = languageVendorList?.stacksList?.firstOrNull { purpose -> purpose.id == it.id }?.name ?: "",
                        description = languageVendorList?.stacksList?.firstOrNull { purpose -> purpose.id == it.id }?.description ?: "",
                        ""
                    )
                }
            }
        }
    }

    /**
     * Null entries and entries without vendors are skipped. Only vendors named in the restriction
     * are changed, and for types other than 0 only when the purpose is among the vendor's
     * flexiblePurposes; type 0 applies regardless. Types other than 0, 1 and 2 change nothing.
     */
    private fun applyPublisherRestrictions(vendorList: VendorList?, publisherRestrictions: Set<PublisherRestrictionEntry?>) {
        for (pr in publisherRestrictions) {
            if (pr == null) continue
            val restrictedVendors = pr.vendors ?: continue
            vendorList?.vendorsList?.filter { restrictedVendors.contains(it.id) && (it.flexiblePurposes?.contains(pr.purposeId) == true || pr.restrictionType == 0) }?.forEach { vendor ->
                when(pr.restrictionType) {
                    0 -> { // restriction 0, purpose not allowed for the vendor
                        // Type 0 removes the purpose from both the consent and legitimate interest
                        // lists.
                        vendor.purposes = vendor.purposes?.filter { it != pr.purposeId }
                        vendor.legIntPurposes = vendor.legIntPurposes?.filter { it != pr.purposeId }
                    }
                    1 -> { // restriction 1, set vendor as consent
                        vendor.legIntPurposes = vendor.legIntPurposes?.filter { it != pr.purposeId }
                        // Example: purposes [1,2], legIntPurposes [3], type 1 on purpose 3 gives
                        // legIntPurposes [] and purposes [1,2,3]; union keeps existing order and
                        // adds no duplicate.
                        vendor.purposes = vendor.purposes?.union(setOf(pr.purposeId!!))?.toList()
                    }
                    2 -> { // restriction 2, set vendor as legitimate interest
                        vendor.purposes = vendor.purposes?.filter { it != pr.purposeId }
                        // The mirror of type 1: purposes [3], legIntPurposes [1], type 2 on
                        // purpose 3 gives purposes [] and legIntPurposes [1,3].
                        vendor.legIntPurposes = vendor.legIntPurposes?.union(setOf(pr.purposeId!!))?.toList()
                    }
                }
            }
        }
    }
}
