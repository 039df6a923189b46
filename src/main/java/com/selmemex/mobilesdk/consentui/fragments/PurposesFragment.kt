/*
 * Shows the purposes and features screen of the consent UI as two switch lists built from
 * ConsentStore.vendorList, plus a consent-to-all label. onViewCreated styles the text, creates
 * both SwitchGroupAdapter instances and then fills purposeCategories and featureCategories, which
 * the adapters show by list position. Switch taps, the consent-to-all label, applyVendorConsent
 * and refreshCategoryState all change isTurned on those same SwitchCategory objects, redraw the
 * affected rows and recompute the label from ConsentStore. Taps and the label also add or remove
 * ids in ConsentSetStore, and they forward each newly added id to a ParentHomeScreen host.
 */
package com.selmemex.mobilesdk.consentui.fragments

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.styling.ViewStyler
import com.selmemex.mobilesdk.ConsentStore
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.consent.adapter.SwitchGroupAdapter
import com.selmemex.mobilesdk.consent.adapter.SwitchGroupAdapter.SwitchItemListener
import com.selmemex.mobilesdk.model.Feature
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.SpecialFeature
import com.selmemex.mobilesdk.model.SpecialPurpose
import com.selmemex.mobilesdk.model.SwitchCategory
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import com.selmemex.mobilesdk.util.ConsentSetStore
import com.selmemex.mobilesdk.util.HtmlConverter

// Category types: 96 purpose, 97 special purpose, 99 feature, 100 special feature
internal class PurposesFragment : BasePurposeVendorFragment(), SwitchItemListener {
    /**
     * Created in setupAdapters and left null until then, so every use goes through a safe call and
     * does nothing before the view exists.
     */
    private var purposesAdapter: SwitchGroupAdapter? = null
    private var featuresAdapter: SwitchGroupAdapter? = null
    /**
     * Mirrors ConsentStore.allFeaturesAllowed() as of the last updateConsentAllLabel call, and
     * picks the label text and the target state of the next consent-to-all click.
     */
    private var allConsent: Boolean = false
    /**
     * Holds purposes first and then special purposes, so an adapter position for type 96 or 97 is
     * an index into this list; the adapter receives this same list, so entries changed in place
     * show up after a notify call.
     */
    private val purposeCategories: MutableList<SwitchCategory> = mutableListOf()
    /**
     * Holds features first and then special features, indexed by position for types 99 and 100 in
     * the same way as purposeCategories.
     */
    private val featureCategories: MutableList<SwitchCategory> = mutableListOf()
    override fun getLayoutId(): Int = R.layout.lr_privacy_manager_fragment_purposes_list

    /**
     * Reads consent state from ConsentStore rather than from the lists, so the label can disagree
     * with the switches until the store changes.
     */
    private fun updateConsentAllLabel() {
        allConsent = ConsentStore.allFeaturesAllowed()
        view?.findViewById<TextView>(R.id.pmPlConsentAllTv)?.let { textView ->
            ViewStyler.applyText(textView,
                if (allConsent)
                    ConsentStore.langLocalization?.revokeConsentToAll
                else
                    ConsentStore.langLocalization?.giveConsentToAll
            )
        }
    }

