/*
 * Fills a vendor row that shows a text status instead of a switch. Colors and the on/off labels
 * are read from the shared ConsentStore, and a tap anywhere on the row reports the vendor to the
 * VendorSelectionListener.
 */
package com.selmemex.mobilesdk.consent.ui.list

import android.graphics.Color
import androidx.core.graphics.drawable.DrawableCompat
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.ConsentStore
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.styling.ViewStyler

/**
 * Binds a vendor list item with an on/off status label.
 */
internal object VendorBinder {

    fun bindVendor(holder: VendorStatusViewHolder,
                       listener: VendorSelectionListener,
                       vendor: VendorAdapterItem,
                       position: Int,
                       fontName: String?,
                       isTurned: Boolean,
                       detailsType: Int?) {

            // Null or false isCustom gets the asterisk string format; the context is taken from
            // the row layout, since none is passed in.
            holder.name.text = if(vendor.isCustom == true) vendor.name else holder.layout.context.getString(R.string.asterisk, vendor.name)
            ViewStyler.applyTextColor(holder.name, ConsentStore.uiConfig?.paragraphFontColor)
            ViewStyler.applyFont(holder.name, fontName)
            ViewStyler.applyTint(holder.layout, ConsentStore.uiConfig?.paragraphFontColor)

            // A null vendor id is reported as 9999, together with the position.
            holder.layout.setOnClickListener { listener.onVendorSelected(vendor.id ?: 9999, position) }
            // For detailsType 97 or 99 the status is blank. Otherwise isTurned picks the localized
            // on or off label, which is empty when ConsentStore has no localization.
            holder.statusTextView.text = if (detailsType == 97 || detailsType == 99) "" else if (isTurned) ConsentStore.langLocalization?.on else ConsentStore.langLocalization?.off
            ViewStyler.applyTextColor(holder.statusTextView, ConsentStore.uiConfig?.paragraphFontColor)
            ViewStyler.applyFont(holder.statusTextView, fontName)
            // Slot 2 is the right-hand compound drawable. It is tinted only for a non-blank color,
            // since Color.parseColor throws on bad input.
            holder.statusTextView.compoundDrawables.takeIf { it.isNotEmpty() }?.get(2)?.run {
                ConsentStore.uiConfig?.paragraphFontColor?.takeIf { it.isNotBlank() }?.let {
                    DrawableCompat.setTint(DrawableCompat.wrap(this), Color.parseColor(it))
                }
            }
        }
}
