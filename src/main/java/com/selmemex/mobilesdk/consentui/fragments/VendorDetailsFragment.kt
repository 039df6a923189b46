/*
 * Shows the details screen for one vendor, or for the publisher when the id is -5. The header has
 * the name and a privacy link, two switches for consent and legitimate interest, and three
 * expandable lists (consent purposes, legitimate-interest purposes, features). All data is read
 * from the global ConsentStore. onViewCreated styles the views and then builds one
 * SwitchGroupAdapter per list. showVendorDetails refills the three fragment-owned lists and
 * updates which views are visible. The adapters receive those same list objects, so loaders clear
 * and refill them in place, and a row toggle flips isTurned in the list before handing it back to
 * its adapter.
 */
package com.selmemex.mobilesdk.consentui.fragments

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.ConsentStore
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.styling.ViewStyler
import com.selmemex.mobilesdk.consent.adapter.SwitchGroupAdapter
import com.selmemex.mobilesdk.model.Feature
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.SpecialFeature
import com.selmemex.mobilesdk.model.SpecialPurpose
import com.selmemex.mobilesdk.model.SwitchCategory
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import com.selmemex.mobilesdk.ui.activity.WebViewScreen
import com.selmemex.mobilesdk.util.HtmlConverter

/**
 * Also acts as the row listener for all three adapters, so toggles and clicks from every list
 * arrive in onSwitchToggled and onCategoryClicked.
 */
internal class VendorDetailsFragment : BasePurposeVendorFragment(), SwitchGroupAdapter.SwitchItemListener {
    /**
     * All three adapters stay null until setupRecyclerViews runs with a context, so every use goes
     * through a safe call.
     */
    private var consentAdapter: SwitchGroupAdapter? = null
    private var legIntAdapter: SwitchGroupAdapter? = null
    private var featureAdapter: SwitchGroupAdapter? = null

    /**
     * Rows for the first list; filled by loadSwitchCategories on the publisher path or by
     * loadVendorPurposes on the vendor path, and cleared at the start of each.
     */
    private val consentPurposes = mutableListOf<SwitchCategory>()
    private val legIntPurposes = mutableListOf<SwitchCategory>()
    private val features = mutableListOf<SwitchCategory>()

    /**
     * Stays -1 until showVendorDetails sets it; bindVendorSwitches and applyThemeColors look up
     * the vendor by this id.
     */
    internal var vendorId = -1
    /**
     * Only the vendor path of showVendorDetails assigns it (101); the publisher path leaves the
     * previous value.
     */
    internal var consentType = -1
    /**
     * Holds the tab passed to showVendorDetails, or -1 when that tab is null.
     */
    internal var sourceId = -1

