/*
 * Fills the detail card for one purpose: a tappable title with a start arrow, the description, an
 * optional collapsible legal section, and the consent and legitimate-interest rows. Each row shows
 * either a switch whose changes go to the GroupToggleListener or, when that side is always on, a
 * shared always-on label. Colors come from the passed UiConfig and labels from the
 * LangLocalization, so a null config or localization leaves default colors and empty label text.
 */
package com.selmemex.mobilesdk.consent.ui.list

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.core.graphics.drawable.DrawableCompat
import com.selmemex.mobilesdk.styling.ViewStyler
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.UiConfig

/**
 * Binds a purpose detail list item.
 */
internal object PurposeBinder {

    /**
     * Visibility, text and listeners are set on every call because holders are recycled; the
     * caller passes the resolved flags, so no consent state is read here.
     */
    fun bind(
        detailsType: Int?,
        title: String?,
        description: String?,
        legalText: String?,
        holder: PurposeDetailViewHolder,
        context: Context,
        typeFaceName: String?,
        typeFaceTitleName: String?,
        listener: GroupToggleListener,
        localization: LangLocalization?,
        uiConfig: UiConfig?,
        showConsent: Boolean,
        showLegInt: Boolean,
        purposeChecked: Boolean,
        legIntChecked: Boolean,
        alwaysOnPurp: Boolean,
        alwaysOnLegInt: Boolean
    ) {
        // Title View
        holder.titleTextView.setOnClickListener { listener.onTitleTapped() }
        ViewStyler.applyTextColor(holder.titleTextView, uiConfig?.paragraphFontColor)
        ViewStyler.setDrawableStart(holder.titleTextView, "arrow_left", "no_icon")
        holder.titleTextView.text = title
        ViewStyler.applyFont(holder.titleTextView, typeFaceTitleName)
        ViewStyler.applyBackgroundColor(holder.dividerView, uiConfig?.accentFontColor)
        // compoundDrawables holds the left, top, right and bottom slots in that order, each
        // possibly null, so index 0 is the title's start arrow. It is tinted only for a non-blank
        // color, because Color.parseColor throws on blank or malformed input.
        holder.titleTextView.compoundDrawables.takeIf { it.isNotEmpty() }?.get(0)?.run {
            uiConfig?.paragraphFontColor?.takeIf { it.isNotBlank() }?.let {
                DrawableCompat.setTint(DrawableCompat.wrap(this), Color.parseColor(it))
            }
        }

        // Description View
        ViewStyler.applyTextColor(holder.descView, uiConfig?.paragraphFontColor)
        ViewStyler.applyFont(holder.descView, typeFaceName)
        holder.descView.text = description

        // Legal description views
        if (legalText.isNullOrBlank()) {
            // Null or blank legal text hides both the more-info toggle and the legal body.
            holder.legalTextView.visibility = View.GONE
            holder.legalDescView.visibility = View.GONE
        } else {
            ViewStyler.applyTextColor(holder.legalTextView, uiConfig?.paragraphFontColor)
            holder.legalTextView.visibility = View.VISIBLE
            holder.legalTextView.text = localization?.moreInfo
            ViewStyler.applyFont(holder.legalTextView, typeFaceName)
            // The start slot gets no_icon, and the end arrow picks the white asset in dark mode.
            ViewStyler.setDrawableStart(holder.legalTextView, "no_icon", if (ViewStyler.isDarkMode(context)) "arrow_down_white" else "arrow_down")
            // Index 2 is the right-hand slot, where the down arrow was just placed; it takes the
            // accent color rather than the paragraph color.
            holder.legalTextView.compoundDrawables.takeIf { it.isNotEmpty() }?.get(2)?.run {
                uiConfig?.accentFontColor?.takeIf { it.isNotBlank() }?.let {
                    DrawableCompat.setTint(DrawableCompat.wrap(this), Color.parseColor(it))
                }
            }

            // Tapping the more-info label flips the body between VISIBLE and GONE.
            holder.legalTextView.setOnClickListener { holder.legalDescView.visibility = if (holder.legalDescView.visibility == View.VISIBLE) View.GONE else View.VISIBLE }
            ViewStyler.applyFont(holder.legalDescView, typeFaceName)
            holder.legalDescView.text = legalText
            // Each bind starts the legal body collapsed, so a recycled holder never shows another
            // item's expanded section.
            holder.legalDescView.visibility = View.GONE
            ViewStyler.applyTextColor(holder.legalDescView, uiConfig?.paragraphFontColor)
        }

        // Purpose and leg int on views
        ViewStyler.applyTextColor(holder.purposeConsentView, uiConfig?.paragraphFontColor)
        holder.purposeConsentView.text = localization?.consent
        ViewStyler.applyFont(holder.purposeConsentView, typeFaceName)
        // The consent label needs showConsent and a detailsType other than 97; a null detailsType
        // counts as other than 97.
        holder.purposeConsentView.visibility = if (showConsent && detailsType != 97) View.VISIBLE else View.GONE
        ViewStyler.applyTextColor(holder.legitimateInterestView, uiConfig?.paragraphFontColor)
        holder.legitimateInterestView.text = localization?.legitimateInterest
        ViewStyler.applyFont(holder.legitimateInterestView, typeFaceName)
        holder.legitimateInterestView.visibility = if (showLegInt) View.VISIBLE else View.GONE

        // Purpose switch
        if (!alwaysOnPurp) {
            holder.purposeConsentSwitch.visibility = View.VISIBLE
            // The final visibility follows showConsent alone.
            holder.purposeConsentSwitch.visibility = if (showConsent) View.VISIBLE else View.GONE
            // The old listener is detached before isChecked is set; otherwise a recycled holder's
            // listener would fire onConsentToggled for this programmatic change. It is reattached
            // after styling.
            holder.purposeConsentSwitch.setOnCheckedChangeListener(null)
            holder.purposeConsentSwitch.isChecked = purposeChecked
            ViewStyler.styleSwitch(holder.purposeConsentSwitch, ViewStyler.isDarkMode(context), context)
            holder.purposeConsentSwitch.setOnCheckedChangeListener { _, isSet -> listener.onConsentToggled(isSet) }
            // With a live consent switch the always-on label is hidden; the legitimate-interest
            // branch below may show it again.
            holder.legitimateInterestOnView.visibility = View.GONE
        } else {
            holder.purposeConsentSwitch.visibility = View.GONE
            if (detailsType != 97) {
                // Shows the "always on" label in place of the switch.
                holder.legitimateInterestOnView.apply {
                    ViewStyler.applyTextColor(this, uiConfig?.paragraphFontColor)
                    ViewStyler.applyFont(this, typeFaceName)
                    text = localization?.alwaysOn
                    visibility = View.VISIBLE
                }
            }
        }

        // Leg int switch
        if (!alwaysOnLegInt) {

            // This uses the same detach, set and reattach order as the consent switch, so
            // onLegIntToggled fires only for user changes.
            holder.legitimateInterestSwitch.setOnCheckedChangeListener(null)
            holder.legitimateInterestSwitch.isChecked = legIntChecked
            holder.legitimateInterestSwitch.visibility = if (!showLegInt) View.GONE else View.VISIBLE
            ViewStyler.styleSwitch(holder.legitimateInterestSwitch, ViewStyler.isDarkMode(context), context)
            holder.legitimateInterestSwitch
                .setOnCheckedChangeListener { _, isSet -> listener.onLegIntToggled(isSet) }
        } else {
            holder.legitimateInterestSwitch.visibility = View.GONE
            // Both always-on branches write the same label view with the alwaysOn text. It is made
            // visible whenever at least one side is always on and detailsType is not 97.
            if (detailsType != 97) {
                // Shows the "always on" label in place of the switch.
                holder.legitimateInterestOnView.apply {
                    ViewStyler.applyTextColor(this, uiConfig?.paragraphFontColor)
                    ViewStyler.applyFont(this, typeFaceName)
                    text = localization?.alwaysOn
                    visibility = View.VISIBLE
                }
            }
        }
    }
}
