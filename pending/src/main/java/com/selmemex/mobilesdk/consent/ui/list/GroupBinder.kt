package com.selmemex.mobilesdk.consent.ui.list

import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.config.getUiConfig
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.view.ViewStyler

/**
 * Binds a vendor list item with a consent switch.
 */
object GroupBinder {
    fun bindGroup(holder: GroupViewHolder2,
        switchListener: ItemSelectionListener,
        vendor: VendorAdapterItem,
        position: Int,
        ctx: Context,
        regularFontName: String) {

        holder.groupName.text = if(vendor.isCustom == true) vendor.name else ctx.getString(R.string.asterisk, vendor.name)
        ViewStyler.applyBackgroundColor(holder.parentSwitch, getUiConfig()?.paragraphFontColor)
        holder.groupSwitch.visibility = if (vendor.claimsConsent != true) View.GONE else View.VISIBLE
        holder.groupSwitchText.text = ""
        holder.groupSwitch.isChecked = vendor.isTurned == true
        holder.groupSwitch.setOnTouchListener(MoveTouchListener)
        ViewStyler.applySwitchTint(holder.groupSwitch, ViewStyler.isDarkMode(ctx), ctx)
        ViewStyler.applyTextColor(holder.groupName, getUiConfig()?.paragraphFontColor)
        holder.parentSwitch.setOnClickListener { switchListener.onRangeChanged(vendor.id ?: 9999, position) }
        holder.groupSwitch.setOnClickListener { switchListener.onIndexTapped(position) }
        ViewStyler.applyFont(holder.groupName, regularFontName)
        ViewStyler.applyFont(holder.groupSwitchText, regularFontName)
    }

    private object MoveTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, e: MotionEvent?): Boolean =
            e?.actionMasked == MotionEvent.ACTION_MOVE
    }
}