    /**
     * Clears and refills both lists from ConsentStore.vendorList and hands them to the adapters;
     * if vendorList is null, both lists stay empty.
     */
    private fun buildCategories() {
        purposeCategories.clear()
        featureCategories.clear()
        // A purpose is listed only if its id is in purposeIds or legIntPurposeIds, or in the
        // publisher configuration's purposes or legIntPurposes. The first boolean comes from
        // purposesAllowed. The second is true when purposeIds contains the id (locked or not) or
        // isPurposeEnabled returns true. For example, an id found only in legIntPurposeIds is
        // listed, but its second flag is true only if isPurposeEnabled says so.
        ConsentStore.vendorList?.let { vendorList ->
                vendorList.purposesList
                    ?.filter { purpose ->
                        ConsentStore.publisherConfiguration.let { publisherConfiguration ->
                            ConsentStore.purposeIds.contains(purpose.id) ||
                                    ConsentStore.legIntPurposeIds.contains(purpose.id) ||
                                    publisherConfiguration?.purposes?.contains(purpose.id) ?: false ||
                                    publisherConfiguration?.legIntPurposes?.contains(purpose.id) ?: false
                        }
                    }?.forEach { purpose ->
                        purposeCategories.add(
                            SwitchCategory(
                                purpose.id,
                                purpose.getTranslated(ConsentStore.getCurrentLocale()).name,
                                Purpose.Icons.getIconById(purpose.id),
                                ConsentStore.purposesAllowed.contains(purpose.id),
                                !ConsentStore.isPurposeLocked(purpose.id) && ConsentStore.purposeIds.contains(
                                    purpose.id
                                ) || ConsentStore.isPurposeLocked(purpose.id) && ConsentStore.purposeIds.contains(
                                    purpose.id
                                ) || ConsentStore.isPurposeEnabled(purpose.id),
                                type = 96,
                                isLocked = ConsentStore.publisherConfiguration?.lockedPurposes?.contains(
                                    purpose.id
                                ) ?: false
                            )
                        )
                    }
                // Special purposes are always appended after the purposes, with both booleans
                // false, and are locked only when lockedPurposes lists their id.
                vendorList.specialPurposesList?.forEach { specialPurpose ->
                    purposeCategories.add(
                        SwitchCategory(
                            specialPurpose.id,
                            specialPurpose.getTranslated(ConsentStore.getCurrentLocale()).name,
                            SpecialPurpose.Icons.getIconById(specialPurpose.id),
                            false,
                            false,
                            type = 97,
                            isLocked = ConsentStore.publisherConfiguration?.lockedPurposes?.contains(
                                specialPurpose.id
                            )
                                ?: false
                        )
                    )
                }
            // Runs before the feature list is built, so the purpose list can show while the
            // feature list is still empty.
            purposesAdapter?.setCategories(purposeCategories)
            // Features get both booleans false and no isLocked value, unlike special features
            // below.
            vendorList.featuresList?.forEach { feature ->
                featureCategories.add(
                    SwitchCategory(
                        feature.id,
                        feature.getTranslated(ConsentStore.getCurrentLocale()).name,
                        Feature.Icons.getIconById(feature.id),
                        false,
                        false,
                        type = 99
                    )
                )
            }
            // Special features take their first boolean from specialFeaturesAllowed and always get
            // true as the second.
            vendorList.specialFeaturesList?.forEach { specialFeature ->
                featureCategories.add(
                    SwitchCategory(
                        specialFeature.id,
                        specialFeature.getTranslated(ConsentStore.getCurrentLocale()).name,
                        SpecialFeature.Icons.getIconById(specialFeature.id),
                        ConsentStore.specialFeaturesAllowed.contains(specialFeature.id),
                        true,
                        type = 100
                    )
                )
            }
            // Both adapters get the lists only if vendorList is non-null; otherwise they keep
            // whatever setupAdapters gave them.
            featuresAdapter?.setCategories(featureCategories)
        }
    }