    /**
     * Styles every view from ConsentStore in three independent blocks: colours and switches when
     * uiConfig exists, texts when langLocalization exists, fonts when the global UI config exists.
     * Returns at once when the fragment has no context.
     */
    private fun applyThemeColors() {
        val ctx = context ?: return
        val ui = ConsentStore.uiConfig
        if (ui != null) {
            ViewStyler.applyTextColor(view?.findViewById<TextView>(R.id.pmTitleTv)!!, ui.tabTitleFontColor)
            view?.findViewById<TextView>(R.id.pmTitleDescTv)?.let { 
                ViewStyler.applyTextColor(it, ui.paragraphFontColor) 
            }
            ui.backgroundColor?.let { color ->
                if (color.isNotBlank()) {
                    // A blank colour is skipped, but a non-blank string that is not a valid colour
                    // makes Color.parseColor throw.
                    view?.findViewById<ConstraintLayout>(R.id.pmVdParentLayout)!!.setBackgroundColor(Color.parseColor(color))
                }
            }
            view?.findViewById<TextView>(R.id.pmVdLegitimeInterestTv)?.let { 
                ViewStyler.applyTextColor(it, ui.paragraphFontColor)
            }
            view?.findViewById<TextView>(R.id.pmVdNameTv)?.let {
               ViewStyler.applyTextColor(it, ui.paragraphFontColor)
            }
            view?.findViewById<TextView>(R.id.pmVdVendorConsentTv)?.let {
                ViewStyler.applyTextColor(it,ui.paragraphFontColor)
            }
            // The back arrow is chosen by dark mode, and it must be set before the next block,
            // which reads the compound drawables to tint them.
            view?.findViewById<TextView>(R.id.pmVdNameTv)?.let {
                val iconName = if (ViewStyler.isDarkMode(ctx)) "arrow_left_white" else "arrow_left"
                ViewStyler.setDrawableStart(it, iconName, "no_icon")
            }
            view?.findViewById<TextView>(R.id.pmVdNameTv)?.let { textView ->
                val drawables = textView.compoundDrawables
                if (drawables.isNotEmpty()) {
                    // Index 0 of compoundDrawables is the left drawable. It is tinted with the
                    // paragraph colour only when that colour is non-blank.
                    textView.compoundDrawables[0]?.let { drawable ->
                        ui.paragraphFontColor?.let { color ->
                            if (color.isNotBlank()) {
                                val wrapped = DrawableCompat.wrap(drawable)
                                DrawableCompat.setTint(wrapped, Color.parseColor(color))
                            }
                        }
                    }
                }
            }
            view?.findViewById<TextView>(R.id.pmPurposeExplanationText)?.let {
                ViewStyler.applyTextColor(it, ui.paragraphFontColor)
            }
            view?.findViewById<View>(R.id.pmVdFirstExpandableTitle)?.findViewById<TextView>(R.id.pmExpandTitle)?.let {
                ViewStyler.applyTextColor(it, ui.paragraphFontColor)
            }
            view?.findViewById<View>(R.id.pmVdSecondExpandableTitle)?.findViewById<TextView>(R.id.pmExpandTitle)?.let {
                ViewStyler.applyTextColor(it,ui.paragraphFontColor)
            }
            view?.findViewById<View>(R.id.pmVdThirdExpandableTitle)?.findViewById<TextView>(R.id.pmExpandTitle)?.let {
                ViewStyler.applyTextColor(it,ui.paragraphFontColor)
            }

            val isDarkMode = ViewStyler.isDarkMode(ctx)

            view?.findViewById<SwitchCompat>(R.id.pmVdVendorConsentSwitch)?.let { consentSwitch ->
                ViewStyler.styleSwitch(consentSwitch,isDarkMode,ctx)
            }

            view?.findViewById<SwitchCompat>(R.id.pmVdLegitimateInterestSwitch)?.let { legIntSwitch ->
                ViewStyler.styleSwitch(legIntSwitch,isDarkMode,ctx)
            }
            // Switch states are set here, before the listeners are attached below. Setting
            // isChecked after a listener exists would fire it as if the user had toggled the
            // switch.
            updateConsentVisibility()
            // When no vendor in the list has vendorId (for example still -1), the switches keep
            // the global states set by updateConsentVisibility.
            ConsentStore.vendorList?.vendorsList?.firstOrNull { it.id == vendorId }?.let { vendor ->
                bindVendorSwitches(vendor)
            }

            // Both switch listeners are attached only inside this uiConfig branch. Without a
            // uiConfig the switches get no listener.
            view?.findViewById<SwitchCompat>(R.id.pmVdLegitimateInterestSwitch)?.setOnCheckedChangeListener(
                VendorLegIntCheckListener(ctx, this)
            )
            view?.findViewById<SwitchCompat>(R.id.pmVdVendorConsentSwitch)?.setOnCheckedChangeListener(
                VendorCheckListener(ctx, this)
            )
            view?.findViewById<TextView>(R.id.pmVdViewPrivacyPolicyLink)?.let {
                ViewStyler.applyTextColor(it,ConsentStore.uiConfig?.accentFontColor)
            }
            view?.findViewById<View>(R.id.dividerView)?.let {
                ViewStyler.applyBackgroundColor(it,ConsentStore.uiConfig?.accentFontColor)
            }
        }

        // Each text falls back to an empty string when its localisation field is null, so a
        // missing field blanks the view rather than keeping layout text.
        val lang = ConsentStore.langLocalization
        if (lang != null) {
            view?.findViewById<TextView>(R.id.pmPurposeExplanationText)
                ?.apply { text = getString(R.string.star_at_start, lang.iabExplanation ?: "") }
            view?.findViewById<View>(R.id.pmVdFirstExpandableTitle)
                ?.findViewById<TextView>(R.id.pmExpandTitle)?.text = lang.vendorDetailsRequiringConsentFor ?: ""
            view?.findViewById<View>(R.id.pmVdSecondExpandableTitle)
                ?.findViewById<TextView>(R.id.pmExpandTitle)?.text = lang.vendorDetailsClaimingLegitimateInterestFor ?: ""
            view?.findViewById<View>(R.id.pmVdThirdExpandableTitle)
                ?.findViewById<TextView>(R.id.pmExpandTitle)?.text = lang.vendorDetailsSupportingFeature ?: ""
            view?.findViewById<TextView>(R.id.pmVdVendorConsentTv)?.text = lang.consent ?: ""
            view?.findViewById<TextView>(R.id.pmVdLegitimeInterestTv)?.text = lang.legitimateInterest ?:  ""
            view?.findViewById<TextView>(R.id.pmVdViewPrivacyPolicyLink)?.let {
             ViewStyler.setLinkText(it,lang.viewPrivacyPolicy)
            }
        }
        // Font names may be null and are passed to ViewStyler as they are. The fonts are applied
        // only when both configuration and its globalUiConfig are present.
        val configuration = ConsentStore.configuration
        if(configuration != null) {
            val globalUiConfig = configuration.uiConfig?.globalUiConfig

            if (globalUiConfig != null) {
                view?.findViewById<TextView>(R.id.pmTitleTv)?.let {
                    ViewStyler.applyFont(it,globalUiConfig.androidCustomFont?.androidBoldFontName)
                }
                view?.findViewById<TextView>(R.id.pmTitleDescTv)?.let {
                    ViewStyler.applyFont(it,globalUiConfig.androidCustomFont?.androidRegularFontName)
                }
                view?.findViewById<TextView>(R.id.pmVdNameTv)?.let {
                    ViewStyler.applyFont(it,globalUiConfig.androidCustomFont?.androidBoldFontName)
                }
                view?.findViewById<TextView>(R.id.pmVdViewPrivacyPolicyLink)?.let {
                    ViewStyler.applyFont(it, globalUiConfig.androidCustomFont?.androidSemiBoldFontName)
                }
                view?.findViewById<TextView>(R.id.pmVdVendorConsentTv)?.let {
                    ViewStyler.applyFont(it,globalUiConfig.androidCustomFont?.androidRegularFontName)
                }
                view?.findViewById<TextView>(R.id.pmVdLegitimeInterestTv)?.let {
                    ViewStyler.applyFont(it,globalUiConfig.androidCustomFont?.androidRegularFontName)
                }
                view?.findViewById<View>(R.id.pmVdFirstExpandableTitle)?.findViewById<TextView>(R.id.pmExpandTitle)?.let {
                    ViewStyler.applyFont(it,globalUiConfig.androidCustomFont?.androidBoldFontName)
                }
                view?.findViewById<View>(R.id.pmVdSecondExpandableTitle)?.findViewById<TextView>(R.id.pmExpandTitle)?.let {
                    ViewStyler.applyFont(it,globalUiConfig.androidCustomFont?.androidBoldFontName)
                }
                view?.findViewById<View>(R.id.pmVdThirdExpandableTitle)?.findViewById<TextView>(R.id.pmExpandTitle)?.let {
                    ViewStyler.applyFont(it,globalUiConfig.androidCustomFont?.androidBoldFontName)
                }
                view?.findViewById<TextView>(R.id.pmPurposeExplanationText)?.let {
                    ViewStyler.applyFont(it,globalUiConfig.androidCustomFont?.androidRegularFontName)
                }


            }
        }
    }


