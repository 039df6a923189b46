/*
 * Fills a group-name list row: it sets the item's name as the text, colours it with the store's
 * tab-title colour, and applies the given font.
 */
package com.selmemex.mobilesdk.consent.ui.list

import com.selmemex.mobilesdk.ConsentStore
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.styling.ViewStyler

internal object GroupNameBinder {
    fun bindGroupName(holder: GroupNameViewHolder, vendor: VendorAdapterItem, regularFontName: String?) {
        holder.groupNameView.text = vendor.name

        // When ConsentStore.uiConfig is null, the colour argument passed to the styler is null.
        ViewStyler.applyTextColor(holder.groupNameView, ConsentStore.uiConfig?.tabTitleFontColor)
        ViewStyler.applyFont(holder.groupNameView, regularFontName)
    }

}
