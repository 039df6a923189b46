/*
 * Shows a list of consent switches for vendors and keeps each switch in step with the shared
 * ConsentStore. When the view is created, the adapter is built from ConsentStore's UI
 * configuration. The list is then filled with a description row, a publisher row with id -5, one
 * row per named vendor, and a footer row. Each tap on a vendor switch, the publisher switch or the
 * all-consent control updates both the row's isTurned flag and ConsentStore's vendorsAllowed set
 * or consentGiven flag, then refreshes the adapter. setupAdapter must run before
 * populateVendorList, because the list attaches whatever adapter exists at that moment.
 */
package com.selmemex.mobilesdk.consentui.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.styling.ViewStyler
import com.selmemex.mobilesdk.ConsentStore
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.consent.adapter.VendorAdapter
import com.selmemex.mobilesdk.consent.ui.list.ConsentPanelListener
import com.selmemex.mobilesdk.consent.ui.list.ItemSelectionListener
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import com.selmemex.mobilesdk.util.VendorComparators

/**
 * Passes itself to VendorAdapter as both the panel listener and the item selection listener, so
 * the adapter's switch and selection callbacks arrive at the handlers below.
 */
internal class VendorsListFragment : BasePurposeVendorFragment(), ConsentPanelListener, ItemSelectionListener {

    private var adapter: VendorAdapter? = null
    /**
     * The adapter is given this same list, so rows are changed in place and the adapter is then
     * told to redraw. Index 0 is always the description row and index 1 is always the publisher
     * row.
     */
    private var vendorItems: MutableList<VendorAdapterItem> = mutableListOf()

    /**
     * Does nothing when the fragment is hosted by an activity other than ParentHomeScreen.
     */
    private fun notifyParentScreen(id: Int) {
        (activity as? ParentHomeScreen)?.applyPreferenceIndex(id)
    }

    private fun setupAdapter() {
        // If there is no context or no uiConfig, adapter stays null, and every later adapter?.
        // call in this class is skipped.
        context?.let { ctx ->
            ConsentStore.uiConfig?.let { config ->
                // Apply custom background color if configured
                config.backgroundColor?.let { bgColor ->
                    if (bgColor.isNotBlank()) {
                        // Color.parseColor throws IllegalArgumentException for a non-blank string
                        // it cannot parse.
                        requireView().findViewById<LinearLayout>(R.id.pmVlParentLayout)
                            .setBackgroundColor(Color.parseColor(bgColor))
                    }
                }

                // When no custom regular font is configured, an empty font name is passed.
                adapter = VendorAdapter(
                    ctx, vendorItems, this, this,
                    ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName
                        ?: "",
                    ConsentStore.uiConfig!!
                )
            }
        }
    }

    private fun populateVendorList() {
        // Keeps up to 20 off-screen row views cached. The fixed-size flag tells RecyclerView that
        // adapter changes do not change its own dimensions.
        requireView().findViewById<RecyclerView>(R.id.pmVlRecyclerView).setItemViewCacheSize(20)
        requireView().findViewById<RecyclerView>(R.id.pmVlRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.pmVlRecyclerView).adapter = adapter
        // Clearing first means a repeated call rebuilds the rows instead of adding duplicates.
        vendorItems.clear()
        
        ////////////////////////////////////////////////// ADDING VENDORS TAB DESCRIPTION
        val vendorList = ConsentStore.vendorList
        // VendorNameComparator puts vendors with null names first. Because sortedWith is stable,
        // this name order survives only among vendors that VendorComparators treats as equal.
        val sortedVendors = vendorList?.vendorsList?.sortedWith(VendorNameComparator())?.toMutableList()
        // This description row shares id 9999 with the footer, so a find by 9999 returns this row.
        vendorItems.add(
            VendorAdapterItem(
                9999,
                ConsentStore.langLocalization?.vendorsTabDescription,
                false,
                1, // description row
                false,
                false
            )
        )
        // Publisher row flag defaults to true when no publisher configuration is set
        val publisherEnabled = ConsentStore.publisherConfiguration?.enabled ?: true
        // The publisher row always sits at index 1, which is what onSwitchTapped relies on.
        vendorItems.add(
            VendorAdapterItem(
                -5,
                "",
                ConsentStore.consentGiven,
                2, // publisher row
                publisherEnabled,
                ConsentStore.hasPublisherPurposes()
            )
        )
        
        
        sortedVendors?.let {
            it.sortedWith(VendorComparators).forEach {
                // Skip vendors with null names
                val vendorName = it.name ?: return@forEach
                // The switch starts on only when the vendor's id is already in vendorsAllowed.
                vendorItems.add(
                    VendorAdapterItem(
                        it.id,
                        vendorName,
                        ConsentStore.vendorsAllowed.contains(it.id),
                        3, // vendor row
                        it.isCustom,
                        ConsentStore.hasPurposes(it)
                    )
                )
            }
        }
        
        // The footer row always comes last, after every vendor row.
        vendorItems.add(
            VendorAdapterItem(
                9999,
                "",
                false,
                4, // footer row
                false,
                false
            )
        )
        // The list passed here is the same object the adapter already holds.
        adapter?.setItems(vendorItems)
        adapter?.notifyDataSetChanged()
    }

