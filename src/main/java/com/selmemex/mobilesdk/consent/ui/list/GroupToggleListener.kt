/*
 * Callback contract for toggling legitimate interest or consent on a group, and for tapping its
 * title.
 */
package com.selmemex.mobilesdk.consent.ui.list

internal interface GroupToggleListener {
    fun onLegIntToggled(status: Boolean)
    fun onConsentToggled(status: Boolean)
    fun onTitleTapped()
}
