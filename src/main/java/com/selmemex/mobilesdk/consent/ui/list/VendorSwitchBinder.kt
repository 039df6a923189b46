/*
 * Binds one vendor row inside a group. It shows the vendor name and an on or off status word taken
 * from the vendorTurned argument, styles both with the store's paragraph colour and the given
 * font, tints the container and the status text's end drawable, and reports container taps through
 * VendorChangeListener with the vendor id and group position.
 */
package com.selmemex.mobilesdk.consent.ui.list

import android.graphics.Color
import androidx.core.graphics.drawable.DrawableCompat
import com.selmemex.mobilesdk.ConsentStore
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.styling.ViewStyler

internal object VendorSwitchBinder {
    fun bindVendorSwitch(holder: GroupSwitchViewHolder,
                         listener: VendorChangeListener,
                         vendor: VendorAdapterItem,
                         groupPosition: Int,
                         regularFontName: String?,
                         vendorTurned: Boolean) {
        holder.groupNameView.text = vendor.name

        ViewStyler.applyTextColor(holder.groupNameView, ConsentStore.uiConfig?.paragraphFontColor)
        ViewStyler.applyFont(holder.groupNameView,regularFontName)
        ViewStyler.applyTint(holder.parentSwitchLayout, ConsentStore.uiConfig?.paragraphFontColor)

        holder.parentSwitchLayout.setOnClickListener {
            // A null vendor id is reported as 9999 rather than skipped.
            listener.onVendorChanged(vendor.id ?: 9999, groupPosition)
        }

        // The status follows the vendorTurned argument, not vendor.isTurned; without localization
        // the text becomes null.
        holder.statusTextView.text = if (vendorTurned) {
            ConsentStore.langLocalization?.on
        } else {
            ConsentStore.langLocalization?.off
        }

        ViewStyler.applyTextColor(holder.statusTextView, ConsentStore.uiConfig?.paragraphFontColor)
        ViewStyler.applyFont(holder.statusTextView,regularFontName)

        // TextView.compoundDrawables returns four slots in the order left, top, right, bottom, so
        // index 2 is the right-hand drawable, which may be null.
        if (holder.statusTextView.compoundDrawables.isNotEmpty()) {
            holder.statusTextView.compoundDrawables[2]?.let { drawable ->

                ConsentStore.uiConfig?.paragraphFontColor?.let { paragraphFontColor ->
                    if (paragraphFontColor.isNotBlank()) {
                        // The tint is set on the drawable that DrawableCompat.wrap returns.
                        val wrappedDrawable = DrawableCompat.wrap(drawable)
                        DrawableCompat.setTint(wrappedDrawable, Color.parseColor(ConsentStore.uiConfig?.paragraphFontColor))
                    }
                }
            }
        }
    }
}