    override fun getLayoutId() = R.layout.lr_privacy_manager_fragment_vendors_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAdapter()
        populateVendorList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Turn the row with [id] on without touching the stored consent state.
    private fun turnOnItem(id: Int?) {
        // isTurned is updated in place without touching vendorsAllowed or consentGiven.
        val item = vendorItems.find { it.id == id }
        item?.isTurned = true
        adapter?.notifyItemChanged(vendorItems.indexOf(item))
    }

    override fun onAllConsentChanged(turnOn: Boolean) {
        // Every row's isTurned is set, including the description and footer rows. Only rows of
        // type 2 and 3 change the store.
        for (item in vendorItems) {
            item.isTurned = turnOn
            if (item.type != 2 && item.type != 3) {
                continue
            }
            // The publisher row never enters vendorsAllowed. consentGiven changes only when no
            // publisher configuration exists or it is enabled.
            if (item.id == -5) {
                if (ConsentStore.publisherConfiguration?.enabled != false) {
                    ConsentStore.consentGiven = item.isTurned ?: false
                    if (ConsentStore.consentGiven) notifyParentScreen(-5)
                }
                continue
            }
            // Example: turnOn true, vendorsAllowed {7}, vendor rows 7 and 12. Only 12 is added,
            // and only 12 is reported to the parent.
            if (turnOn) {
                if (!ConsentStore.vendorsAllowed.contains(item.id)) {
                    ConsentStore.vendorsAllowed.add(item.id ?: 9999)
                    notifyParentScreen(item.id ?: 9999)
                }
            } else if (ConsentStore.vendorsAllowed.contains(item.id)) {
                ConsentStore.vendorsAllowed.remove(item.id)
            }
        }
        adapter?.setItems(vendorItems)
        adapter?.notifyDataSetChanged()
    }

    override fun onSwitchTapped() {
        // The !! throws if the publisher row's isTurned is null. The parent is notified only when
        // consent becomes true.
        vendorItems[1].isTurned = !vendorItems[1].isTurned!!
        ConsentStore.consentGiven = vendorItems[1].isTurned ?: false
        if (ConsentStore.consentGiven) notifyParentScreen(-5)
        adapter?.setItems(vendorItems)
        adapter?.notifyItemChanged(1)
    }

    /**
     * Rows whose isTurned is null are ignored entirely, with no redraw and no store change.
     */
    override fun onIndexTapped(index: Int) {
        vendorItems[index].let { item ->
            item.isTurned?.let {
                item.isTurned = !it
                adapter?.notifyItemChanged(index)
                if (item.type == 2
                    || item.type == 3
                ) {
                    if (item.isTurned == true) {
                        if (!ConsentStore.vendorsAllowed.contains(item.id)) {
                            (item.id ?: 9999).let {
                                ConsentStore.vendorsAllowed.add(it)
                                notifyParentScreen(it)
                            }
                        }
                    } else {
                        if (ConsentStore.vendorsAllowed.contains(item.id)) {
                            ConsentStore.vendorsAllowed.remove(item.id)
                        }
                    }
                }
                // Runs after every store change so the all-consent label matches the new set.
                refreshConsentAllLabel()
            }
        }
    }

