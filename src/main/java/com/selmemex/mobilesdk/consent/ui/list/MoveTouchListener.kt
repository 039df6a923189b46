/*
 * Touch listener that consumes only ACTION_MOVE events and returns false for all others, including
 * a null event.
 */
package com.selmemex.mobilesdk.consent.ui.list

import android.view.MotionEvent
import android.view.View

internal object MoveTouchListener : View.OnTouchListener {
    /**
     * Returning true for moves keeps the attached view from dragging, while taps still reach its
     * click listener.
     */
    override fun onTouch(v: View?, event: MotionEvent?) = event?.actionMasked == MotionEvent.ACTION_MOVE
}
