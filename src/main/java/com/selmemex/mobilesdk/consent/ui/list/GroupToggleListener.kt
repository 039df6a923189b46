package com.selmemex.mobilesdk.consent.ui.list

internal interface GroupToggleListener {
    fun onGroupToggled(status: Boolean)
    fun onSubToggled(status: Boolean)
    fun onGroupTapped()
}
