/*
 * Draws a bullet string inside a fixed-width leading margin; every line is indented by width, but
 * the bullet is painted only on the line where this span begins.
 */
package com.selmemex.mobilesdk.util

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan

class BulletMarginSpan(
    private val width: Int,
    private val scale: Int,
    private val bullet: String
): LeadingMarginSpan {

    override fun drawLeadingMargin(
        canvas: Canvas,
        paint: Paint,
        x: Int,
        dir: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence,
        start: Int,
        end: Int,
        first: Boolean,
        layout: Layout
    ) {
        val spannable = text as Spanned
        val spanStart = spannable.getSpanStart(this)

        // is first?
        if (spanStart == start) {
            // The bullet's x is width times scale, ignoring the x passed in; width 20 and scale 2
            // draw it at 40.
            canvas.drawText(bullet, (width * scale).toFloat(), baseline.toFloat(), paint)
        }
    }

    override fun getLeadingMargin(first: Boolean): Int {
        return width
    }
}
