/*
 * Binds the explanation paragraph row. It formats the localized explanation into the star_at_start
 * string resource, colours and sets the font from the given config, and, when the row sits in an
 * outer drawer layout, swaps in layout params with zero margins.
 */
package com.selmemex.mobilesdk.consent.ui.list

import android.content.Context
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.selmemex.mobilesdk.ConsentStore
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.configuration.UiConfig
import com.selmemex.mobilesdk.styling.ViewStyler

internal object PurposeExplanationBinder {
    fun bindPurposeExplanation(holder: PurposeExplanationViewHolder,
                               context: Context,
                               fontName: String?,
                               config: UiConfig?,
                               outerDrawerLayout:Boolean) {
        //Show explanation property
        ConsentStore.langLocalization?.let {
            // The text is only set when localization is loaded; otherwise a recycled holder keeps
            // its earlier text. A null explanation is formatted as an empty string.
            holder.explanationTextView.text = context.getString(R.string.star_at_start, it.iabExplanation ?: "")
        }
        ViewStyler.applyTextColor(holder.explanationTextView, config?.paragraphFontColor)
        ViewStyler.applyFont(holder.explanationTextView,fontName)

        // The new ConstraintLayout params are wrap-content with no margins and no constraints, so
        // they replace everything the layout XML set for this view.
        if(outerDrawerLayout) {
            val layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(0, 0, 0, 0)
            holder.explanationTextView.layoutParams = layoutParams
        }
    }
}
