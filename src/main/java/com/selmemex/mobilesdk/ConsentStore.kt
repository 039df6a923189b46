package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.model.Category
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.ConsentNotice
import com.selmemex.mobilesdk.model.Description
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.SpecialFeature
import com.selmemex.mobilesdk.model.Stack
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.PublisherConfiguration
import com.selmemex.mobilesdk.model.configuration.UiConfig

object ConsentStore {

    var uiConfig: UiConfig? = null

    var langLocalization: LangLocalization? = null

    var configuration: Configuration? = null

    var vendorList: VendorList? = null

    var consentData: ConsentData? = null
        private set

    var publisherConfiguration: PublisherConfiguration? = null

    var consentGiven: Boolean = false

    var legIntConsentGiven = true

    var purposeIds: MutableList<Int> = ArrayList<Int>()
        private set

    var legIntPurposeIds: MutableList<Int> = ArrayList<Int>()
        private set

    var specialFeaturesAllowed: MutableSet<Int> = mutableSetOf()
        private set

    var purposesAllowed: MutableSet<Int> = mutableSetOf()
        private set

    var purposesLegIntAllowed: MutableSet<Int> = mutableSetOf()
        private set

    var vendorsAllowed: MutableSet<Int> = mutableSetOf()
        private set

    var vendorLegIntAllowed: MutableSet<Int> = mutableSetOf()
        private set


    //**************************
    // PRIVATE FUNCTIONS
    //**************************

    /**
     * To determine if leg int consent has been given the vendor has to declare leg int purposes and those purposes should be in vendor leg int allowed list.
     * However, to clarify leg int can only appear on bottom for vendors that have legint purposes. By adding them to a vendor legint allowed list
     * we are implying that legint is definitely attached to a vendor
     */
    private fun collectVendorLegIntData() {
        vendorList?.vendorsList?.forEach { vendor ->
            if ((vendor.legIntPurposes?.size ?: 0) > 0) {
                if (!vendorLegIntAllowed.contains(vendor.id)) {
                    vendorLegIntAllowed.add(vendor.id)
                }
            }

            vendor.legIntPurposes?.forEach { purposeNumber ->
                if (!purposesLegIntAllowed.contains(purposeNumber)) {
                    purposesLegIntAllowed.add(purposeNumber)
                }
            }
        }
    }

    /**
     * When no consent is given consentData is null but we need to get the purpose ids so they can be displayed for the publisher to give consent
     * This function fills the purposes id even if there is no consent data
     */
    private fun collectVendorPurposeIds() {
        vendorList?.vendorsList?.forEach { vendor ->
            purposeIds.addAll(vendor.purposes ?: listOf())
            legIntPurposeIds.addAll(vendor.legIntPurposes ?: listOf())
        }

        // distinct keeps first-seen order; vendors declaring [2, 1] and [1, 3] give [2, 1, 3].
        purposeIds = purposeIds.distinct().toMutableList()
        legIntPurposeIds = legIntPurposeIds.distinct().toMutableList()
    }

    private fun loadConsentData() {
        // A missing consent record or flag counts as not given, so legIntConsentGiven drops from
        // its default true to false here.
        consentGiven = consentData?.publisherTransparencyConsent?.givenConsent == true

        legIntConsentGiven = consentData?.publisherTransparencyConsent?.givenLegIntConsent == true

        // Any set absent from the stored consent becomes empty, so callers never see null.
        specialFeaturesAllowed = consentData?.specialFeaturesAllowed ?: mutableSetOf()

        purposesAllowed = consentData?.purposesAllowed ?: mutableSetOf()

        purposesLegIntAllowed = consentData?.purposesLegIntAllowed ?: mutableSetOf()

        vendorsAllowed = consentData?.vendorsAllowed ?: mutableSetOf()

        vendorLegIntAllowed = consentData?.vendorLegIntAllowed ?: mutableSetOf()
    }