    // Update the "Give/Revoke consent to all" label from the current
    // all-vendors-consented state and refresh the list.
    private fun refreshConsentAllLabel() {
        // The label offers revoking when every vendor is consented and giving otherwise. A missing
        // localization gives an empty label.
        val canRevoke = ConsentStore.allVendorsConsented()
        view?.findViewById<TextView>(R.id.pmVlConsentAllTv)?.let { ViewStyler.applyText(it,
            if (canRevoke) ConsentStore.langLocalization?.revokeConsentToAll ?: ""
            else ConsentStore.langLocalization?.giveConsentToAll ?: ""
        ) }
        // Redraws every row, not just the one that changed.
        adapter?.notifyDataSetChanged()
    }

    // Sync the row with [id]: the publisher row (-5) from the publisher consent state,
    // vendor rows from the allowed-vendors set.
    fun refreshItem(id: Int?) {
        val item = vendorItems.find{it.id == id}
        // When no row matches, item is null, so the null-safe assignment does nothing.
        when (item?.id) {
            -5 -> item?.isTurned = ConsentStore.consentGiven
            else -> item?.isTurned = ConsentStore.vendorsAllowed.contains(id)
        }
        adapter?.notifyItemChanged(vendorItems.indexOf(item))
        refreshConsentAllLabel()
    }

    override fun onVendorSelected(vendorId: Int, position: Int) {
        // The tapped vendor's id and list position are passed on unchanged.
        purposeVendorCallback.onItemChanged(vendorId, position)
    }

    override fun onPublisherSelected(position: Int) {
        // -5 stands for the publisher here, matching the publisher row's id.
        purposeVendorCallback.onItemChanged(-5, position)
    }

    /**
     * Apply the consent implied by accepting [id] of the given [type]:
     *  - 96: allow and turn on every vendor declaring the purpose, and the
     *    publisher if the purpose is consented.
     *  - 100: allow and turn on every vendor declaring the special feature.
     *  - 103: allow legitimate interest for every vendor declaring the purpose, and
     *    the publisher legitimate interest if that purpose is consented.
     */
    fun applyConsentForType(id: Int?, type: Int?) {
            // For any other type, only the label refresh below runs. Example: type 96 with id 3
            // allows and turns on every vendor whose purposes contain 3, while vendors with null
            // purposes are skipped.
            when (type) {
                96 -> {
                    ConsentStore.vendorList?.vendorsList?.filter{it.purposes?.contains(id) ?: false }?.also { list ->
                    list.forEach {
                        ConsentStore.vendorsAllowed.add(it.id)
                        turnOnItem(it.id)
                    }
                    }
                    if (ConsentStore.isPurposeConsented(id)) {
                        ConsentStore.consentGiven = true
                        turnOnItem(-5)
                    }
                }
                100 -> {
                    ConsentStore.vendorList?.vendorsList?.filter{it.specialFeatures?.contains(id) ?: false }?.also { list->
                        list.forEach {
                            ConsentStore.vendorsAllowed.add(it.id)
                            turnOnItem(it.id)
                        }
                    }
                }
                103 -> {
                    // Only vendorLegIntAllowed and legIntConsentGiven change here; no row's
                    // isTurned is touched.
                    ConsentStore.vendorList?.vendorsList?.filter{it.legIntPurposes?.contains(id) ?: false }?.also { list->
                        list.forEach {
                            ConsentStore.vendorLegIntAllowed.add(it.id)
                        }
                    }
                    if (ConsentStore.isLegIntPurposeConsented(id)) {
                        ConsentStore.legIntConsentGiven = true
                    }
                }
            }
        refreshConsentAllLabel()
    }

    class VendorNameComparator : Comparator<Vendor> {
        /**
         * compareValues orders a null name before any non-null name.
         */
        override fun compare(a: Vendor, b: Vendor) = compareValues(a.name, b.name)
    }
}