    /**
     * Rebuilds all three lists from the publisher configuration rather than from a vendor. Each id
     * in the configuration is truncated with toInt and looked up in the vendor list's purpose or
     * feature catalogue. Ids with no catalogue entry are skipped, and an id listed twice yields
     * two rows. The function returns without touching the lists when there is no context.
     */
    internal fun loadSwitchCategories() {
        context ?: return
        consentPurposes.clear()
        legIntPurposes.clear()
        features.clear()

        ConsentStore.publisherConfiguration?.purposes?.forEach {
            val purposeId = it.toInt()
            val purpose = ConsentStore.vendorList?.purposesList?.firstOrNull { it.id == purposeId }
            // A purpose is locked only if the publisher's lockedPurposes contains it. Any null
            // link in the chain counts as not locked.
            val isLocked =
                ConsentStore.configuration?.consentDataConfig?.publisher?.lockedPurposes?.contains(
                    purposeId
                ) ?: false
            // The initial on/off state comes from ConsentStore.purposesAllowed. The code 96 is one
            // of those onSwitchToggled routes to consentPurposes.
            purpose?.let { inner ->
                consentPurposes.add(
                    SwitchCategory(
                        inner.id, inner.getTranslated(ConsentStore.getCurrentLocale()).name ?: "", Purpose.Icons.getIconById(inner.id),
                        ConsentStore.purposesAllowed.contains(inner.id), true, 96, false, isLocked
                    )
                )
            }
        }
        // Hides the consent title, label and switch when no publisher purpose resolved, which
        // overrides any visibility set earlier by updateConsentVisibility.
        updateConsentListVisibility()


        ConsentStore.publisherConfiguration?.legIntPurposes?.forEach {
            val purposeId = it.toInt()
            val purpose = ConsentStore.vendorList?.purposesList?.firstOrNull { it.id == purposeId }
            val isLocked =
                ConsentStore.configuration?.consentDataConfig?.publisher?.lockedPurposes?.contains(
                    purposeId
                ) ?: false
            // Same as the consent loop, except the state comes from purposesLegIntAllowed and the
            // code is 98, which onSwitchToggled routes to legIntPurposes.
            purpose?.let { inner ->
                legIntPurposes.add(
                    SwitchCategory(
                        inner.id, inner.getTranslated(ConsentStore.getCurrentLocale()).name ?: "", Purpose.Icons.getIconById(purposeId),
                        ConsentStore.purposesLegIntAllowed.contains(inner.id), true, 98, false, isLocked
                    )
                )
            }
        }
        updateLegIntVisibility()


        ConsentStore.publisherConfiguration?.features?.forEach {
            val featureId = it.toInt()
            val feature = ConsentStore.vendorList?.featuresList?.firstOrNull { it.id == featureId }
            // Publisher features are always added with false for the initial state and code 99.
            feature?.let { inner ->
                features.add(
                    SwitchCategory(
                    inner.id, inner.getTranslated(ConsentStore.getCurrentLocale()).name ?: "", Feature.Icons.getIconById(featureId),
                    false, false, 99
                ))
            }
        }
        updateFeatureList()
    }