    /**
     * A locked purpose is never reported as enabled, even when it is listed in the publisher
     * purposes.
     */
    fun isPurposeEnabled(id: Int) = !isPurposeLocked(id) && publisherConfiguration?.purposes?.contains(id) == true

    fun isPurposeLocked(id: Int) = publisherConfiguration?.lockedPurposes?.contains(id) ?: false

    fun hasPublisherPurposes() = (publisherConfiguration?.purposes?.isNotEmpty() == true)

    fun hasPublisherLegIntPurposes() = (publisherConfiguration?.legIntPurposes?.isNotEmpty() == true)

    fun getCurrentLocale() = LRPrivacyManager.currentLocale()

    fun applyPublisherDefaults() {
        // Defaults only apply before any consent is stored, and they only ever turn flags on,
        // never off.
        if (consentData == null) {
            //only define defaults if no consent data is set
            publisherConfiguration?.legIntPurposes?.forEach { purposeNumber ->
                if (!purposesLegIntAllowed.contains(purposeNumber)) {
                    purposesLegIntAllowed.add(purposeNumber)
                }
            }

            // Consent flags are forced on only when locked purposes exist and the matching purpose
            // list is non-empty.
            if (publisherConfiguration?.lockedPurposes?.isNotEmpty() == true) {
                if (publisherConfiguration?.purposes?.isNotEmpty() == true) {
                    consentGiven = true
                }

                if (publisherConfiguration?.legIntPurposes?.isNotEmpty() == true) {
                    legIntConsentGiven = true
                }
            }
        }
    }

    fun refreshConsentState(){
        // Flags and allowed sets are only reloaded when stored consent exists; with none,
        // consentGiven and legIntConsentGiven keep whatever value they already held.
        consentData = LRPrivacyManager.getConsentData()

        if(consentData == null){
            // With no stored consent, every vendor declaring leg int purposes is pre-added to the
            // leg int allowed sets.
            collectVendorLegIntData()
        }else{
            loadConsentData()
        }

        // Runs on both branches because the purpose id lists feed the UI whether or not consent is
        // stored.
        collectVendorPurposeIds()
    }

    /**
     * Check if a vendor declares leg int purposes
     *
     * @param vendor to check for leg int purposes
     * @return true if the vendor has leg int purposes else false
     */
    fun hasLegIntPurposes(vendor: Vendor) = (vendor.legIntPurposes != null) && vendor.legIntPurposes!!.isNotEmpty()

    /**
     * Build notice is the line that displays the purpose and its icon on the top page of the CMP
     * This function does this and filters the action based on the current language
     * @return a list of Notices (purpose/Special feature) to display on the top layer of the CMP
     */
    fun buildPurposeNotices(): List<ConsentNotice> {
        val purposes = mutableListOf<ConsentNotice>()

        var displayOrder = 0
        val language = getCurrentLocale()
        vendorList?.purposesList?.forEach { item ->
            if (hasPurpose(item.id)) {
                purposes.add(
                    ConsentNotice(
                        item.getTranslated(language).name,
                        Purpose.Icons.getIconById(item.id),
                        item.id,
                        96,
                        displayOrder
                    )
                )
                displayOrder += 1
            }
        }

        // Special features get their own order starting again at 0, so purposes and special
        // features are numbered as separate groups.
        displayOrder = 0
        vendorList?.specialFeaturesList?.forEach { item ->
            if (hasSpecialFeature(item.id)) {
                purposes.add(
                    ConsentNotice(
                        item.getTranslated(language).name,
                        SpecialFeature.Icons.getIconById(item.id),
                        item.id,
                        100,
                        displayOrder
                    )
                )
                displayOrder += 1
            }
        }

        return purposes
    }

    /**
     * Builds the categories for purposes and special features that are not part of any stack
     */
    fun buildCategories(): MutableList<Category> {

        val language = getCurrentLocale()

        // union returns an ordered set: unstacked purposes come first, then special features, and
        // any element equal to an earlier one is dropped.
        return buildUnstackedPurposeCategories(language)
            .union(buildUnstackedSpecialFeatureCategories(language))
            .toMutableList()
    }