    /**
     * Both adapters share colour and fonts; a missing custom font name becomes an empty string,
     * which is passed to the adapter as is.
     */
    private fun setupAdapters() {
        context?.let { ctx ->
            purposesAdapter = SwitchGroupAdapter(
                ctx,
                this,
                ConsentStore.uiConfig?.paragraphFontColor,
                true,
                regularFontName = ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName
                    ?: "",
                boldFontName = ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName
                    ?: ""
            )

            // Nested scrolling is turned off on both RecyclerViews so they scroll with the
            // surrounding layout instead of on their own.
            requireView().findViewById<RecyclerView>(R.id.pmPlFirstRv)?.adapter = purposesAdapter
            requireView().findViewById<RecyclerView>(R.id.pmPlFirstRv)?.setHasFixedSize(false)
            requireView().findViewById<RecyclerView>(R.id.pmPlFirstRv)?.isNestedScrollingEnabled =
                false
            // On the first call the lists are still empty; buildCategories fills them afterwards
            // and passes them to the adapters again.
            purposesAdapter?.setCategories(purposeCategories)

            featuresAdapter = SwitchGroupAdapter(
                ctx,
                this,
                ConsentStore.uiConfig?.paragraphFontColor,
                true,
                regularFontName = ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName
                    ?: "",
                boldFontName = ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName
                    ?: ""
            )
            requireView().findViewById<RecyclerView>(R.id.pmPlSecondRv)?.adapter = featuresAdapter
            requireView().findViewById<RecyclerView>(R.id.pmPlSecondRv)?.setHasFixedSize(false)
            requireView().findViewById<RecyclerView>(R.id.pmPlSecondRv)?.isNestedScrollingEnabled =
                false
            featuresAdapter?.setCategories(featureCategories)
            updateConsentAllLabel()
            // Applies allConsent, after it is flipped, to every row in both lists, including
            // special purposes and features. Newly enabled ids are added to ConsentSetStore and
            // sent to the host. Disabled ids are only removed from ConsentSetStore, and the host
            // is not told.
            requireView().findViewById<TextView>(R.id.pmPlConsentAllTv)?.setOnClickListener {
                allConsent = !allConsent
                purposeCategories.forEach { category ->
                    category.isTurned = allConsent
                    if (category.isTurned) {
                        // The contains check keeps an id from being added twice and keeps the host
                        // from being notified again for an id that is already allowed.
                        if (!ConsentSetStore.allowedIdsForType(category.type).contains(category.id)) {
                            ConsentSetStore.allowedIdsForType(category.type).add(category.id)
                            notifyHostScreen(category.id, category.type)
                        }
                    } else {
                        if (ConsentSetStore.allowedIdsForType(category.type).contains(category.id)) {
                            ConsentSetStore.allowedIdsForType(category.type).remove(category.id)
                        }
                    }
                }
                featureCategories.forEach { category ->
                    category.isTurned = allConsent
                    if (category.isTurned) {
                        if (!ConsentSetStore.allowedIdsForType(category.type).contains(category.id)) {
                            ConsentSetStore.allowedIdsForType(category.type).add(category.id)
                            notifyHostScreen(category.id, category.type)
                        }
                    } else {
                        if (ConsentSetStore.allowedIdsForType(category.type).contains(category.id)) {
                            ConsentSetStore.allowedIdsForType(category.type).remove(category.id)
                        }
                    }
                }
                // Both adapters get the whole lists again, because every row may have changed.
                purposesAdapter?.setCategories(purposeCategories)
                featuresAdapter?.setCategories(featureCategories)
                // This re-reads allConsent from ConsentStore, so the next click starts from the
                // store's state, not simply the opposite of this click.
                updateConsentAllLabel()
            }
        }
    }

