/*
 * Styling helpers that take colours as strings and skip any blank or unparseable colour, leaving
 * the view's current look. Fonts and icons are looked up by name in PrivacyManagerResources, so
 * unknown names leave fonts unchanged and give no icon. Switch styling reads its accent colour
 * from ConsentStore.uiConfig.
 */
package com.selmemex.mobilesdk.styling

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import com.selmemex.mobilesdk.ConsentStore
import com.selmemex.mobilesdk.util.PrivacyManagerResources

internal object ViewStyler {

    /**
     * Color.parseColor throws IllegalArgumentException on unknown text, and catching it turns
     * input such as "blue-ish" into null.
     */
    private fun parse(color: String?): Int? =
        if (color.isNullOrBlank()) null else try {
            Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            null
        }

    fun isDarkMode(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    /**
     * A luminance above 0.5 counts as light: white gives 1.0 and true, black gives 0.0 and false,
     * and a bad colour gives false.
     */
    fun isLightColor(color: String?): Boolean = parse(color)?.let { ColorUtils.calculateLuminance(it) > 0.5 } ?: false

    fun inflate(parent: ViewGroup, layoutId: Int): View =
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false)

    fun applyText(view: TextView, text: String?) {
        view.text = text
    }

    fun setLinkText(view: TextView, text: String?) {
        view.paintFlags = view.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        view.text = text
    }

    fun applyTextColor(view: TextView, color: String?) {
        parse(color)?.let { view.setTextColor(it) }
    }

    fun applyAccentColor(view: TextView, color: String?) {
        // The selected state uses the given colour, and every other state keeps the colour the
        // view had before this call.
        parse(color)?.let {
            view.setTextColor(
                ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(it, view.currentTextColor))
            )
        }
    }

    fun applyTintColor(view: TextView, color: String?) {
        parse(color)?.let { TextViewCompat.setCompoundDrawableTintList(view, ColorStateList.valueOf(it)) }
    }

    fun applyNavigationLinkColor(view: TextView, color: String?) {
        applyTextColor(view, color)
        applyTintColor(view, color)
    }

    fun applyBackgroundColor(view: View, color: String?) {
        parse(color)?.let { view.setBackgroundColor(it) }
    }

    fun applyTint(view: View, color: String?) {
        parse(color)?.let { ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(it)) }
    }

    fun applyShadow(view: View, show: Boolean) {
        // Converts 4 dp of elevation to pixels with the screen density, so density 2.5 gives 10
        // px; hiding the shadow sets 0.
        ViewCompat.setElevation(view, if (show) 4 * view.resources.displayMetrics.density else 0f)
    }

    fun applyFont(view: TextView, fontName: String?) {
        // A name not found in the font map leaves the typeface unchanged.
        PrivacyManagerResources.fonts[fontName]?.let { view.typeface = ResourcesCompat.getFont(view.context, it) }
    }

    fun applyDrawable(view: TextView, start: Int, end: Int) {
        view.setCompoundDrawablesWithIntrinsicBounds(start, 0, end, 0)
    }

    fun setDrawableStart(view: TextView, startIcon: String, endIcon: String) {
        // Names missing from the icon map become 0, which puts no drawable on that side.
        applyDrawable(view, PrivacyManagerResources.drawableIcons[startIcon] ?: 0, PrivacyManagerResources.drawableIcons[endIcon] ?: 0)
    }

    fun styleSwitch(switch: SwitchCompat, isDarkMode: Boolean, context: Context) {
        // Without a parseable accent colour, the switch keeps its current tints.
        val on = parse(ConsentStore.uiConfig?.accentFontColor) ?: return
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        val off = if (isDarkMode) Color.LTGRAY else Color.WHITE
        switch.thumbTintList = ColorStateList(states, intArrayOf(on, off))
        // The checked track is the accent colour at alpha 128 of 255, about half transparent; the
        // unchecked track is gray.
        switch.trackTintList = ColorStateList(states, intArrayOf(ColorUtils.setAlphaComponent(on, 128), Color.GRAY))
    }
}
