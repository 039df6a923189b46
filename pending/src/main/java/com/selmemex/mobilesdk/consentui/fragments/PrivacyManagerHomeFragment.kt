package com.selmemex.mobilesdk.consentui.fragments

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.ConsentStore.ConfigStore
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.consent.adapter.PrivacyCategoryAdapter
import com.selmemex.mobilesdk.core.TranslationRepository
import com.selmemex.mobilesdk.extensions.applyFontConfig
import com.selmemex.mobilesdk.extensions.setBackgroundColor
import com.selmemex.mobilesdk.extensions.setTextColor
import com.selmemex.mobilesdk.model.Category
import com.selmemex.mobilesdk.model.Description
import com.selmemex.mobilesdk.model.Stack
import com.selmemex.mobilesdk.util.HtmlConverter
import com.selmemex.mobilesdk.util.PrivacyManagerResources

internal class PrivacyManagerHomeFragment : BasePurposeVendorFragment(),
    PrivacyCategoryAdapter.ItemActionListener {
    override val layoutId: Int
        get() = R.layout.lr_privacy_manager_fragment_home

    private var adapter: PrivacyCategoryAdapter? = null

    private fun bindHeaderText() {
        view?.findViewById<ConstraintLayout>(R.id.privacyManagerParentLayout)?.run {
            this.setBackgroundColor(ConfigStore.uiConfig?.backgroundColor)
        }
        view?.findViewById<TextView>(R.id.pmTitleTv)?.run {
            this.setTextColor(ConfigStore.uiConfig?.tabTitleFontColor)
        }
        view?.findViewById<TextView>(R.id.pmTitleDescTv)?.run {
            this.setTextColor(ConfigStore.uiConfig?.paragraphFontColor)
        }

        view?.findViewById<TextView>(R.id.pmTitleTv)?.text = ConfigStore.langLocalization?.introTitle ?: ""

        val extraDescParagraph = StringBuilder()

        extraDescParagraph.append(ConfigStore.langLocalization?.introDescription ?: "")

        extraDescParagraph.append(when (ConfigStore.configuration?.noticeConfig?.resurfacingElaboration) {
            "custom" -> " " + (ConfigStore.langLocalization?.customResurfacingElaboration)
            "toggle" -> " " + (ConfigStore.langLocalization?.resurfacingElaborationMenu)
            "noToggle" -> " " + (ConfigStore.langLocalization?.resurfacingElaborationNoToggle)
            else -> ""
        })

        val disclosureDescription =  ConfigStore.langLocalization?.disclosureIntro ?: ""
        if(shouldShowDisclosure(disclosureDescription)) {
            extraDescParagraph.append(getString(R.string.html_break_point))
            extraDescParagraph.append(disclosureDescription)
        }

        view?.findViewById<TextView>(R.id.pmTitleDescTv)?.text =
            HtmlConverter.instance.toSpanned(extraDescParagraph.toString())
        view?.findViewById<TextView>(R.id.pmTitleDescTv)?.movementMethod =
            LinkMovementMethod.getInstance()

        ConfigStore.configuration?.defaultLocale.toString()
        val defaultUiConfig =
            ConfigStore.configuration?.uiConfig?.globalUiConfig
        defaultUiConfig?.let {
            view?.findViewById<TextView>(R.id.pmTitleTv)
                ?.applyFontConfig(it.androidCustomFont?.androidBoldFontName ?: "")
            view?.findViewById<TextView>(R.id.pmTitleDescTv)
                ?.applyFontConfig(it.androidCustomFont?.androidRegularFontName ?: "")
        }


    }

    private fun shouldShowDisclosure(disclosureDescription: String?) = !(disclosureDescription.isNullOrBlank() || ConfigStore.configuration?.disclosure?.hide == true || !hasDisplayableVendorData())

    // Vendor data counts as displayable when there are special features, more than one
    // purpose, or a single purpose whose id is not 1
    private fun hasDisplayableVendorData(): Boolean {
        return when {
            (ConfigStore.vendorList?.specialFeaturesList?.size ?: 0) > 0 -> {
                true
            }

            (ConfigStore.vendorList?.purposesList?.size ?: 0) > 1 -> {
                true
            }

            (ConfigStore.vendorList?.purposesList?.size ?: 0) == 1 -> {
                ConfigStore.vendorList?.purposesList?.let { purposes ->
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
        context?.let {
            // # 1 Add stacks, purposes and special features
            val disclosureSettings = ConfigStore.configuration?.disclosure
            if (disclosureSettings?.hide == false) {
                val order = ConfigStore.configuration?.disclosure?.stacksAndPurposesOrder
                if (order.isNullOrEmpty()) {
                    // No ordering, let's show stacks, then purpose and feature categories
                    ConfigStore.vendorList?.stacksList?.forEach { stack ->
                        addStackCategory(stack, categoryList)
                    }
                    categoryList.addAll(ConfigStore.buildCategories())
                } else {
                    // There is an ordering specified to follow
                    val viewerLang = ConfigStore.currentLocale
                    ConfigStore.configuration?.disclosure?.stacksAndPurposesOrder?.forEach { current ->
                        when (current.type) {
                            "stack" -> {
                                val stack = ConfigStore.vendorList?.stacksList?.firstOrNull { stack ->
                                    stack.id == current.id
                                }
                                addStackCategory(stack, categoryList)
                            }
                            "purpose" -> {
                                val purpose =
                                    ConfigStore.vendorList?.purposesList?.firstOrNull { purpose ->
                                        purpose.id == current.id
                                    }
                                purpose?.let {
                                    ConfigStore.addPurposeCategory(it, categoryList, viewerLang)
                                }
                            }
                            "specialFeature" -> {
                                val specialFeature =
                                    ConfigStore.vendorList?.specialFeaturesList?.firstOrNull { feature ->
                                        feature.id == current.id
                                    }
                                specialFeature?.let {
                                    ConfigStore.addSpecialFeatureCategory(it, categoryList, viewerLang)
                                }
                            }

                            else -> {
                            }
                        }

                    }
                }
            }

            // # 2 Add topics from the configuration
            TranslationRepository.getTopics(ConfigStore.currentLocale, ConfigStore.configuration)
                ?.forEach { topic ->
                    // Only add topics which are flagged to show on the notice
                    val showOnCurrentUi = topic.showOnNotice ?: false
                    if (showOnCurrentUi) {
                        val descList = arrayListOf(Description(topic.text, topic.tip))
                        val topicIconId =
                            PrivacyManagerResources.IconRegistry.topicIcons[topic.icon] ?: R.drawable.ic_11
                        val showPurposeNotices = topic.displayPurposes ?: false
                        val topicTitle = topic.title ?: ""
                        val purposeNotices = if (showPurposeNotices) {
                            ConfigStore.buildPurposeNotices()
                        } else ArrayList()

                        val expanded = topic.expanded ?: false
                        categoryList.add(
                            Category(
                                topicTitle,
                                topicIconId,
                                descList,
                                purposeNotices,
                                expanded = expanded
                            )
                        )
                    }
                }
            // # 3 Populate the adapter
            adapter = PrivacyCategoryAdapter(
                it, categoryList,
                ConfigStore.uiConfig?.paragraphFontColor,
                ConfigStore.uiConfig?.paragraphFontColor,
                this,
                ConfigStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: "",
                ConfigStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName ?: ""
            )

            view?.findViewById<RecyclerView>(R.id.pmHomeRv)?.let { recyclerView ->
                recyclerView.adapter = adapter
            }

            adapter?.refreshExpandedState()
        }
    }

    private fun addStackCategory(
        stack: Stack?,
        categoryList: MutableList<Category>
    ) {
        val subCategories = if (stack == null) ArrayList() else ConfigStore.buildStackCategories(stack) ?: ArrayList()
        if (subCategories.isNotEmpty()) {
            val descList = mutableListOf(
                Description(
                    stack?.getTranslated(ConfigStore.currentLocale)?.description,
                    ""
                )
            )
            categoryList.add(
                Category(
                    stack?.getTranslated(ConfigStore.currentLocale)?.name ?: "",
                    0,
                    descList,
                    isSelected = false,
                    expanded = false,
                    hasStacks = true,
                    stackList = subCategories
                )
            )
        }
    }

    override fun onItemAction(position: Int, subPosition: Int, type: Int) {
        purposeVendorCallback.onCategoryAction(type, subPosition, position)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindHeaderText()
        populateCategories()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