    /**
     * The order matters: styling and the adapters need the view, and buildCategories needs the
     * adapters so that it can push the filled lists to them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyTextStyles()
        setupAdapters()
        buildCategories()
    }

    /**
     * Colours, texts and fonts are applied in three separate blocks, each skipped when its config
     * part (uiConfig, langLocalization or globalUiConfig) is null. All of it is skipped when the
     * fragment has no context.
     */
    private fun applyTextStyles() {
        context?.let {
            ConsentStore.uiConfig?.let { config ->
                requireView().findViewById<TextView>(R.id.pmTitleTv).let { ViewStyler.applyTextColor(it,
                    config.tabTitleFontColor
                ) }
                requireView().findViewById<ConstraintLayout?>(R.id.pmPlParentLayout)?.let { ViewStyler.applyBackgroundColor(it, config.backgroundColor) }
                requireView().findViewById<TextView>(R.id.pmTitleDescTv)?.let { ViewStyler.applyTextColor(it, config.paragraphFontColor) }
                requireView().findViewById<TextView>(R.id.pmPurposeExplanationText)
                    ?.let { ViewStyler.applyTextColor(it, config.paragraphFontColor) }
                requireView().findViewById<TextView>(R.id.pmPlConsentAllTv)
                    ?.let { ViewStyler.applyAccentColor(it, config.accentFontColor) }
                requireView().findViewById<TextView>(R.id.pmPlFirstLabel)
                    .let { ViewStyler.applyTextColor(it, config.tabTitleFontColor) }
                requireView().findViewById<TextView>(R.id.pmPlSecondLabel)
                    .let { ViewStyler.applyTextColor(it, config.tabTitleFontColor) }
            }
            ConsentStore.langLocalization?.let { localization ->
                requireView().findViewById<TextView>(R.id.pmPlFirstLabel)?.text =
                    localization.purposes
                requireView().findViewById<TextView>(R.id.pmPlSecondLabel)?.text =
                    localization.features
                requireView().findViewById<TextView>(R.id.pmTitleTv)?.text =
                    localization.purposesTitle
                // The description is converted from HTML, and LinkMovementMethod makes any links
                // in it respond to taps.
                requireView().findViewById<TextView>(R.id.pmTitleDescTv)?.text =
                    HtmlConverter.toSpanned(localization.purposesTabDescription)
                requireView().findViewById<TextView>(R.id.pmTitleDescTv)?.movementMethod =
                    LinkMovementMethod.getInstance()
                // The explanation text is formatted through the star_at_start string resource,
                // with iabExplanation as its argument.
                requireView().findViewById<TextView>(R.id.pmPurposeExplanationText)?.text =
                    getString(R.string.star_at_start, localization.iabExplanation)
            }
            ConsentStore.configuration?.uiConfig?.globalUiConfig?.let { globalUiConfig ->
                requireView().findViewById<TextView>(R.id.pmTitleTv)?.let { ViewStyler.applyFont(it, globalUiConfig.androidCustomFont?.androidBoldFontName) }
                requireView().findViewById<TextView>(R.id.pmTitleDescTv)
                    ?.let { ViewStyler.applyFont(it, globalUiConfig.androidCustomFont?.androidRegularFontName) }
                requireView().findViewById<TextView>(R.id.pmPlFirstLabel)
                    ?.let { ViewStyler.applyFont(it, globalUiConfig.androidCustomFont?.androidBoldFontName) }
                requireView().findViewById<TextView>(R.id.pmPlConsentAllTv)
                    ?.let { ViewStyler.applyFont(it, globalUiConfig.androidCustomFont?.androidSemiBoldFontName) }
                requireView().findViewById<TextView>(R.id.pmPlSecondLabel)
                    ?.let { ViewStyler.applyFont(it, globalUiConfig.androidCustomFont?.androidBoldFontName) }
                requireView().findViewById<TextView>(R.id.pmPurposeExplanationText)
                    ?.let { ViewStyler.applyFont(it, globalUiConfig.androidCustomFont?.androidRegularFontName) }
            }
        }
    }

    /**
     * Called by the adapter when a row's switch is tapped; position must be a valid index into the
     * list for that type.
     */
    override fun onSwitchToggled(
        position: Int,
        type: Int,
        id: Int
    ) { // type = Purpose | Special Purpose | Feature | Special Feature
        // Types 96 and 97 index purposeCategories, and 99 and 100 index featureCategories. Any
        // other type returns without changing anything. The row is flipped and redrawn before the
        // store is updated.
        val category = when (type) {
            96, 97 -> {
                purposeCategories[position].apply {
                    isTurned = !isTurned
                    purposesAdapter?.notifyItemChanged(position)
                }
            }

            99, 100 -> {
                featureCategories[position].apply {
                    isTurned = !isTurned
                    featuresAdapter?.notifyItemChanged(position)
                }
            }
            else -> {
                null
            }
        } ?: return
        // Turning on adds the id to ConsentSetStore's collection for the category's type and
        // notifies the host only if the id was new; turning off just removes the id.
        if (category.isTurned) {
            if (!ConsentSetStore.allowedIdsForType(category.type).contains(category.id)) {
                ConsentSetStore.allowedIdsForType(category.type).add(category.id)
                notifyHostScreen(category.id, category.type)
            }
        } else {
            if (ConsentSetStore.allowedIdsForType(category.type).contains(category.id)) {
                ConsentSetStore.allowedIdsForType(category.type).remove(category.id)
            }
        }
        updateConsentAllLabel()
    }

