/*
 * Drives an expandable list in which each group row is a Category header and each child row is
 * that category's Description panel. Group holders style the title and tint its left and right
 * icons from ConsentStore.uiConfig. Child holders show an optional audit-id block, an optional
 * tip, the HTML description, and a nested list of either consent notices or stack details. Notice
 * taps return through DescriptionHolder, acting as TopicListener, and go on to the
 * ItemActionListener given here. refreshExpandedState re-syncs open groups from each Category's
 * isExpanded flag.
 */
package com.selmemex.mobilesdk.consent.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.ConsentStore
import com.selmemex.mobilesdk.LRPrivacyManager
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.consentui.dialogs.ConfirmDialog
import com.selmemex.mobilesdk.model.Category
import com.selmemex.mobilesdk.model.ConsentNotice
import com.selmemex.mobilesdk.model.Description
import com.selmemex.mobilesdk.styling.ViewStyler
import com.selmemex.mobilesdk.util.HtmlConverter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

internal class PrivacyCategoryAdapter(
    val context: Context,
    categories: List<Category>,
    private val titleColor: String?,
    private val accentColor: String?,
    private val listener: ItemActionListener,
    private val regularFontName: String,
    private val boldFontName: String
) : BaseCategoryAdapter<PrivacyCategoryAdapter.GroupHolder, PrivacyCategoryAdapter.DescriptionHolder>(
    categories) {

    /**
     * Shared by all child holders: each bind that has notices replaces it, so it refers to the
     * most recently bound notice list.
     */
    var noticeAdapter: TopicChildAdapter? = null
    /**
     * Replaced each time a child with stack details but no notices is bound.
     */
    var stackAdapter: StackDetailsAdapter? = null
    
    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): DescriptionHolder {
        val view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.lr_privacy_manager_item_group_child, parent, false)
        return DescriptionHolder(view)
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): GroupHolder {
        val view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.lr_privacy_manager_item_group_parent, parent, false)
        return GroupHolder(view)

    }

    override fun onBindGroupViewHolder(
        holder: GroupHolder?,
        flatPosition: Int,
        group: ExpandableGroup<*>?
    ) {
        // Throws ClassCastException if the group is not a Category.
        holder?.bindCategory(group as Category)
    }

    override fun onBindChildViewHolder(
        holder: DescriptionHolder?,
        flatPosition: Int,
        group: ExpandableGroup<*>?,
        childIndex: Int
    ) {
        // Every child item of a Category is expected to be a Description; any other type makes
        // this cast throw.
        val item = (group as Category).items[childIndex] as Description
        // A null tip becomes an empty string, which bindDescription treats as "no tip" and hides
        // the tip view.
        holder?.bindDescription(item.text, group.noticeList, group.stackDetailsList, group.isAudit, item.tip ?: "")
    }

    fun refreshExpandedState() {
        syncExpandedState()
    }

    interface ItemActionListener {
        /**
         * The arguments arrive from onTopicClicked in the order position, listOf, id and are
         * passed through unchanged.
         */
        fun onItemAction(position: Int, listOf: Int, id: Int)
    }

    internal inner class GroupHolder(itemView: View) : GroupViewHolder(itemView) {

        private val titleView: TextView = itemView.findViewById(R.id.tvGroupName)

        fun bindCategory(category: Category) {
            ViewStyler.applyTextColor(titleView, titleColor)
            ViewStyler.applyFont(titleView, boldFontName )
            titleView.text = category.name

            // stacks show no leading icon
            val icon = if (category.isStack) 0 else category.iconResource
            ViewStyler.applyDrawable(
                titleView, icon, R.drawable.lr_privacy_manager_ic_arrow_down
            )

            // If category icons should be colored with paragraph font color and accent font color
            val current = titleView.compoundDrawables
            if (current.isNotEmpty()) {
                // compoundDrawables is ordered left, top, right, bottom, so index 0 is the
                // category icon and index 2 is the arrow indicator.
                val leftDrawable = titleView.compoundDrawables[0]
                val rightDrawable = titleView.compoundDrawables[2]

                // Apply the paragraph font color to the left indicator icon
                leftDrawable?.let {
                    // Blank or missing colors leave the icon untinted; a non-blank string that is
                    // not a valid color makes Color.parseColor throw IllegalArgumentException.
                    if (ConsentStore.uiConfig?.paragraphFontColor.isNullOrBlank().not()) {
                        val wrappedDrawable: Drawable = DrawableCompat.wrap(it)
                        DrawableCompat.setTint(wrappedDrawable, Color.parseColor(ConsentStore.uiConfig?.paragraphFontColor))
                    }
                }

                // Apply the accent font color to the right indicator icon
                rightDrawable?.let {
                    if (ConsentStore.uiConfig?.accentFontColor.isNullOrBlank().not()) {
                        val wrappedDrawable: Drawable = DrawableCompat.wrap(it)
                        DrawableCompat.setTint(wrappedDrawable, Color.parseColor(ConsentStore.uiConfig?.accentFontColor))
                    }
                }
            }
        }
    }

    /**
     * Also serves as the TopicListener for the nested notice adapter, so notice clicks are routed
     * back through this adapter's listener.
     */
    inner class DescriptionHolder(itemView: View): ChildViewHolder(itemView), TopicChildAdapter.TopicListener {

        private val descriptionView: TextView = itemView.findViewById(R.id.pmGroupDescTv)
        private val noticesRecycler: RecyclerView = itemView.findViewById(R.id.pmGroupRv)
        private val auditLayout: ConstraintLayout = itemView.findViewById(R.id.pmGroupAuditLayout)
        private val auditTitleView: TextView= itemView.findViewById(R.id.pmAuditTitleTv)
        private val auditResetView: TextView = itemView.findViewById(R.id.pmAuditResetTv)
        private val auditCopyView: TextView = itemView.findViewById(R.id.pmAuditCopyTv)
        private val auditCodeView: TextView = itemView.findViewById(R.id.pmAuditCodeTv)
        private val tipView: TextView = itemView.findViewById(R.id.pmTipTv)

        /**
         * Every view is set in both branches of each condition, so a recycled holder never keeps
         * the audit block, tip or nested list of a previous category.
         */
        fun bindDescription(text: String?, consentNoticeList: List<ConsentNotice>,
                            stackDetailsList: List<Category>, isAudit: Boolean, tip: String) {
            // If feature audit id is enabled show audit codes
            if (isAudit) {
                ViewStyler.applyFont(auditTitleView, boldFontName)
                ViewStyler.applyFont(auditResetView, regularFontName)
                ViewStyler.applyFont(auditCopyView, regularFontName)
                ViewStyler.applyFont(auditCodeView, regularFontName)

                ViewStyler.applyTextColor(auditCodeView, accentColor)
                ViewStyler.applyTextColor(auditTitleView, accentColor)
                ViewStyler.applyTextColor(auditCopyView, ConsentStore.uiConfig?.accentFontColor)
                ViewStyler.applyTextColor(auditResetView, ConsentStore.uiConfig?.accentFontColor)
                
                // Read fresh on every bind, so the shown id follows any reset made elsewhere.
                auditCodeView.text = LRPrivacyManager.getAuditId()

                // When no localization is loaded, these three texts keep whatever they showed
                // before.
                ConsentStore.langLocalization?.let {
                    ViewStyler.setLinkText(auditResetView, it.resetMyAuditId)
                    ViewStyler.setLinkText(auditCopyView, it.copyToClipboard)
                    auditTitleView.text = it.myAuditId
                }
                
                auditLayout.visibility = View.VISIBLE
                // setOnClickListener replaces the previous listener, so rebinding does not stack
                // handlers.
                auditCopyView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // If the clipboard service is unavailable nothing is copied, but the toast
                        // is still shown.
                        val clipboard: ClipboardManager? =
                            context.getSystemService(Context.CLIPBOARD_SERVICE)
                                    as ClipboardManager?
                        val clip = ClipData.newPlainText("text", auditCodeView.text)
                        clipboard?.setPrimaryClip(clip)
                        Toast.makeText(
                            context,
                            ConsentStore.langLocalization?.copyToClipboard,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                })

                auditResetView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The code view is passed in so that a confirmed reset can write the new
                        // id straight into it.
                        showResetDialog(auditCodeView)
                    }

                })
            } else {
                auditLayout.visibility = View.GONE
            }

            // If a user description tip is set display it
            ViewStyler.applyFont(tipView, regularFontName)
            // Whitespace-only tips count as blank and are hidden like empty ones.
            if (tip.isBlank().not()) {
                tipView.visibility = View.VISIBLE
                ViewStyler.applyTextColor(tipView, ConsentStore.uiConfig?.tabTitleFontColor)
                // For example, a localized heading "Tip" and a tip "Use filters" give the text
                // "Tip\nUse filters".
                tipView.text = StringBuilder()
                    .append(ConsentStore.langLocalization?.tip).append('\n').append(tip).toString()
            } else {
                tipView.visibility = View.GONE
            }

            // Show the disclosure and display the topics if any
            ViewStyler.applyTextColor(descriptionView, accentColor)
            ViewStyler.applyFont(descriptionView, regularFontName)
            // The link color is set before the text so links in the spanned HTML use the accent
            // color; a blank value keeps the default link color.
            if (ConsentStore.uiConfig?.accentFontColor.isNullOrBlank().not()) {
                descriptionView.setLinkTextColor(Color.parseColor(ConsentStore.uiConfig?.accentFontColor))
            }
            descriptionView.text = HtmlConverter.toSpanned(text)
            // Without this movement method, links in the converted HTML would not respond to taps.
            descriptionView.movementMethod = LinkMovementMethod.getInstance()

            // Notices take precedence: if a category has both notices and stack details, only the
            // notices are listed.
            if(consentNoticeList.isNotEmpty()) {
                noticesRecycler.layoutManager = LinearLayoutManager(context)
                // A new adapter is built on each bind and receives this holder as its listener.
                noticeAdapter = TopicChildAdapter(titleColor, this, boldFontName)
                noticesRecycler.adapter = noticeAdapter
                noticesRecycler.visibility = View.VISIBLE
                noticeAdapter?.setNotices(consentNoticeList)
                // If we define stacks use the stack adapter
            } else if (stackDetailsList.isNotEmpty()) {
                // Both color arguments get paragraphFontColor, and the fonts come from the global
                // configuration rather than this adapter's font names; a missing font name becomes
                // an empty string.
                stackAdapter = StackDetailsAdapter(context,
                    stackDetailsList,
                    ConsentStore.uiConfig?.paragraphFontColor, ConsentStore.uiConfig?.paragraphFontColor,
                    ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: "",
                    ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName ?: "")
                noticesRecycler.layoutManager = LinearLayoutManager(context)
                noticesRecycler.adapter = stackAdapter
                noticesRecycler.visibility = View.VISIBLE
            } else {
                // Neither list has entries, so the nested list is hidden; its last adapter stays
                // attached but is not visible.
                noticesRecycler.visibility = View.GONE
            }
        }

        override fun onTopicClicked(position: Int, listOf: Int, id: Int) {
            listener.onItemAction(position, listOf, id)
        }
    }

    /**
     * Shows the reset confirmation only when localization is loaded; otherwise the tap does
     * nothing.
     */
    private fun showResetDialog(textView: TextView) {
        val isDarkMode = ViewStyler.isDarkMode(context.applicationContext)
        ConsentStore.langLocalization?.let {
            val title: String? = it.resetAuditIdDialogTitle
            val body: String? = it.resetAuditIdDialogBody
            val confirm: String? = it.reset
            val dismiss: String? = it.cancel
    
            // Dialog colors follow the system theme, taking the dark or normal mode block of the
            // configuration.
            val modeConfig = if(isDarkMode) {
                ConsentStore.configuration?.uiConfig?.darkMode
            } else {
                ConsentStore.configuration?.uiConfig?.normalMode
            }

            // This local accentColor shadows the adapter's accentColor field inside this block.
            val accentColor: String? = modeConfig?.accentFontColor
            val headerColor: String? = modeConfig?.headerColor
            val androidRegularFont = ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: ""
            
            val confirmDialog =
                ConfirmDialog(context, title, body, confirm, dismiss, accentColor, headerColor, androidRegularFont, object :
                        ConfirmDialog.ConfirmCallback {
                        // The id is reset first and then read back, so the view shows the newly
                        // generated value.
                        override fun onConfirmed() {
                            LRPrivacyManager.resetAuditId()
                            textView.text = LRPrivacyManager.getAuditId()
                        }
                    })

            // The window is sized to fill the screen and centered before show is called.
            val window = confirmDialog.window
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            window?.setGravity(Gravity.CENTER)
            confirmDialog.show()

        }
    }
}
