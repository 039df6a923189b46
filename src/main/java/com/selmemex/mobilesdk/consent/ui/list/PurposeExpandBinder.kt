/*
 * Fills a collapsible purpose header with colored, styled title text. Taps on the expand area
 * report the bound position to the PositionListener.
 */
package com.selmemex.mobilesdk.consent.ui.list

import com.selmemex.mobilesdk.model.configuration.UiConfig
import com.selmemex.mobilesdk.styling.ViewStyler

/**
 * Binds an expandable list item.
 */
internal object PurposeExpandBinder {

    fun bindExpand(holder: PurposeExpandHolder,
                       typeFaceName: String?,
                       listener: PositionListener,
                       uiConfig: UiConfig?,
                       name: String,
                       position: Int) {

            ViewStyler.applyTextColor(holder.title, uiConfig?.paragraphFontColor)
            holder.title.text = name
            ViewStyler.applyFont(holder.title, typeFaceName)
            // The position is captured now and stays fixed until the holder is bound again.
            holder.expandLayout.setOnClickListener { listener.onPositionSelected(position) }
        }
}
