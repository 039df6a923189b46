/*
 * Renders a mixed list of VendorAdapterItem rows and picks a view holder, layout and binder object
 * from each item's integer type (1 to 8). Type 0, which is also used for a null type, and any
 * other number get a generic expand holder that onBindViewHolder never binds. Texts, fonts,
 * UiConfig, flags and listeners are fixed at construction and shared by all rows, while
 * consentChecked and legIntChecked can be changed later through setters. The list can be replaced
 * with setItems or spliced in place with updateItems to expand or collapse a section, and both
 * refresh every row. getItemViewType, onCreateViewHolder and onBindViewHolder must use the same
 * type numbers, because binding casts each holder to the class created for its type.
 */
package com.selmemex.mobilesdk.consent.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.consent.ui.list.GroupNameBinder
import com.selmemex.mobilesdk.consent.ui.list.GroupNameViewHolder
import com.selmemex.mobilesdk.consent.ui.list.GroupSwitchViewHolder
import com.selmemex.mobilesdk.consent.ui.list.GroupToggleListener
import com.selmemex.mobilesdk.consent.ui.list.PositionListener
import com.selmemex.mobilesdk.consent.ui.list.PurposeBinder
import com.selmemex.mobilesdk.consent.ui.list.PurposeDetailViewHolder
import com.selmemex.mobilesdk.consent.ui.list.PurposeExpandBinder
import com.selmemex.mobilesdk.consent.ui.list.PurposeExpandHolder
import com.selmemex.mobilesdk.consent.ui.list.PurposeExplanationBinder
import com.selmemex.mobilesdk.consent.ui.list.PurposeExplanationViewHolder
import com.selmemex.mobilesdk.consent.ui.list.PurposeTitleBinder
import com.selmemex.mobilesdk.consent.ui.list.PurposeTitleHolder
import com.selmemex.mobilesdk.consent.ui.list.VendorSelectionListener
import com.selmemex.mobilesdk.consent.ui.list.VendorBinder
import com.selmemex.mobilesdk.consent.ui.list.VendorChangeListener
import com.selmemex.mobilesdk.consent.ui.list.VendorSwitchBinder
import com.selmemex.mobilesdk.consent.ui.list.VendorStatusViewHolder
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.UiConfig

