/*
 * Builds the home tab of a privacy manager screen: a styled header paragraph above a scrolling
 * list of consent categories. When the view is created, the header is colored, filled with
 * localized intro text and, when shown, a resurfacing note and a disclosure intro. A category list
 * is then assembled from stacks, purposes, special features and notice topics, and passed to a
 * PrivacyCategoryAdapter in the RecyclerView. All data is read from ConsentStore at that moment,
 * and any null value there falls back to empty text or to no categories. Taps on list items are
 * forwarded to the parent's purposeVendorCallback.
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
import com.selmemex.mobilesdk.consent.adapter.PrivacyCategoryAdapter
import com.selmemex.mobilesdk.core.TranslationRepository
import com.selmemex.mobilesdk.model.Category
import com.selmemex.mobilesdk.model.Description
import com.selmemex.mobilesdk.model.Stack
import com.selmemex.mobilesdk.util.HtmlConverter
import com.selmemex.mobilesdk.util.PrivacyManagerResources

/**
 * Acts as the adapter's ItemActionListener, so the adapter created in populateCategories reports
 * item actions back through onItemAction.
 */
internal class PrivacyManagerHomeFragment : BasePurposeVendorFragment(),
    PrivacyCategoryAdapter.ItemActionListener {
    override fun getLayoutId() = R.layout.lr_privacy_manager_fragment_home

    /**
     * Stays null until populateCategories runs while a context exists, and is replaced with a new
     * adapter on each call.
     */
    private var adapter: PrivacyCategoryAdapter? = null

    /**
     * Colors come from ConsentStore.uiConfig and fonts from configuration.uiConfig.globalUiConfig;
     * a missing color is passed to ViewStyler as null and a missing font name as an empty string.
     */
    private fun bindHeaderText() {
        view?.findViewById<ConstraintLayout>(R.id.privacyManagerParentLayout)?.run {
            ViewStyler.applyBackgroundColor(this, ConsentStore.uiConfig?.backgroundColor)
        }
        view?.findViewById<TextView>(R.id.pmTitleTv)?.run {
            ViewStyler.applyTextColor(this, ConsentStore.uiConfig?.tabTitleFontColor)
        }
        view?.findViewById<TextView>(R.id.pmTitleDescTv)?.run {
            ViewStyler.applyTextColor(this, ConsentStore.uiConfig?.paragraphFontColor)
        }

        view?.findViewById<TextView>(R.id.pmTitleTv)?.text = ConsentStore.langLocalization?.introTitle ?: ""

        val extraDescParagraph = StringBuilder()

        extraDescParagraph.append(ConsentStore.langLocalization?.introDescription ?: "")

        // The resurfacing note is chosen by the notice config's resurfacingElaboration value. For
        // example, "toggle" appends a space and then resurfacingElaborationMenu, while a null or
        // unrecognized value appends nothing, so the intro stands alone.
        extraDescParagraph.append(when (ConsentStore.configuration?.noticeConfig?.resurfacingElaboration) {
            "custom" -> " " + (ConsentStore.langLocalization?.customResurfacingElaboration ?: "")
            "toggle" -> " " + (ConsentStore.langLocalization?.resurfacingElaborationMenu ?: "")
            "noToggle" -> " " + (ConsentStore.langLocalization?.resurfacingElaborationNoToggle ?: "")
            else -> ""
        })

        val disclosureDescription =  ConsentStore.langLocalization?.disclosureIntro ?: ""
        // The disclosure intro is joined after an HTML break string resource only when
        // shouldShowDisclosure passes, so a blank intro is dropped even if vendor data exists.
        if(shouldShowDisclosure(disclosureDescription)) {
            extraDescParagraph.append(getString(R.string.html_break_point))
            extraDescParagraph.append(disclosureDescription)
        }

        // The combined text is parsed as HTML so that the break and any links render, and
        // LinkMovementMethod makes those links tappable.
        view?.findViewById<TextView>(R.id.pmTitleDescTv)?.text =
            HtmlConverter.toSpanned(extraDescParagraph.toString())
        view?.findViewById<TextView>(R.id.pmTitleDescTv)?.movementMethod =
            LinkMovementMethod.getInstance()

        ConsentStore.configuration?.defaultLocale.toString()
        val defaultUiConfig =
            ConsentStore.configuration?.uiConfig?.globalUiConfig
        defaultUiConfig?.let {
            view?.findViewById<TextView>(R.id.pmTitleTv)
                ?.let { tv -> ViewStyler.applyFont(tv, it.androidCustomFont?.androidBoldFontName ?: "") }
            view?.findViewById<TextView>(R.id.pmTitleDescTv)
                ?.let { tv -> ViewStyler.applyFont(tv, it.androidCustomFont?.androidRegularFontName ?: "") }
        }


    }

    /**
     * True only when the text is non-blank, disclosure is not explicitly hidden, and
     * hasDisplayableVendorData returns true. A null disclosure config or hide flag counts as not
     * hidden.
     */
    private fun shouldShowDisclosure(disclosureDescription: String?) = !(disclosureDescription.isNullOrBlank() || ConsentStore.configuration?.disclosure?.hide == true || !hasDisplayableVendorData())

    // Vendor data counts as displayable when there are special features, more than one
    // purpose, or a single purpose whose id is not 1
    private fun hasDisplayableVendorData(): Boolean {
        // The checks run in order. For example, no special features and purposes [id 1] give
        // false, and purposes [id 3] give true. Purposes [1, 2] give true from the size check
        // before any id is looked at. A null first element has a null id, which counts as not 1.
        return when {
            (ConsentStore.vendorList?.specialFeaturesList?.size ?: 0) > 0 -> {
                true
            }

            (ConsentStore.vendorList?.purposesList?.size ?: 0) > 1 -> {
                true
            }

            (ConsentStore.vendorList?.purposesList?.size ?: 0) == 1 -> {
                ConsentStore.vendorList?.purposesList?.let { purposes ->
                    purposes.first()?.id != 1
                } ?: true
            }

            else -> {
                false
            }

        }
    }

    private fun populateCategories() {
        val categoryList = ArrayList<Category>()
        // Nothing is built or attached while the fragment has no context, and the adapter then
        // stays null.
        context?.let {
            // # 1 Add stacks, purposes and special features
            val disclosureSettings = ConsentStore.configuration?.disclosure
            // Only an explicit hide == false adds these categories. A null disclosure config or
            // null hide flag skips step 1, whereas shouldShowDisclosure treats null as shown.
            if (disclosureSettings?.hide == false) {
                val order = ConsentStore.configuration?.disclosure?.stacksAndPurposesOrder
                if (order.isNullOrEmpty()) {
                    // No ordering, let's show stacks, then purpose and feature categories
                    ConsentStore.vendorList?.stacksList?.forEach { stack ->
                        addStackCategory(stack, categoryList)
                    }
                    categoryList.addAll(ConsentStore.buildCategories())
                } else {
                    // There is an ordering specified to follow
                    val viewerLang = ConsentStore.getCurrentLocale()
                    // Each entry is matched by id within the list for its type, so the categories
                    // follow the configured order. A purpose or special feature whose id is not
                    // found is skipped. A stack that is not found is passed as null to
                    // addStackCategory, which adds nothing. Entries of any other type are ignored.
                    ConsentStore.configuration?.disclosure?.stacksAndPurposesOrder?.forEach { current ->
                        when (current.type) {
                            "stack" -> {
                                val stack = ConsentStore.vendorList?.stacksList?.firstOrNull { stack ->
                                    stack.id == current.id
                                }
                                addStackCategory(stack, categoryList)
                            }
                            "purpose" -> {
                                val purpose =
                                    ConsentStore.vendorList?.purposesList?.firstOrNull { purpose ->
                                        purpose.id == current.id
                                    }
                                purpose?.let {
                                    ConsentStore.addPurposeCategory(it, categoryList, viewerLang)
                                }
                            }
                            "specialFeature" -> {
                                val specialFeature =
                                    ConsentStore.vendorList?.specialFeaturesList?.firstOrNull { feature ->
                                        feature.id == current.id
                                    }
                                specialFeature?.let {
                                    ConsentStore.addSpecialFeatureCategory(it, categoryList, viewerLang)
                                }
                            }

                            else -> {
                            }
                        }

                    }
                }
            }

            // # 2 Add topics from the configuration
            TranslationRepository.getTranslatedTopics(ConsentStore.getCurrentLocale(), ConsentStore.configuration)
                ?.forEach { topic ->
                    // Only add topics which are flagged to show on the notice
                    val showOnCurrentUi = topic.showOnNotice ?: false
                    if (showOnCurrentUi) {
                        val descList = arrayListOf(Description(topic.text, topic.tip))
                        // An icon key that is missing from PrivacyManagerResources.topicIcons
                        // falls back to R.drawable.ic_11.
                        val topicIconId =
                            PrivacyManagerResources.topicIcons[topic.icon] ?: R.drawable.ic_11
                        val showPurposeNotices = topic.displayPurposes ?: false
                        val topicTitle = topic.title ?: ""
                        // Purpose notices are built only for topics whose displayPurposes is true;
                        // every other topic gets an empty list.
                        val purposeNotices = if (showPurposeNotices) {
                            ConsentStore.buildPurposeNotices()
                        } else ArrayList()

                        val expanded = topic.expanded ?: false
                        categoryList.add(
                            Category(
                                topicTitle,
                                topicIconId,
                                descList,
                                purposeNotices,
                                isExpanded = expanded
                            )
                        )
                    }
                }
            // # 3 Populate the adapter
            adapter = PrivacyCategoryAdapter(
                it, categoryList,
                ConsentStore.uiConfig?.paragraphFontColor,
                ConsentStore.uiConfig?.paragraphFontColor,
                this,
                ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: "",
                ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName ?: ""
            )

            // Topics always follow the stack, purpose and feature categories because they are
            // appended later to the same list. The adapter is attached only if the RecyclerView is
            // present in the inflated layout.
            view?.findViewById<RecyclerView>(R.id.pmHomeRv)?.let { recyclerView ->
                recyclerView.adapter = adapter
            }

            adapter?.refreshExpandedState()
        }
    }

    /**
     * Adds a stack only when the stack is non-null and ConsentStore.buildStackCategories returns a
     * non-empty list. Its name and description come from its translation for the current locale,
     * with an empty name if there is none. The subcategories go into stackDetailsList, with 0 as
     * the icon id.
     */
    private fun addStackCategory(
        stack: Stack?,
        categoryList: MutableList<Category>
    ) {
        val subCategories = if (stack == null) ArrayList() else ConsentStore.buildStackCategories(stack) ?: ArrayList()
        if (subCategories.isNotEmpty()) {
            val descList = mutableListOf(
                Description(
                    stack?.getTranslated(ConsentStore.getCurrentLocale())?.description,
                    ""
                )
            )
            categoryList.add(
                Category(
                    stack?.getTranslated(ConsentStore.getCurrentLocale())?.name ?: "",
                    0,
                    descList,
                    isAudit = false,
                    isExpanded = false,
                    isStack = true,
                    stackDetailsList = subCategories
                )
            )
        }
    }

    /**
     * The arguments are reordered to (id, listOf, position) for onGroupAction, so the callback's
     * parameter order differs from this listener's.
     */
    override fun onItemAction(position: Int, listOf: Int, id: Int) {
        purposeVendorCallback.onGroupAction(id, listOf, position)
    }

    /**
     * Both steps look up their views through the fragment's view, which is set only after
     * onCreateView returns, so they run here rather than earlier.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindHeaderText()
        populateCategories()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