    fun hasSpecialFeature(id: Int): Boolean {
        return vendorList?.specialFeaturesList?.any { it.id == id } ?: false
    }

    private fun buildStackSpecialFeatureCategories(stack: Stack, currentLanguage: String): MutableList<Category> {
        val specialFeatures = mutableListOf<Category>()
        vendorList?.specialFeaturesList?.filter { specialFeature -> stack.specialFeatures?.contains(specialFeature.id) == true }
            ?.forEach { specialFeature ->

                if (hasSpecialFeature(specialFeature.id)) {
                    val title = specialFeature.getTranslated(currentLanguage).name ?: ""
                    specialFeatures.add(
                        Category(
                            title,
                            0,
                            mutableListOf(
                                Description(
                                    specialFeature.getTranslated(getCurrentLocale()).description,
                                    ""
                                )
                            ),
                            isAudit = false,
                            isExpanded = false,
                            isStack = true
                        )
                    )
                }
            }

        return specialFeatures
    }

    private fun buildUnstackedSpecialFeatureCategories(currentLanguage: String): MutableList<Category> {

        val specialFeatures = mutableListOf<Category>()

        val usedSpecialFeatures = ArrayList<Int>()

        // Any special feature used by a stack is left out here and only shows through
        // buildStackCategories.
        vendorList?.stacksList?.forEach { stack ->
            usedSpecialFeatures.addAll(stack.specialFeatures ?: ArrayList<Int>())
        }

        vendorList?.specialFeaturesList
            ?.filter { !usedSpecialFeatures.contains(it.id) }
            ?.forEach { specialFeature ->
                if (hasSpecialFeature(specialFeature.id)) {
                    addSpecialFeatureCategory(specialFeature, specialFeatures, currentLanguage)
                }
            }

        return specialFeatures
    }

    /**
     * Check if a vendor declares purposes
     *
     * @param vendor to check for purposes
     * @return true if the vendor has purposes else false
     */
    fun hasPurposes(vendor: Vendor) = (vendor.purposes != null) && vendor.purposes!!.isNotEmpty()

    fun hasPurpose(id: Int): Boolean {
        return vendorList?.purposesList?.any { it.id == id } ?: false
    }

    fun buildStackCategories(stack: Stack): MutableList<Category> {

        val language = getCurrentLocale()

        return buildStackPurposeCategories(stack, language)
            .union(buildStackSpecialFeatureCategories(stack, language))
            .toMutableList()
    }

    private fun buildStackPurposeCategories(stack: Stack, currentLanguage: String): MutableList<Category> {
        val purposes = mutableListOf<Category>()
        vendorList?.purposesList?.filter { purpose -> stack.purposes?.contains(purpose.id) == true }
            ?.forEach { purpose ->

                if (hasPurpose(purpose.id) && isPurposeAllowed(purpose)) {
                    val title = purpose.getTranslated(currentLanguage).name ?: ""
                    purposes.add(
                        Category(
                            title,
                            0,
                            mutableListOf(
                                Description(
                                    purpose.getTranslated(getCurrentLocale()).description,
                                    ""
                                )
                            ),
                            isAudit = false,
                            isExpanded = false,
                            isStack = true
                        )
                    )
                }
            }
        return purposes
    }

    private fun buildUnstackedPurposeCategories(currentLanguage: String): MutableList<Category> {
        val purposes = mutableListOf<Category>()

        val usedPurposes = ArrayList<Int>()

        // A purpose listed in any stack is excluded here and only appears through
        // buildStackCategories.
        vendorList?.stacksList?.forEach { stack ->
            usedPurposes.addAll(stack.purposes ?: ArrayList<Int>())
        }

        vendorList?.purposesList?.filter { it -> !usedPurposes.contains(it.id) }
            ?.forEach { purpose ->
                if (hasPurpose(purpose.id) && isPurposeAllowed(purpose)) {
                    addPurposeCategory(purpose, purposes, currentLanguage)
                }
            }

        return purposes
    }