internal class ConsentItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Passed as given, possibly null, to the title, purpose, expand and explanation binders.
     */
    private val uiConfig: UiConfig?
    private var consentChecked: Boolean
    /**
     * Read only when a type-2 row is bound, together with consentChecked.
     */
    private var legIntChecked: Boolean

    /**
     * Forwarded unchanged to PurposeBinder and VendorBinder, which decide what each value means.
     */
    private val detailsType: Int
    private val context: Context
    /**
     * Holds the caller's list reference, not a copy, so updateItems also changes the list the
     * caller passed in.
     */
    private var items: MutableList<VendorAdapterItem>
    private val localization: LangLocalization?
    private val titleText: String?
    private val purposeTitle: String?
    private val purposeDesc: String?
    private val purposeNote: String?
    private val switchListeners: GroupToggleListener
    /**
     * Given only to type-3 expand rows, which bind it with the item's name and id.
     */
    private val showHideListener: PositionListener
    /**
     * Given only to type-6 vendor rows.
     */
    private val vendorListener: VendorSelectionListener
    /**
     * Despite its name, this goes to VendorSwitchBinder for type-4 rows.
     */
    private val publisherListener: VendorChangeListener
    private val regularFontName: String?
    private val semiBoldFontName: String?
    private val showLegInt: Boolean
    /**
     * showConsent and showLegInt reach only PurposeBinder and decide which purpose switches a
     * type-2 row offers.
     */
    private val showConsent: Boolean

    /**
     * Forwarded only to PurposeBinder, together with legIntAlwaysOn.
     */
    private val consentAlwaysOn: Boolean
    private val legIntAlwaysOn: Boolean

    /**
     * A full refresh is used because the new list may differ from the old one at any position.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: MutableList<VendorAdapterItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Does not notify the adapter, so the new value appears only after the caller refreshes or the
     * type-2 row is rebound.
     */
    fun setLegIntChecked(enabled: Boolean) {
        legIntChecked = enabled
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A null type maps to 0, which reaches the else branch of onCreateViewHolder and has no
     * binding branch.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // RecyclerView sets itemViewType from getItemViewType, so each cast below matches the
        // holder created for that number.
        when (holder.itemViewType) {
            1 -> {
                val htmlText = items[position].name
                // A null name falls back to the html_break_point string followed by the
                // legitimate-interest note, or to the break alone when localization or the note is
                // missing.
                PurposeTitleBinder.bindTitle(
                    titleText,
                    htmlText ?: (context.getString(R.string.html_break_point) + (localization?.legitimateInterestNote ?: "")),
                    holder as PurposeTitleHolder,
                    regularFontName,
                    uiConfig
                )
            }

            // The purpose row ignores the item at this position and is bound only from adapter
            // fields.
            2 -> PurposeBinder.bind(
                detailsType,
                purposeTitle,
                purposeDesc,
                purposeNote,
                holder as PurposeDetailViewHolder,
                context,
                regularFontName,
                semiBoldFontName,
                switchListeners,
                localization,
                uiConfig,
                showConsent,
                showLegInt,
                consentChecked,
                legIntChecked,
                consentAlwaysOn,
                legIntAlwaysOn
            )

            // A missing name becomes "" and a missing id becomes 0, so the listener can get id 0
            // for an item with no id.
            3 -> PurposeExpandBinder.bindExpand(
                holder as PurposeExpandHolder,
                semiBoldFontName,
                showHideListener,
                uiConfig,
                items[position].name ?: "",
                items[position].id ?: 0
            )

            // A null isTurned is treated as off, and the position is passed so the listener can
            // find the row again.
            4 -> VendorSwitchBinder.bindVendorSwitch(
                holder as GroupSwitchViewHolder,
                publisherListener,
                items[position],
                position,
                regularFontName,
                items[position].isTurned ?: false
            )

            // Types 5 and 8 share the same holder, layout and binder.
            5 -> {
                GroupNameBinder.bindGroupName(holder as GroupNameViewHolder, items[position], regularFontName)
            }

            // Uses the same layout as type 4 but a different holder and binder, and also gets
            // detailsType.
            6 -> VendorBinder.bindVendor(
                holder as VendorStatusViewHolder,
                vendorListener,
                items[position],
                position,
                regularFontName,
                items[position].isTurned ?: false,
                detailsType
            )

            // Bound without reading the item, with its last flag fixed to false.
            7 -> PurposeExplanationBinder.bindPurposeExplanation(
                holder as PurposeExplanationViewHolder,
                context,
                regularFontName,
                uiConfig,
                false
            )

            8 -> {
                GroupNameBinder.bindGroupName(holder as GroupNameViewHolder, items[position], regularFontName)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                PurposeTitleHolder(
                    LayoutInflater.from(context).inflate(R.layout.lr_privacy_manager_title_layout, parent, false)
                )
            }

            2 -> {
                PurposeDetailViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.lr_privacy_manager_purpose_switch_layout, parent, false)
                )
            }

            3 -> {
                PurposeExpandHolder(
                    LayoutInflater.from(context).inflate(R.layout.lr_privacy_manager_show_hide_list_layout, parent, false)
                )
            }

            4 -> {
                GroupSwitchViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.lr_privacy_manager_vendor_view_layout, parent, false)
                )
            }

            5 -> {
                GroupNameViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.lr_privacy_manager_our_partners_layout, parent, false)
                )
            }

            6 -> {
                VendorStatusViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.lr_privacy_manager_vendor_view_layout, parent, false)
                )
            }

            7 -> {
                PurposeExplanationViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.lr_privacy_manager_iab_layout, parent, false)
                )
            }

            8 -> {
                GroupNameViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.lr_privacy_manager_our_partners_layout, parent, false)
                )
            }

            else -> {
                // Type 0 or any unknown type gets this holder with its own layout but stays
                // unbound.
                PurposeExpandHolder(
                    LayoutInflater.from(context).inflate(R.layout.lr_privacy_manager_switch_group_parent, parent, false)
                )
            }
        }
    }

    /**
     * Like setLegIntChecked, this does not notify, so type-2 rows keep the old value until they
     * are rebound.
     */
    fun setConsentChecked(enabled: Boolean) {
        consentChecked = enabled
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateItems(itemsList: MutableList<VendorAdapterItem>, isExpanded: Boolean, keyPosition: Int) {
        if (isExpanded) {
            if (keyPosition <= items.size) {
                items.addAll(keyPosition, itemsList)
            } else {
                items.addAll(items.size - 1, itemsList)
            }
        } else {
            // When collapsing, removeAll drops every element equal to any entry of itemsList, so
            // the rows must still compare equal to the inserted ones.
            items.removeAll(itemsList)
        }

        // Both branches refresh the whole list instead of only the changed range.
        notifyDataSetChanged()
    }

    // reservedId is accepted but not used by the adapter
    constructor(
        reservedId: Int,
        detailsType: Int,
        titleText: String?,
        purposeTitle: String?,
        purposeDesc: String?,
        purposeNote: String?,
        context: Context,
        localization: LangLocalization?,
        uiConfig: UiConfig?,
        items: MutableList<VendorAdapterItem>,
        switchListeners: GroupToggleListener,
        showHideListener: PositionListener,
        vendorListener: VendorSelectionListener,
        publisherListener: VendorChangeListener,
        regularFontName: String?,
        semiBoldFontName: String?,
        showConsent: Boolean,
        showLegInt: Boolean,
        consentChecked: Boolean,
        legIntChecked: Boolean,
        consentAlwaysOn: Boolean,
        legIntAlwaysOn: Boolean
    ) {
        this.detailsType = detailsType
        this.titleText = titleText
        this.purposeTitle = purposeTitle
        this.purposeDesc = purposeDesc
        this.purposeNote = purposeNote
        this.context = context
        this.localization = localization
        this.uiConfig = uiConfig
        // The same list reference that setItems and updateItems later replace or change.
        this.items = items
        this.switchListeners = switchListeners
        this.showHideListener = showHideListener
        this.vendorListener = vendorListener
        this.publisherListener = publisherListener
        this.regularFontName = regularFontName
        this.semiBoldFontName = semiBoldFontName
        this.showConsent = showConsent
        this.showLegInt = showLegInt
        // These starting values can later be overwritten through setConsentChecked and
        // setLegIntChecked.
        this.consentChecked = consentChecked
        this.legIntChecked = legIntChecked
        this.consentAlwaysOn = consentAlwaysOn
        this.legIntAlwaysOn = legIntAlwaysOn
    }
}
