/*
 * Fills a vendor row that carries a consent switch. It sets the name, shows and checks the switch
 * from the vendor's flags, and styles text and tint from the shared UI config. Row taps and switch
 * taps go to separate listener callbacks.
 */
package com.selmemex.mobilesdk.consent.ui.list

import android.content.Context
import android.view.View
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.ConsentStore
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.styling.ViewStyler

/**
 * Binds a vendor list item with a consent switch.
 */
internal object GroupBinder {
    fun bindGroup(holder: VendorSwitchViewHolder,
        switchListener: ItemSelectionListener,
        vendor: VendorAdapterItem,
        position: Int,
        ctx: Context,
        regularFontName: String) {

        // When isCustom is false or null, the name is formatted through the asterisk string
        // resource; only isCustom == true shows the bare name.
        holder.groupName.text = if(vendor.isCustom == true) vendor.name else ctx.getString(R.string.asterisk, vendor.name)
        ViewStyler.applyTint(holder.parentSwitch, ConsentStore.uiConfig?.paragraphFontColor)
        // The switch shows only when claimsConsent is exactly true; false or null removes it from
        // layout.
        holder.groupSwitch.visibility = if (vendor.claimsConsent != true) View.GONE else View.VISIBLE
        holder.groupSwitchText.text = ""
        // Recycled holders keep their old state, so the checked flag is reset on every bind; a
        // null isTurned reads as off.
        holder.groupSwitch.isChecked = vendor.isTurned == true
        holder.groupSwitch.setOnTouchListener(MoveTouchListener)
        ViewStyler.styleSwitch(holder.groupSwitch, ViewStyler.isDarkMode(ctx), ctx)
        ViewStyler.applyTextColor(holder.groupName, ConsentStore.uiConfig?.paragraphFontColor)
        // Row taps report the vendor id, or 9999 when the id is null, with the position; switch
        // taps below report only the position.
        holder.parentSwitch.setOnClickListener { switchListener.onVendorSelected(vendor.id ?: 9999, position) }
        holder.groupSwitch.setOnClickListener { switchListener.onIndexTapped(position) }
        ViewStyler.applyFont(holder.groupName, regularFontName)
        ViewStyler.applyFont(holder.groupSwitchText, regularFontName)
    }
}