    /**
     * Check if all vendors that declare purposes are in the allowed vendors list
     *
     * @return true if they are all allowed (and publisher consent is given when the publisher configuration is enabled), false otherwise
     */
    fun allVendorsConsented(): Boolean {
        // Only vendors that declare purposes are counted; vendors without purposes never block the
        // result.
        var res = vendorList?.vendorsList?.filter { hasPurposes(it) }
        val mappedList = res?.map { it.id }?.toMutableSet()
        val allowedSize = mappedList?.filter { vendorsAllowed.contains(it) }?.size

        // Ids are deduplicated but res is not, so a repeated vendor id makes the sizes differ and
        // returns false. An empty filtered list gives 0 == 0 and passes; a null vendor list fails.
        if (allowedSize != null && allowedSize == res?.size) {
            // With the publisher configuration enabled, publisher consent must also be given.
            return if (publisherConfiguration?.enabled == true) {
                consentGiven
            } else {
                true
            }
        }

        return false
    }


    fun addPurposeCategory(purpose: Purpose, purposes: MutableList<Category>, currentLanguage: String) {
        val title = purpose.getTranslated(currentLanguage).name ?: ""
        purposes.add(
            Category(
                title,
                0,
                mutableListOf(Description(purpose.getTranslated(getCurrentLocale()).description, "")),
                isAudit = false,
                isExpanded = false,
                isStack = true
            )
        )
    }

    fun addSpecialFeatureCategory(
        specialFeature: SpecialFeature,
        specialFeatures: MutableList<Category>,
        currentLanguage: String
    ) {
        val title = specialFeature.getTranslated(currentLanguage).name ?: ""
        specialFeatures.add(
            Category(
                title,
                0,
                mutableListOf(Description(specialFeature.getTranslated(getCurrentLocale()).description, "")),
                isAudit = false,
                isExpanded = false,
                isStack = true
            )
        )
    }

    /**
     * Check if a specific purpose is allowed given the current configuration
     * Purpose 1 is never shown; custom purposes are shown only when the disclosure explicitly does not hide them
     *
     * @param purpose to verify if its hidden by the current configuration (disclosure section)
     * @return true if it appears on the CMP false if otherwise
     */
    private fun isPurposeAllowed(purpose: Purpose): Boolean {
        return when {
            // Purpose 1 is never shown as a category.
            purpose.id == 1 -> false
            // Custom purposes show only when hideCustomPurposes is exactly false; a missing
            // configuration or disclosure hides them.
            purpose.isCustom -> configuration?.disclosure?.hideCustomPurposes == false
            else -> true
        }
    }

    fun allFeaturesAllowed(): Boolean {
        // An empty purposeIds list counts as fully allowed.
        val purposesValidated = purposeIds.filter { purposesAllowed.contains(it) }
            .size == purposeIds.size

        // Ids are deduplicated before counting but compared to the raw list size, so duplicate ids
        // give false. With no vendor list both sides are null, which counts as validated.
        val featuresValidated = vendorList?.specialFeaturesList?.map { it.id }?.toMutableSet()
            ?.filter { specialFeaturesAllowed.contains(it) }?.size == vendorList?.specialFeaturesList?.size

        return purposesValidated && featuresValidated
    }

    fun isPurposeConsented(integer: Int?): Boolean {
        return publisherConfiguration?.let {
            // Both membership and enabled == true are required; a null configuration, list or flag
            // gives false.
            it.purposes?.contains(integer) == true && it.enabled == true
        } ?: false
    }

    fun isLegIntPurposeConsented(integer: Int?): Boolean {
        return publisherConfiguration?.let {
            it.legIntPurposes?.contains(integer) == true && it.enabled == true
        } ?: false
    }


}