    /**
     * Fills consentPurposes for one vendor: first its ordinary purposes, then its special
     * purposes, in that order. Special purposes always start off and use code 97, which
     * onSwitchToggled handles in the same branch as 96. An unknown vendor id leaves the list
     * empty, and the consent views are then hidden.
     */
    internal fun loadVendorPurposes(vendorId: Int) {
        val vendor = ConsentStore.vendorList?.vendorsList?.firstOrNull { it.id == vendorId }
        consentPurposes.clear()
        vendor?.purposes?.forEach {
            val purposeId = it.toInt()
            val purpose = ConsentStore.vendorList?.purposesList?.firstOrNull { it.id == purposeId }
            purpose?.let { inner ->
                consentPurposes.add(
                    SwitchCategory(
                        inner.id, inner.getTranslated(ConsentStore.getCurrentLocale()).name ?: "", Purpose.Icons.getIconById(purposeId),
                        ConsentStore.purposesAllowed.contains(inner.id), true, 96
                    )
                )
            }
        }
        vendor?.specialPurposes?.forEach {
            val purposeId = it.toInt()
            val purpose =
                ConsentStore.vendorList?.specialPurposesList?.firstOrNull { it.id == purposeId }
            purpose?.let { inner ->
                consentPurposes.add(
                    SwitchCategory(
                        inner.id, inner.getTranslated(ConsentStore.getCurrentLocale()).name ?: "", SpecialPurpose.Icons.getIconById(purposeId),
                        false, false, 97
                    )
                )
            }
        }
        updateConsentListVisibility()
    }

