/*
 * Shows the detail page for one purpose, special purpose, feature or special feature as a
 * RecyclerView list, chosen by an id and a numeric details type. selectItem waits until the view
 * exists; loadPurposeDetails then finds the item in ConsentStore's vendor list and stores its
 * translated texts. setUpData rebuilds the rows, the switch states and the lock flags, then
 * attaches a new ConsentItemAdapter. Consent group rows are kept in consentVendorsList and
 * legitimate interest rows in otherVendorsList, and the same item objects are appended to
 * vendorsList, which the adapter displays. The toggle callbacks write the id into ConsentStore or
 * ConsentSetStore sets, notify the hosting ParentHomeScreen and mark the group's rows as turned
 * on.
 */
package com.selmemex.mobilesdk.consentui.fragments

import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.ConsentStore
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.styling.ViewStyler
import com.selmemex.mobilesdk.consent.adapter.ConsentItemAdapter
import com.selmemex.mobilesdk.consent.ui.list.GroupToggleListener
import com.selmemex.mobilesdk.consent.ui.list.PositionListener
import com.selmemex.mobilesdk.consent.ui.list.VendorSelectionListener
import com.selmemex.mobilesdk.consent.ui.list.VendorChangeListener
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import com.selmemex.mobilesdk.util.ConsentSetStore
import com.selmemex.mobilesdk.util.VendorComparators

