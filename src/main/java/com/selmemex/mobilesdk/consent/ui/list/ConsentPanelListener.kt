package com.selmemex.mobilesdk.consent.ui.list

internal interface ConsentPanelListener {
    fun onSwitchTapped()
    fun onPurposeSelected(idx: Int)
    fun onAllConsentChanged(revoked: Boolean)
}