    /**
     * Fills legIntPurposes from the vendor's legitimate-interest ids, with states from
     * purposesLegIntAllowed. An empty result hides the legitimate-interest switch, label and title
     * through updateLegIntVisibility.
     */
    internal fun loadVendorLegIntPurposes(vendorId: Int) {
        val vendor = ConsentStore.vendorList?.vendorsList?.firstOrNull { it.id == vendorId }
        legIntPurposes.clear()
        vendor?.legIntPurposes?.forEach {
            val purposeId = it.toInt()
            val purpose = ConsentStore.vendorList?.purposesList?.firstOrNull { it.id == purposeId }
            purpose?.let { inner ->
                legIntPurposes.add(
                    SwitchCategory(
                        inner.id, inner.getTranslated(ConsentStore.getCurrentLocale()).name ?: "", Purpose.Icons.getIconById(inner.id),
                        ConsentStore.purposesLegIntAllowed.contains(inner.id), true, 98
                    )
                )
            }
        }
        updateLegIntVisibility()
    }

    /**
     * Fills features with the vendor's ordinary features first (always off, code 99), then its
     * special features. Special features take their state from specialFeaturesAllowed and use code
     * 100. Both codes fall into the same branch of onSwitchToggled.
     */
    internal fun loadVendorFeatures(vendorId: Int) {
        val vendor = ConsentStore.vendorList?.vendorsList?.firstOrNull { it.id == vendorId }
        features.clear()
        vendor?.features?.forEach {
            val featureId = it.toInt()
            val feature = ConsentStore.vendorList?.featuresList?.firstOrNull { it.id == featureId }
            feature?.let { inner ->
                features.add(
                    SwitchCategory(
                    inner.id, inner.getTranslated(ConsentStore.getCurrentLocale()).name ?: "", Feature.Icons.getIconById(featureId),
                    false, false, 99
                ))
            }
        }
        vendor?.specialFeatures?.forEach {
            val featureId = it.toInt()
            val feature = ConsentStore.vendorList?.specialFeaturesList?.firstOrNull { it.id == featureId }
            feature?.let { inner ->
                features.add(
                    SwitchCategory(
                        inner.id, inner.getTranslated(ConsentStore.getCurrentLocale()).name ?: "", SpecialFeature.Icons.getIconById(featureId),
                        ConsentStore.specialFeaturesAllowed.contains(inner.id),
                        true, 100
                    )
                )
            }
        }
        updateFeatureList()
    }

    /**
     * Sets both switches from the global consent flags and their visibility from whether the
     * publisher has purposes. Only the consent switch and label react to visibility; the
     * legitimate-interest flag only affects its switch state.
     */
    private fun updateConsentVisibility() {
        val hasPurposes = ConsentStore.hasPublisherPurposes()
        val hasLegInt = ConsentStore.hasPublisherLegIntPurposes()
        val isConsentGiven = ConsentStore.consentGiven
        val isLegIntGiven = ConsentStore.legIntConsentGiven
        updateVendorConsentVisibility(hasPurposes, hasLegInt)
        setSwitchStates(isConsentGiven, isLegIntGiven)
    }

    /**
     * Only the third title is hidden when features is empty. The third RecyclerView keeps whatever
     * visibility it has.
     */
    private fun updateFeatureList() {
        view?.findViewById<View>(R.id.pmVdThirdExpandableTitle)?.let {
            it.visibility = if (features.isEmpty()) View.GONE else View.VISIBLE
        }
        featureAdapter?.let { adapter -> adapter.setCategories(features) }
    }