internal class PrivacyManagerFragment : BasePurposeVendorFragment(), VendorSelectionListener, VendorChangeListener,
    PositionListener, GroupToggleListener {

    /**
     * Null until setUpData first runs, and replaced by a new adapter on every setUpData, so the
     * toggles' safe calls do nothing before an item has loaded.
     */
    private var adapter: ConsentItemAdapter? = null
    /**
     * Number of rows placed before the consent group's rows: the description, the divider and,
     * when shown, the group 1 title. It is 3 in the totalItems example below and is passed to
     * updateItems when group 1 is toggled.
     */
    private var mainItemCount: Int = 0
    /**
     * Number of rows added by setUpData, not counting the bottom space row; it is passed to
     * updateItems when group 2 is toggled. Example: description, divider, group 1 title,
     * publisher, third party header, two vendors, group 2 title, its header and one vendor give
     * 10.
     */
    private var totalItems: Int = 0
    /**
     * Set true only when the group 1 title is added and the type is not 99; showLegInt follows the
     * same rule for group 2.
     */
    private var showConsent: Boolean = false
    /**
     * consent and legit hold the purpose-level switch states. setUpData resets both to false and
     * setCheckedSwitches fills them only for types 96, 98 and 100, so types 97 and 99 keep false;
     * the toggle handlers overwrite them.
     */
    private var consent: Boolean = false
    private var legit: Boolean = false
    private var showLegInt: Boolean = false
    /**
     * Lock flags for the purpose-level switches, recomputed on every setUpData. Type 97 is locked;
     * type 96 is locked only when the publisher both locks and declares the id and no vendor falls
     * in the group; every other type is unlocked.
     */
    private var allPurposesConsentSwitchLocked: Boolean = false
    private var allPurposesLegIntSwitchLocked: Boolean = false

    /**
     * Expanded state of each group. onPositionSelected flips it, and initBackground or the adding
     * of the group title sets it back to true.
     */
    private var purposeDetailsFirstGroupDetailsShown: Boolean = true
    private var purposeDetailsSecondGroupDetailsShown: Boolean = true

    // all rows shown by the adapter
    private val vendorsList = mutableListOf<VendorAdapterItem>()
    // rows of the consent group
    private val consentVendorsList = mutableListOf<VendorAdapterItem>()
    // rows of the legitimate interest group
    private val otherVendorsList = mutableListOf<VendorAdapterItem>()

    /**
     * -1 means nothing is chosen yet. The toggle handlers do nothing until both this and
     * chosenDetailsType are set.
     */
    private var purposeDetailsChosenId: Int = -1
    /**
     * Type of the item that loadPurposeDetails actually found, with 98 stored as 96. It stays at
     * its old value when no item is found, and it is the key used for ConsentSetStore.
     */
    private var chosenDetailsType: Int = -1
    /**
     * Type as requested through selectItem, with 98 kept as it is, or -1 for null. It drives the
     * filters and texts in setUpData.
     */
    private var detailsType: Int = -1
    /**
     * Localized texts of the chosen item, set by loadPurposeDetails and passed to the adapter.
     * They are empty when the localization or translation is missing.
     */
    private var purposeDetailsChosenTitle: String = ""
    private var purposeTitleTxt: String = ""
    private var purposeDescriptionTxt: String = ""
    private var purposeIllustrationTxt: String = ""


    /**
     * Layout id for this page. The code below looks up pmPurposeDetailsParentLayout and pmNewList
     * in the resulting view.
     */
    override fun getLayoutId(): Int = R.layout.lr_privacy_manager_new_layout

    /**
     * Only styles the page here; the list stays empty until selectItem loads an item.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initBackground()
    }

    /**
     * Resets both groups to expanded and paints the details layout with the configured background
     * color. Nothing is painted if the layout is absent.
     */
    private fun initBackground() {
        purposeDetailsFirstGroupDetailsShown = true
        purposeDetailsSecondGroupDetailsShown = true
        view?.findViewById<ConstraintLayout>(R.id.pmPurposeDetailsParentLayout)?.let { layout ->
            ViewStyler.applyBackgroundColor(layout, ConsentStore.uiConfig?.backgroundColor)
        }
    }

    /**
     * Rebuilds everything the list shows for the current detailsType and purposeDetailsChosenId.
     * The clears and resets come first so that a second call never appends to the rows or counters
     * of an earlier item. Row order: description, divider, group 1 title, consent group rows,
     * group 2 title, legitimate interest rows, bottom space.
     */
    private fun setUpData() {
        vendorsList.clear()
        consentVendorsList.clear()
        otherVendorsList.clear()
        mainItemCount = 0
        totalItems = 0
        showConsent = false
        consent = false
        legit = false
        showLegInt = false
        val purposeConfig = ConsentStore.publisherConfiguration
        // A null publisher configuration counts as disabled. That hides both publisher rows and
        // makes hasPurposes and hasLegIn false.
        val hasPublisherVendors: Boolean = purposeConfig?.enabled ?: false

        // Consent group vendors are those whose list for this type contains the id: purposes for
        // 96 and 98, special purposes for 97, features for 99, special features for 100. A missing
        // vendor list or an unknown type yields an empty list.
        val vendors = when (detailsType) {
            96, 98 ->
                ConsentStore.vendorList?.vendorsList?.filter { vendor -> vendor.purposes?.contains(purposeDetailsChosenId) ?: false }
                    ?: listOf()
            97 -> ConsentStore.vendorList?.vendorsList?.filter { vendor -> vendor.specialPurposes?.contains(purposeDetailsChosenId) ?: false }
                ?: listOf()
            99 -> ConsentStore.vendorList?.vendorsList?.filter { vendor -> vendor.features?.contains(purposeDetailsChosenId) ?: false }
                ?: listOf()
            100 -> ConsentStore.vendorList?.vendorsList?.filter { vendor -> vendor.specialFeatures?.contains(purposeDetailsChosenId) ?: false }
                ?: listOf()
            else -> listOf()
        }
        // Legitimate interest vendors exist only for types 96 and 98, matched on legIntPurposes.
        val otherVendors = when (detailsType) {
            96, 98 ->
                ConsentStore.vendorList?.vendorsList?.filter { vendor -> vendor.legIntPurposes?.contains(purposeDetailsChosenId) ?: false }
                    ?: listOf()
            else -> listOf()
        }

        // Whether the publisher itself claims the id for this type. Type 100 and unknown types
        // never do, so they never get a publisher row in the consent group.
        val hasPurposes: Boolean = when (detailsType) {
            96, 98 ->
                purposeConfig?.purposes?.contains(purposeDetailsChosenId) == true && hasPublisherVendors
            97 -> purposeConfig?.specialPurposes?.contains(purposeDetailsChosenId) == true && hasPublisherVendors
            99 -> purposeConfig?.features?.contains(purposeDetailsChosenId) == true && hasPublisherVendors
            else -> false
        }

        val hasLegIn: Boolean = when (detailsType) {
            96, 98 ->
                purposeConfig?.legIntPurposes?.contains(purposeDetailsChosenId) == true && hasPublisherVendors
            else -> false
        }

        // The order matters. Each group's publisher and header rows go into its group list before
        // its vendors, and the whole group list is copied into vendorsList right after that
        // group's title row.
        addDescription()
        addDivider()

        addFirstGroupDetails(hasPurposes, hasPublisherVendors, vendors.isEmpty())
        addFirstVendorsDetails(hasPurposes, hasPublisherVendors, vendors.isEmpty())
        addVendorsToFirstList(vendors)
        addSecondGroupDetailsIfNeeded(hasLegIn, hasPublisherVendors, otherVendors.isEmpty())
        addSecondVendorsDetailsIfNeeded(hasLegIn, hasPublisherVendors, otherVendors.isEmpty())
        addVendorsToSecondList(otherVendors)
        addBottomSpace()
        // Runs after the resets above, so consent and legit reflect the stored sets for the
        // current id.
        setCheckedSwitches()

        // Example: for type 96 and id 4, if the publisher locks and declares 4 and no vendor uses
        // it, the consent switch is locked. A single matching vendor unlocks it.
        allPurposesConsentSwitchLocked = when (detailsType) {
            96 -> (purposeConfig?.lockedPurposes?.contains(purposeDetailsChosenId) == true && purposeConfig?.purposes?.contains(purposeDetailsChosenId) == true
                    && vendors.isEmpty())
            97 -> true
            else -> false
        }

        allPurposesLegIntSwitchLocked = when (detailsType) {
            96 -> (purposeConfig?.lockedPurposes?.contains(purposeDetailsChosenId) == true && purposeConfig?.legIntPurposes?.contains(purposeDetailsChosenId) == true
                    && otherVendors.isEmpty())
            97 -> true
            else -> false
        }
        // The adapter receives vendorsList itself and this fragment for each listener argument, so
        // the toggle, position and vendor callbacks come back to the methods below.
        adapter = ConsentItemAdapter(
            purposeDetailsChosenId,
            detailsType,
            purposeDetailsChosenTitle,
            purposeTitleTxt,
            purposeDescriptionTxt,
            purposeIllustrationTxt,
            requireContext(),
            ConsentStore.langLocalization,
            ConsentStore.uiConfig,
            vendorsList,
            this,
            this,
            this,
            this,
            ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName,
            ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidSemiBoldFontName,
            showConsent,
            showLegInt,
            consent,
            legit,
            allPurposesConsentSwitchLocked,
            allPurposesLegIntSwitchLocked
        )
        // If the view is gone, the adapter is still kept in the field but nothing is displayed.
        view?.findViewById<RecyclerView>(R.id.pmNewList)?.adapter = adapter
        adapter?.setItems(vendorsList)
    }

    /**
     * Chooses the description for the type, falling back to the intro description for unknown
     * types, and adds it as the first row. It counts toward both counters.
     */
    private fun addDescription() {
        val description = when (detailsType) {
            96, 98 -> ConsentStore.langLocalization?.purposesDetailsDescription ?: ""
            97 -> ConsentStore.langLocalization?.specialPurposeDetailsDescription ?: ""
            99 -> ConsentStore.langLocalization?.featureDetailsDescription ?: ""
            100 -> ConsentStore.langLocalization?.specialFeaturesDetailsDescription ?: ""
            else -> ConsentStore.langLocalization?.introDescription ?: ""
        }
        // description row
        vendorsList.add(
            VendorAdapterItem(
                null,
                description,
                null,
                1
            )
        )
        mainItemCount++
        totalItems++
    }

    /**
     * Second row; it counts toward both mainItemCount and totalItems.
     */
    private fun addDivider() {
        // divider row
        vendorsList.add(
            VendorAdapterItem(
                null,
                null,
                null,
                2
            )
        )
        mainItemCount++
        totalItems++
    }

    /**
     * Last row; it is left out of both counters.
     */
    private fun addBottomSpace() {
        // bottom space row
        vendorsList.add(
            VendorAdapterItem(
                null,
                null,
                null,
                7
            )
        )
    }

    /**
     * Puts the publisher row and the third party header of the legitimate interest group into
     * otherVendorsList, not vendorsList. They reach the list only through addVendorsToSecondList
     * and therefore collapse with the group. The publisher row takes legIntConsentGiven as its
     * state.
     */
    private fun addSecondVendorsDetailsIfNeeded(
        hasLegIn: Boolean,
        hasPublisherVendors: Boolean,
        isEmpty: Boolean
    ) {
        if (hasPublisherVendors && hasLegIn) {
            // publisher row of the legitimate interest group
            otherVendorsList.add(
                VendorAdapterItem(
                    null,
                    ConsentStore.configuration?.consentDataConfig?.publisher?.name ?: "",
                    ConsentStore.legIntConsentGiven,
                    4,
                    null,
                    ConsentStore.hasPublisherLegIntPurposes()
                )
            )
            totalItems++
        }
        if (!isEmpty) {
            // third party vendors header of the legitimate interest group
            otherVendorsList.add(
                VendorAdapterItem(
                    null,
                    ConsentStore.langLocalization?.thirdPartyVendors ?: "",
                    null,
                    8
                )
            )
            totalItems++
        }
    }

    /**
     * Appends the sorted consent vendors after the publisher and header rows already in
     * consentVendorsList, each checked when its id is in vendorsAllowed, then copies the whole
     * group into vendorsList. The copy runs even when there are no vendors, so a lone publisher
     * row still appears.
     */
    private fun addVendorsToFirstList(
        vendors: List<Vendor>
    ) {
        if (vendors.isNotEmpty()) {
            val vendorsSorted = vendors.sortedWith(VendorComparators)
            vendorsSorted.forEach { vendor ->
                val vendorItem = VendorAdapterItem(
                    vendor.id,
                    vendor.name ?: "",
                    ConsentStore.vendorsAllowed.contains(vendor.id),
                    6,
                    vendor.isCustom,
                    ConsentStore.hasPurposes(vendor)
                )
                consentVendorsList.add(vendorItem)
                totalItems++
            }
        }
        vendorsList.addAll(consentVendorsList)
    }

    /**
     * Same steps for the legitimate interest group, checking each vendor against
     * vendorLegIntAllowed. An empty list adds no vendor rows.
     */
    private fun addVendorsToSecondList(
        otherVendors: List<Vendor>
    ) {
        val otherVendorsSorted = otherVendors.sortedWith(VendorComparators)
        otherVendorsSorted.forEach { vendor ->
            val vendorItem = VendorAdapterItem(
                vendor.id,
                vendor.name ?: "",
                ConsentStore.vendorLegIntAllowed.contains(vendor.id),
                6,
                vendor.isCustom,
                ConsentStore.hasLegIntPurposes(vendor)
            )
            otherVendorsList.add(vendorItem)
            totalItems++
        }
        vendorsList.addAll(otherVendorsList)
    }

    /**
     * Adds the group 2 title when the publisher or any vendor claims legitimate interest for the
     * id. It marks the group expanded and, for any type except 99, has the adapter show the
     * legitimate interest switch.
     */
    private fun addSecondGroupDetailsIfNeeded(
        hasLegIn: Boolean,
        hasPublisherVendors: Boolean,
        isEmpty: Boolean
    ) {
        if ((hasLegIn && hasPublisherVendors) || !isEmpty) {
            // group title with id 2
            vendorsList.add(
                VendorAdapterItem(
                    2,
                    ConsentStore.langLocalization?.purposeDetailsClaimingLegitimateInterestFor
                        ?: "",
                    null,
                    3
                )
            )
            totalItems++
            purposeDetailsSecondGroupDetailsShown = true
            showLegInt = detailsType != 99
        }

    }

    /**
     * Consent group counterpart of addSecondVendorsDetailsIfNeeded: a publisher row carrying
     * consentGiven, then a type 5 header when vendors exist.
     */
    private fun addFirstVendorsDetails(
        hasPurposes: Boolean,
        hasPublisherVendors: Boolean,
        isEmpty: Boolean
    ) {
        if (hasPublisherVendors && hasPurposes) {
            // publisher row of the consent group
            consentVendorsList.add(
                VendorAdapterItem(
                    null,
                    ConsentStore.configuration?.consentDataConfig?.publisher?.name ?: "",
                    ConsentStore.consentGiven,
                    4,
                    null,
                    ConsentStore.hasPublisherPurposes()
                )
            )
            totalItems++
        }
        if (!isEmpty) {
            // third party vendors header of the consent group
            consentVendorsList.add(
                VendorAdapterItem(
                    null,
                    ConsentStore.langLocalization?.thirdPartyVendors ?: "",
                    null,
                    5
                )
            )
            totalItems++
        }
    }

    /**
     * Adds the group 1 title, worded for purposes for types 96 and 97 and for features for any
     * other type, 98 included. It also counts toward mainItemCount, so the consent rows start
     * after it.
     */
    private fun addFirstGroupDetails(
        hasPurposes: Boolean,
        hasPublisherVendors: Boolean,
        isEmpty: Boolean
    ) {
        if ((hasPurposes && hasPublisherVendors) || !isEmpty) {
            val title = when (detailsType) {
                96, 97 -> ConsentStore.langLocalization?.purposeDetailsRequiringConsentFor ?: ""
                else -> ConsentStore.langLocalization?.featureDetailsProcessingDataFor ?: ""
            }
            // group title with id 1
            vendorsList.add(
                VendorAdapterItem(
                    1,
                    title,
                    null,
                    3
                )
            )
            mainItemCount++
            totalItems++
            purposeDetailsFirstGroupDetailsShown = true
            showConsent = detailsType != 99
        }
    }

    /**
     * Derives both switch states for the current id. For 96 and 98, consent is on when the id is
     * allowed or the publisher locks and declares it. Legitimate interest is on when no consent
     * data is saved or the id is in purposesLegIntAllowed; otherwise it is on only when the
     * publisher locks and declares it. Type 100 copies specialFeaturesAllowed into both, and other
     * types leave both untouched.
     */
    private fun setCheckedSwitches() {
        when (detailsType) {
            96, 98 -> {
                val publisherConfig = ConsentStore.publisherConfiguration
                consent = ConsentStore.purposesAllowed.contains(purposeDetailsChosenId) ||
                        (publisherConfig?.lockedPurposes?.contains(purposeDetailsChosenId) == true &&
                                publisherConfig?.purposes?.contains(purposeDetailsChosenId) == true)
                // without saved consent data legitimate interest stays on
                legit = if (ConsentStore.consentData != null && !ConsentStore.purposesLegIntAllowed.contains(purposeDetailsChosenId)) {
                    publisherConfig?.lockedPurposes?.contains(purposeDetailsChosenId) == true &&
                            publisherConfig?.legIntPurposes?.contains(purposeDetailsChosenId) == true
                } else {
                    true
                }
            }
            100 -> {
                legit = ConsentStore.specialFeaturesAllowed.contains(purposeDetailsChosenId)
                consent = ConsentStore.specialFeaturesAllowed.contains(purposeDetailsChosenId)
            }
        }
    }

    /**
     * Public entry point. While the view is null it reposts itself every 100 ms on the calling
     * thread's looper, so a caller can use it right after adding the fragment. possibleId is only
     * handed on to the retry.
     */
    fun selectItem(purposeDetailChosenId: Int, purposeDetailsType: Int?, possibleId: Int?) {
        if (view != null) {
            detailsType = purposeDetailsType ?: -1
            purposeDetailsChosenId = purposeDetailChosenId
            // setUpData recomputes these values, so they stay in effect only when
            // loadPurposeDetails finds no item.
            setCheckedSwitches()
            loadPurposeDetails(purposeDetailChosenId, purposeDetailsType)
        } else {
            val handler = Handler()
            handler.postDelayed({
                selectItem(
                    purposeDetailChosenId,
                    purposeDetailsType,
                    possibleId
                )
            }, 100)
        }
    }

    /**
     * Looks the id up in the vendor list that matches the type, stores its localized texts and
     * rebuilds the page. An id that is not found, a null type or a type outside 96 to 100 changes
     * nothing, so the previous page and chosenDetailsType remain.
     */
    private fun loadPurposeDetails(purposeDetailChosenId: Int, purposeDetailsType: Int?) {
        purposeDetailsType?.let {
            when (it) {
                96, 98 -> { // 98 loads the same details as 96
                    ConsentStore.vendorList?.purposesList?.find { it.id == purposeDetailChosenId }
                        ?.let {
                            purposeDetailsChosenId = it.id
                            // 98 is recorded as 96, so the consent toggle works on the set that
                            // ConsentSetStore returns for 96.
                            chosenDetailsType = 96
                            purposeDetailsChosenTitle =
                                ConsentStore.langLocalization?.purposesDetailsTitle ?: ""
                            purposeTitleTxt =
                                it.getTranslated(ConsentStore.getCurrentLocale()).name ?: ""
                            purposeDescriptionTxt = it.getTranslated(
                                ConsentStore.getCurrentLocale()
                            ).description ?: ""
                            purposeIllustrationTxt =
                                it.getTranslated(ConsentStore.getCurrentLocale()).descriptionLegal
                                    ?: ""

                            setUpData()
                        }
                }
                97 -> {
                    ConsentStore.vendorList?.specialPurposesList?.find { it.id == purposeDetailChosenId }
                        ?.let {
                            purposeDetailsChosenId = it.id
                            chosenDetailsType = 97
                            purposeDetailsChosenTitle =
                                ConsentStore.langLocalization?.specialPurposeDetailsTitle ?: ""
                            purposeTitleTxt =
                                it.getTranslated(ConsentStore.getCurrentLocale()).name ?: ""
                            purposeDescriptionTxt = it.getTranslated(
                                ConsentStore.getCurrentLocale()
                            ).description ?: ""
                            purposeIllustrationTxt =
                                it.getTranslated(ConsentStore.getCurrentLocale()).descriptionLegal
                                    ?: ""

                            setUpData()
                        }
                }
                99 -> {
                    ConsentStore.vendorList?.featuresList?.find { it.id == purposeDetailChosenId }
                        ?.let {
                            chosenDetailsType = 99
                            purposeDetailsChosenId = it.id
                            purposeDetailsChosenTitle =
                                ConsentStore.langLocalization?.featureDetailsTitle ?: ""
                            purposeTitleTxt =
                                it.getTranslated(ConsentStore.getCurrentLocale()).name ?: ""
                            purposeDescriptionTxt = it.getTranslated(
                                ConsentStore.getCurrentLocale()
                            ).description ?: ""
                            purposeIllustrationTxt =
                                it.getTranslated(ConsentStore.getCurrentLocale()).descriptionLegal ?: ""

                            setUpData()
                        }
                }
                100 -> {//special features
                    ConsentStore.vendorList?.specialFeaturesList?.find { it.id == purposeDetailChosenId }
                        ?.let {
                            chosenDetailsType = 100
                            purposeDetailsChosenId = it.id
                            purposeDetailsChosenTitle =
                                ConsentStore.langLocalization?.specialFeaturesDetailsTitle ?: ""
                            purposeTitleTxt =
                                it.getTranslated(ConsentStore.getCurrentLocale()).name ?: ""
                            purposeDescriptionTxt = it.getTranslated(
                                ConsentStore.getCurrentLocale()
                            ).description ?: ""
                            purposeIllustrationTxt =
                                it.getTranslated(ConsentStore.getCurrentLocale()).descriptionLegal ?: ""

                            setUpData()
                        }
                }

            }
        }
    }

    /**
     * Forwards the vendor's id and list position to the base fragment's callback unchanged.
     */
    override fun onVendorSelected(vendorId: Int, position: Int) {
        purposeVendorCallback.onItemChanged(vendorId, position)
    }

    /**
     * Ignores which vendor changed and sends the fixed pair -5 and 1.
     */
    override fun onVendorChanged(vendorId: Int, position: Int) {
        //refresh list when vendor changed
        purposeVendorCallback.onItemChanged(-5, 1)
    }

    /**
     * Tapping the title acts like the system back button.
     */
    override fun onTitleTapped() {
        activity?.onBackPressed()
    }

    /**
     * Acts only after an item has loaded. Turning on adds the id to purposesLegIntAllowed and
     * forwards it with type 103 even when it is already present; turning off removes it. The id
     * goes into this set whatever the chosen type is.
     */
    override fun onLegIntToggled(isOn: Boolean) {
        if (purposeDetailsChosenId != -1 && chosenDetailsType != -1) {
            if (isOn) {
                if (!ConsentStore.purposesLegIntAllowed.contains(purposeDetailsChosenId)) {
                    ConsentStore.purposesLegIntAllowed.add(purposeDetailsChosenId)
                }
                notifyPreferenceEnabled(purposeDetailsChosenId, 103)
            } else if (ConsentStore.purposesLegIntAllowed.contains(purposeDetailsChosenId)) {
                ConsentStore.purposesLegIntAllowed.remove(purposeDetailsChosenId)
            }
            // Switching on marks every row of the legitimate interest group as on, the publisher
            // and header rows included; switching off leaves each row's state as it was. These are
            // the objects vendorsList holds, so the redraw shows them.
            legit = isOn
            adapter?.setLegIntChecked(isOn)
            otherVendorsList.forEach {
                if (isOn) {
                    it.isTurned = isOn
                }
            }
            // requireView throws if the view is gone. The refresh is posted to the list's queue,
            // so it runs after the current event.
            requireView().findViewById<RecyclerView>(R.id.pmNewList).post {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Works on the set that ConsentSetStore returns for chosenDetailsType. Unlike the legitimate
     * interest toggle, forwardPreferencePair is called only when the id is newly added, while
     * applyPreferencePair runs on every toggle.
     */
    override fun onConsentToggled(isOn: Boolean) {
        if (purposeDetailsChosenId != -1 && chosenDetailsType != -1) {
            if (isOn) {
                if (!ConsentSetStore.allowedIdsForType(chosenDetailsType).contains(purposeDetailsChosenId)) {
                    ConsentSetStore.allowedIdsForType(chosenDetailsType).add(purposeDetailsChosenId)
                    notifyPreferenceEnabled(purposeDetailsChosenId, chosenDetailsType)
                }
            } else if (ConsentSetStore.allowedIdsForType(chosenDetailsType).contains(purposeDetailsChosenId)) {
                ConsentSetStore.allowedIdsForType(chosenDetailsType).remove(purposeDetailsChosenId)
            }
            (activity as? ParentHomeScreen)?.applyPreferencePair(
                this.purposeDetailsChosenId,
                chosenDetailsType
            )
            consent = isOn
            adapter?.setConsentChecked(isOn)
            // As in onLegIntToggled, consent group rows are marked on only when switching on.
            consentVendorsList.forEach {
                if (isOn) {
                    it.isTurned = isOn
                }
            }
            requireView().findViewById<RecyclerView>(R.id.pmNewList).post {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Does nothing when the host activity is not a ParentHomeScreen.
     */
    private fun notifyPreferenceEnabled(id: Int, type: Int?) {
        (activity as? ParentHomeScreen)?.forwardPreferencePair(id, type)
    }

    /**
     * Flips the tapped group's expanded flag and passes that group's rows to updateItems with an
     * offset: mainItemCount for group 1, totalItems for group 2. Other positions are ignored.
     */
    override fun onPositionSelected(position: Int) {
        // 1 and 2 are the ids of the group title rows
        if (position == 1) {
            purposeDetailsFirstGroupDetailsShown = !purposeDetailsFirstGroupDetailsShown
            adapter?.updateItems(consentVendorsList, purposeDetailsFirstGroupDetailsShown, mainItemCount)
        } else {
            if (position == 2) {
                purposeDetailsSecondGroupDetailsShown = !purposeDetailsSecondGroupDetailsShown
                adapter?.updateItems(
                    otherVendorsList,
                    purposeDetailsSecondGroupDetailsShown,
                    totalItems
                )
            }
        }
    }

}
