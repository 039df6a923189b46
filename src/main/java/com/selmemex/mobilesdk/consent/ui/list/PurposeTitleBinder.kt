/*
 * Fills the heading row of a purpose list. The title uses the tab title color, and the description
 * is rendered from HTML with link handling; both use the same font.
 */
package com.selmemex.mobilesdk.consent.ui.list

import android.text.method.LinkMovementMethod
import com.selmemex.mobilesdk.model.configuration.UiConfig
import com.selmemex.mobilesdk.styling.ViewStyler
import com.selmemex.mobilesdk.util.HtmlConverter

/**
 * Binds a purpose list title item.
 */
object PurposeTitleBinder {

    fun bindTitle(title: String?,
                      description: String?,
                      holder: PurposeTitleHolder,
                      typeFaceName: String?,
                      uiConfig: UiConfig?) {
            holder.description.apply {
                text = HtmlConverter.toSpanned(description)
                // LinkMovementMethod makes links in the converted text respond to taps; without
                // it, the spans would show but not react.
                movementMethod = LinkMovementMethod.getInstance()
            }

            holder.title.text = title
            ViewStyler.applyTextColor(holder.title, uiConfig?.tabTitleFontColor)
            ViewStyler.applyFont(holder.title, typeFaceName)
            ViewStyler.applyTextColor(holder.description, uiConfig?.paragraphFontColor)
            ViewStyler.applyFont(holder.description, typeFaceName)
        }
}