    /**
     * Builds three adapters that share one listener and one styling setup. Each adapter is given
     * the current list contents, so rows loaded before the view existed still appear. Each title
     * then toggles its list between VISIBLE and GONE, and any other state is treated as hidden and
     * becomes VISIBLE. Adapters are created only when a context exists. The click handlers are
     * wired in any case.
     */
    private fun setupRecyclerViews() {
        context?.let {
            consentAdapter = SwitchGroupAdapter(it, this, ConsentStore.uiConfig?.paragraphFontColor,false,ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName ?: "",
                ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: "" )
            legIntAdapter = SwitchGroupAdapter(it, this,ConsentStore.uiConfig?.paragraphFontColor,false,ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName ?: "",
                ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: "" )
            featureAdapter = SwitchGroupAdapter(it,this,ConsentStore.uiConfig?.paragraphFontColor,false,ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName ?: "",
                ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: "" )
            view?.findViewById<RecyclerView>(R.id.pmVdFirstRv)?.adapter = consentAdapter
            view?.findViewById<RecyclerView>(R.id.pmVdFirstRv)?.setHasFixedSize(false)
            view?.findViewById<RecyclerView>(R.id.pmVdFirstRv)?.isNestedScrollingEnabled = false
            consentAdapter?.setCategories(consentPurposes)
            view?.findViewById<RecyclerView>(R.id.pmVdSecondRv)?.adapter = legIntAdapter
            view?.findViewById<RecyclerView>(R.id.pmVdSecondRv)?.setHasFixedSize(false)
            view?.findViewById<RecyclerView>(R.id.pmVdSecondRv)?.isNestedScrollingEnabled = false
            legIntAdapter?.setCategories(legIntPurposes)
            view?.findViewById<RecyclerView>(R.id.pmVdThirdRv)?.adapter = featureAdapter
            view?.findViewById<RecyclerView>(R.id.pmVdThirdRv)?.setHasFixedSize(false)
            view?.findViewById<RecyclerView>(R.id.pmVdThirdRv)?.isNestedScrollingEnabled = false
            featureAdapter?.setCategories(features)
        }

        // Tapping the vendor name acts as a back button.
        view?.findViewById<TextView>(R.id.pmVdNameTv)!!.setOnClickListener {
            activity?.onBackPressed()
        }

        view?.findViewById<View>(R.id.pmVdFirstExpandableTitle)?.setOnClickListener {
            view?.findViewById<RecyclerView>(R.id.pmVdFirstRv)?.visibility =
                if (view?.findViewById<RecyclerView>(R.id.pmVdFirstRv)?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        view?.findViewById<View>(R.id.pmVdSecondExpandableTitle)?.setOnClickListener {
            view?.findViewById<RecyclerView>(R.id.pmVdSecondRv)?.visibility =
                if (view?.findViewById<RecyclerView>(R.id.pmVdSecondRv)?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        view?.findViewById<View>(R.id.pmVdThirdExpandableTitle)?.setOnClickListener {
            view?.findViewById<RecyclerView>(R.id.pmVdThirdRv)?.visibility =
                if (view?.findViewById<RecyclerView>(R.id.pmVdThirdRv)?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    /**
     * applyThemeColors runs first and does not need the adapters, which are still null at that
     * point; setupRecyclerViews creates them afterwards.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyThemeColors()
        setupRecyclerViews()
    }

    /**
     * Does nothing unless the host activity is a ParentHomeScreen. It then sets the preference
     * index before forwarding to that index.
     */
    internal fun notifyParentScreen(index: Int) {
        (activity as? ParentHomeScreen)?.apply {
            applyPreferenceIndex(index)
            forwardToPreferences(index)
        }
    }

    /**
     * Entry point for choosing what to show. If the fragment is not yet attached, it re-posts
     * itself every 100 ms until a context exists. Handler() binds to the calling thread's looper,
     * so this must be called from a thread that has one. The view lookups are safe calls, so a
     * call made before the view exists still fills the lists but changes no views.
     */
    fun showVendorDetails(vendor: Int, tab: Int?) {
        val ctx = context
        if (ctx == null) {
            Handler().postDelayed({
                showVendorDetails(vendor, tab)
            }, 100)
            return
        }
        vendorId = vendor
        sourceId = tab ?: -1

        val lang = ConsentStore.langLocalization

        // -5 stands for the publisher itself rather than a vendor
        if (vendorId == -5) {
            lang?.let {
                view?.findViewById<TextView>(R.id.pmTitleTv)?.text =
                    it.publisherDetailsTitle ?: ""
                // When no publisher description is localised, the text becomes the
                // html_break_point string followed by the legitimate-interest note (or nothing).
                // LinkMovementMethod then makes links in the spanned HTML tappable.
                view?.findViewById<TextView>(R.id.pmTitleDescTv)?.text =
                    HtmlConverter.toSpanned(
                        it.publisherDetailsDescription
                            ?: (getString(R.string.html_break_point) + (it.legitimateInterestNote ?: "")))
                view?.findViewById<TextView>(R.id.pmTitleDescTv)?.movementMethod =
                    LinkMovementMethod.getInstance()
            }
            val publisher = ConsentStore.configuration?.consentDataConfig?.publisher
            publisher?.let {
                // The publisher is always shown as custom, so its name gets no asterisk
                // formatting.
                showVendorHeader(it.name ?: "", isCustom = true, policyUrl = it.policyUrl)
            }
            // The global switch states are applied first. loadSwitchCategories then hides the
            // consent and legitimate-interest views if their lists come out empty, so its
            // visibility settings win.
            updateConsentVisibility()
            loadSwitchCategories()
        } else {
            val vendorDetails = ConsentStore.vendorList?.vendorsList?.firstOrNull { it.id == vendorId }
            lang?.let {
                view?.findViewById<TextView>(R.id.pmTitleTv)?.text =
                    it.vendorsDetailsTitle ?: ""
                view?.findViewById<TextView>(R.id.pmTitleDescTv)?.text =
                    HtmlConverter.toSpanned(
                        it.vendorsDetailsDescription
                            ?: (getString(R.string.html_break_point) + (it.legitimateInterestNote ?: "")))
                view?.findViewById<TextView>(R.id.pmTitleDescTv)?.movementMethod =
                    LinkMovementMethod.getInstance()
            }
            // With an unknown vendor id only the titles change; the name, lists and switches keep
            // their previous contents.
            if (vendorDetails != null) {
                showVendorHeader(vendorDetails.name, vendorDetails.isCustom,vendorDetails.policyUrl)
                loadVendorPurposes(vendorId)
                loadVendorLegIntPurposes(vendorId)
                loadVendorFeatures(vendorId)
                consentType = 101
                // Runs after the loaders, so its vendor-specific consent switch visibility
                // overrides the one set from the list size in loadVendorPurposes.
                bindVendorSwitches(vendorDetails)
            }
        }
    }
    /**
     * Finds the row by position in the list chosen by the switch code, flips isTurned and hands
     * the whole list back to the adapter. Only the in-memory row changes; nothing here writes to
     * ConsentStore. An index outside the list throws, and codes other than 96 to 100 are ignored.
     * For example, code 98 with index 1 flips the second legitimate-interest row.
     */
    override fun onSwitchToggled(itemIndex: Int, switchType: Int, id: Int) {
        when (switchType) {
            96, 97 -> {
                consentPurposes[itemIndex].let {
                    it.isTurned = !it.isTurned
                    consentAdapter?.let { adapter -> adapter.setCategories(consentPurposes) }
                }

            }

            98 -> {
                legIntPurposes[itemIndex].let {
                    it.isTurned = !it.isTurned
                    legIntAdapter?.let { adapter -> adapter.setCategories(legIntPurposes) }
                }

            }

            99, 100 -> {
                features[itemIndex].let {
                    it.isTurned = !it.isTurned
                    featureAdapter?.let { adapter -> adapter.setCategories(features) }
                }
            }
        }
    }

    /**
     * Passes the click to the parent callback with the arguments reordered to id, click type, then
     * index.
     */
    override fun onCategoryClicked(idx: Int, clickType: Int, id: Int) {
        purposeVendorCallback.onChildAction(id, clickType, idx)
    }

    override fun getLayoutId(): Int {
        return R.layout.lr_privacy_manager_fragment_vendors_details
    }




    /**
     * Only the consent switch and its label change here; showLegInt is not read.
     */
    private fun updateVendorConsentVisibility(showVendor: Boolean, showLegInt: Boolean) {
        view?.findViewById<SwitchCompat>(R.id.pmVdVendorConsentSwitch)?.visibility = if (showVendor) View.VISIBLE else View.GONE
        view?.findViewById<TextView>(R.id.pmVdVendorConsentTv)?.visibility = if (showVendor) View.VISIBLE else View.GONE
    }

    /**
     * The switch states come from whether this vendor's id is in the allowed sets. Visibility
     * depends on whether ConsentStore reports purposes for the vendor.
     */
    private fun bindVendorSwitches(vendor: Vendor) {
        val hasPurposes = ConsentStore.hasPurposes(vendor)
        val hasLegInt = ConsentStore.hasLegIntPurposes(vendor)
        val allowed = ConsentStore.vendorsAllowed.contains(vendorId)
        val legIntAllowed = ConsentStore.vendorLegIntAllowed.contains(vendorId)
        setSwitchStates(allowed, legIntAllowed)
        updateVendorConsentVisibility(hasPurposes, hasLegInt)
    }

    private fun setSwitchStates(allowed: Boolean, legIntAllowed: Boolean) {
        view?.findViewById<SwitchCompat>(R.id.pmVdVendorConsentSwitch)?.isChecked = allowed
        view?.findViewById<SwitchCompat>(R.id.pmVdLegitimateInterestSwitch)?.isChecked = legIntAllowed
    }

    /**
     * Non-custom names go through the R.string.asterisk format. The privacy link opens
     * WebViewScreen with the URL under the key "privacy_url", and that URL may be null.
     */
    private fun showVendorHeader(name: String?, isCustom: Boolean, policyUrl: String?) {
        view?.findViewById<TextView>(R.id.pmVdNameTv)?.text =
            if (isCustom) name else getString(R.string.asterisk, name)
        view?.findViewById<TextView>(R.id.pmVdViewPrivacyPolicyLink)?.setOnClickListener {
            Intent(requireActivity(), WebViewScreen::class.java).apply {
                putExtra("privacy_url", policyUrl)
            }.also { intent -> startActivity(intent) }
        }
    }

    /**
     * Shows or hides the first title, the consent label and the consent switch together, based
     * only on whether consentPurposes has rows. It then pushes the list to the adapter if one
     * exists.
     */
    private fun updateConsentListVisibility(){
        val hasConsentPurposes = consentPurposes.isNotEmpty()
        view?.findViewById<View>(R.id.pmVdFirstExpandableTitle)?.visibility = if(hasConsentPurposes) View.VISIBLE else View.GONE
        view?.findViewById<TextView>(R.id.pmVdVendorConsentTv)?.visibility = if(hasConsentPurposes) View.VISIBLE else View.GONE
        view?.findViewById<SwitchCompat>(R.id.pmVdVendorConsentSwitch)?.visibility = if(hasConsentPurposes) View.VISIBLE else View.GONE
        consentAdapter?.setCategories(consentPurposes)
    }

    /**
     * Adds purpose ids to the global purposesLegIntAllowed. For -5 it uses the publisher's
     * legitimate-interest purposes; otherwise it uses the vendor's. Ids missing from the purpose
     * catalogue are skipped, and an unknown vendor id adds nothing. The lists shown on screen are
     * not rebuilt here.
     */
    internal fun addLegIntPurposes(vendor: Int) {
        if (vendor == -5) {
            ConsentStore.publisherConfiguration?.legIntPurposes?.forEach { purposeIdAsFloat ->
                val purposeId = purposeIdAsFloat.toInt()
                ConsentStore.vendorList?.purposesList?.firstOrNull { it.id == purposeId }
                    ?.let { purpose ->
                        ConsentStore.purposesLegIntAllowed.add(purpose.id)
                    }
            }
        } else {
                ConsentStore.vendorList?.vendorsList?.firstOrNull { it.id == vendor }
                    ?.let { vendorDetails ->
                        vendorDetails.legIntPurposes?.forEach { purposeIdAsFloat ->
                            val purposeId = purposeIdAsFloat.toInt()
                            ConsentStore.vendorList?.purposesList?.firstOrNull { it.id == purposeId }
                                ?.let { purpose ->
                                    ConsentStore.purposesLegIntAllowed.add(purpose.id)
                                }


                    }

            }

        }
    }
    /**
     * Shows or hides the legitimate-interest switch, label and second title together, then pushes
     * the list to the adapter if one exists.
     */
    private fun updateLegIntVisibility() {
        if (legIntPurposes.isEmpty()) {
            view?.findViewById<SwitchCompat>(R.id.pmVdLegitimateInterestSwitch)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.pmVdLegitimeInterestTv)?.visibility = View.GONE
            view?.findViewById<View>(R.id.pmVdSecondExpandableTitle)?.visibility = View.GONE
        } else {
            view?.findViewById<SwitchCompat>(R.id.pmVdLegitimateInterestSwitch)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.pmVdLegitimeInterestTv)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.pmVdSecondExpandableTitle)?.visibility = View.VISIBLE
        }
        legIntAdapter?.setCategories(legIntPurposes)
    }

}
