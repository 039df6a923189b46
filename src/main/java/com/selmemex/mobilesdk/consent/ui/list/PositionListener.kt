/*
 * Callback contract that reports a selected list position.
 */
package com.selmemex.mobilesdk.consent.ui.list

internal interface PositionListener {
    fun onPositionSelected(position: Int)
}
