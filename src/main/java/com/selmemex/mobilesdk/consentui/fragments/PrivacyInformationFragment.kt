/*
 * Shows the privacy information screen. It styles and localizes the title and description from
 * ConsentStore, then turns the translated topics for the current locale into Category rows. A
 * PrivacyCategoryAdapter shows those rows in the RecyclerView. onViewCreated runs the styling
 * first and the list building second, and both read the already inflated view. Row actions from
 * the adapter are forwarded to purposeVendorCallback.onGroupAction.
 */
package com.selmemex.mobilesdk.consentui.fragments

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.ConsentStore
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.consent.adapter.PrivacyCategoryAdapter
import com.selmemex.mobilesdk.core.TranslationRepository
import com.selmemex.mobilesdk.model.Category
import com.selmemex.mobilesdk.model.Description
import com.selmemex.mobilesdk.styling.ViewStyler
import com.selmemex.mobilesdk.util.HtmlConverter
import com.selmemex.mobilesdk.util.PrivacyManagerResources

internal class PrivacyInformationFragment : BasePurposeVendorFragment(), PrivacyCategoryAdapter.ItemActionListener {

    private var adapter: PrivacyCategoryAdapter? = null

    /**
     * Each of the three blocks runs only when its ConsentStore source is non-null, so a missing
     * source leaves the layout's own colors, text or fonts in place.
     */
    private fun applyStyles() {
        val style = ConsentStore.uiConfig

        if (style != null) {
            view?.findViewById<ConstraintLayout>(R.id.pmPInfoParentLayout)?.let {
                ViewStyler.applyBackgroundColor(it, style.backgroundColor)
            }
            view?.findViewById<TextView>(R.id.pmTitleTv)?.let {
                ViewStyler.applyTextColor(it, style.tabTitleFontColor)
            }
            view?.findViewById<TextView>(R.id.pmTitleDescTv)?.let {
                ViewStyler.applyTextColor(it, style.paragraphFontColor)
            }
        }

        val localization = ConsentStore.langLocalization

        if (localization != null) {
            view?.findViewById<TextView>(R.id.pmTitleTv)?.text = localization.privacyInformationSubtitle
            // The description is converted from HTML and given LinkMovementMethod so that links in
            // it respond to taps.
            view?.findViewById<TextView>(R.id.pmTitleDescTv)?.text = HtmlConverter.toSpanned(localization.privacyInformationDescription)
            view?.findViewById<TextView>(R.id.pmTitleDescTv)?.movementMethod = LinkMovementMethod.getInstance()
        }

        val config = ConsentStore.configuration
        if (config != null) {
            config.uiConfig?.globalUiConfig?.let { globalUiConfig ->
                view?.findViewById<TextView>(R.id.pmTitleTv)?.let { textView ->
                    val fontName = globalUiConfig.androidCustomFont?.androidBoldFontName ?: ""
                    ViewStyler.applyFont(textView, fontName)
                }
                view?.findViewById<TextView>(R.id.pmTitleDescTv)?.let { textView ->
                    val fontName = globalUiConfig.androidCustomFont?.androidRegularFontName ?: ""
                    ViewStyler.applyFont(textView, fontName)
                }
            }
        }
    }

    /**
     * Builds nothing when the translated topics are null or the fragment has no context.
     */
    private fun populateCategories() {
        val categories: MutableList<Category> = ArrayList()
        val locale = ConsentStore.getCurrentLocale()
        val cfg = ConsentStore.configuration
        val topics = TranslationRepository.getTranslatedTopics(locale, cfg)

        if (topics != null) {
            context?.let { ctx ->
                for (engTopic in topics) {
                    val engTopics: MutableList<Description> = ArrayList()
                    // Each topic becomes one category with a single description made from its text
                    // and tip.
                    engTopics.add(Description(engTopic.text, engTopic.tip))

                    val title = engTopic.title ?: ""
                    // An unknown or absent icon key falls back to R.drawable.ic_11.
                    val iconRes = PrivacyManagerResources.topicIcons[engTopic.icon] ?: R.drawable.ic_11
                    // Purpose notices are attached only when displayPurposes is true; null counts
                    // as false, as does a null expanded flag below.
                    val notices = if (engTopic.displayPurposes == true) ConsentStore.buildPurposeNotices() else ArrayList()
                    val expanded = engTopic.expanded ?: false

                    categories.add(Category(title, iconRes, engTopics, notices, false, expanded))
                }

                // The audit category is appended after all topics, and only when the localization
                // has a non-null auditIdTitle. It passes true as the fifth Category argument where
                // topics pass false, and it carries no notices.
                val auditTopics: MutableList<Description> = ArrayList()
                auditTopics.add(Description(ConsentStore.langLocalization?.auditIdExplanation, ""))

                ConsentStore.langLocalization?.let { localization ->
                    val auditTitle = localization.auditIdTitle
                    if (auditTitle != null) {
                        categories.add(Category(auditTitle,
                            R.drawable.lr_privacy_manager_ic_privacy_policy, auditTopics, ArrayList(), true, false))
                    }
                }

                // Both the description color and the title color come from paragraphFontColor.
                val descColor = ConsentStore.uiConfig?.paragraphFontColor
                val titleColor = ConsentStore.uiConfig?.paragraphFontColor
                val ca = PrivacyCategoryAdapter(
                    ctx, categories, descColor, titleColor, this,
                    ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: "",
                    ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName ?: ""
                )

                view?.findViewById<RecyclerView>(R.id.rvManagePrivacy)?.adapter = ca
                adapter = ca
                // Runs after the adapter is attached to the RecyclerView and stored.
                adapter?.refreshExpandedState()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.lr_privacy_manager_fragment_privacy_information

    /**
     * Reorders the adapter's position, listOf, id into the id, listOf, position order that
     * onGroupAction takes.
     */
    override fun onItemAction(position: Int, listOf: Int, id: Int) {
        purposeVendorCallback.onGroupAction(id, listOf, position)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyStyles()
        populateCategories()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