    /**
     * Row taps, as opposed to switch toggles, go straight to purposeVendorCallback with the id,
     * type and position.
     */
    override fun onCategoryClicked(position: Int, type: Int, id: Int) {
        purposeVendorCallback.onChildAction(id, type, position)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Writes consent into ConsentStore.purposesAllowed and specialFeaturesAllowed and turns on the
     * matching rows; unlike a tap, it neither touches ConsentSetStore nor notifies the host.
     */
    fun applyVendorConsent(vendorId: Int?) {
        // The value -5 selects the publisher branch: each id in the publisher configuration's
        // purposes that matches a vendor-list purpose is allowed, and the vendor lookup below is
        // skipped.
        if (vendorId != null && vendorId == -5) {
            // Apply publisher consent
            ConsentStore.publisherConfiguration?.purposes?.forEach { id ->
                ConsentStore.vendorList?.purposesList?.find { it.id == id.toInt() }?.let { purpose ->
                    ConsentStore.purposesAllowed.add(purpose.id)
                    updateCategoryState(purpose.id, 96)
                }
            }
            return
        }
        // A null vendorId makes the predicate false for every vendor, so vendor is null and both
        // loops below do nothing.
        val vendor =
            ConsentStore.vendorList?.vendorsList?.find { vendorId != null && it.id == vendorId }

        // Apply vendor purpose consent
        vendor?.purposes?.forEach { id ->
            ConsentStore.vendorList?.purposesList?.find { purpose -> purpose.id == id.toInt() }
                ?.let { purpose ->
                    ConsentStore.purposesAllowed.add(purpose.id)
                    updateCategoryState(purpose.id, 96)
                }
        }

        // Apply vendor special feature consent
        vendor?.specialFeatures?.forEach { id ->
            ConsentStore.vendorList?.specialFeaturesList?.find { spFeature -> spFeature.id == id.toInt() }
                ?.let { spFeature ->
                    ConsentStore.specialFeaturesAllowed.add(spFeature.id)
                    updateCategoryState(spFeature.id, 100)
                }
        }
    }

    /**
     * Forces the matching row on and does not consult the store; refreshCategoryState is the
     * variant that reads ConsentStore instead.
     */
    private fun updateCategoryState(id: Int?, catType: Int?) {
        when (catType) {
            96 -> {
                // There is no type check here, so if a special purpose shares an id with a
                // purpose, the purpose is found first because purposes come earlier in the list.
                val category = purposeCategories.find { id != null && it.id == id }?.apply {
                    isTurned = true
                }
                val index = category?.let { purposeCategories.indexOf(it) } ?: -1
                purposesAdapter?.notifyItemChanged(index)
            }

            100 -> {
                // The type 100 check is needed because featureCategories also holds features (type
                // 99), whose ids may equal a special feature's id.
                val category =
                    featureCategories.find { id != null && it.id == id && it.type == 100 }
                        ?.apply {
                            isTurned = true
                        }
                val index = category?.let { featureCategories.indexOf(it) } ?: -1
                featuresAdapter?.notifyItemChanged(index)
            }

            else -> Unit
        }
        updateConsentAllLabel()
    }

    /**
     * Does nothing when the fragment is not attached to a ParentHomeScreen activity.
     */
    private fun notifyHostScreen(categoryId: Int, bucketType: Int?) {
        val parent = activity as? ParentHomeScreen
        parent?.forwardPreferencePair(categoryId, bucketType)
    }

    /**
     * Sets the matching row's switch to match ConsentStore: type 96 reads purposesAllowed and type
     * 100 reads specialFeaturesAllowed. Any other type changes no row but still updates the label.
     */
    fun refreshCategoryState(id: Int?, bucketType: Int?) {
        when (bucketType) {
            96 -> {
                val category = purposeCategories.find { id != null && it.id == id }?.apply {
                    isTurned = id != null && ConsentStore.purposesAllowed.contains(id)
                }
                val idx = category?.let { purposeCategories.indexOf(it) } ?: -1
                purposesAdapter?.notifyItemChanged(idx)
            }

            100 -> {
                val category =
                    featureCategories.find { id != null && it.id == id && it.type == 100 }
                        ?.apply {
                            // As above, the type check keeps a feature with the same id from being
                            // matched.
                            isTurned = id != null && ConsentStore.specialFeaturesAllowed.contains(id)
                        }
                val idx = category?.let { featureCategories.indexOf(it) } ?: -1
                featuresAdapter?.notifyItemChanged(idx)
            }

            else -> Unit
        }
        updateConsentAllLabel()
    }
}
