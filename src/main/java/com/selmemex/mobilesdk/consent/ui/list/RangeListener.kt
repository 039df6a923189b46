package com.selmemex.mobilesdk.consent.ui.list

internal interface RangeListener {
    fun onValueChanged(from: Int, to: Int)
}
