/*
 * Callback contract for the publisher row: tapping its switch, selecting the row, and toggling
 * consent for all vendors.
 */
package com.selmemex.mobilesdk.consent.ui.list

internal interface ConsentPanelListener {
    fun onSwitchTapped()
    fun onPublisherSelected(position: Int)
    fun onAllConsentChanged(revoked: Boolean)
}
