/*
 * Shrinks this view's text after every layout until it fits the width between its paddings,
 * stopping at a minimum size, then calls an optional callback. onLayout runs fitTextToWidth, which
 * tries sizes on a copy of the view's paint and applies the final size in pixels through
 * setTextSizePx.
 */
package com.selmemex.mobilesdk.util

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView

class AutoFitTextView : TextView {

    private var notifyListener: (() -> Unit)? = null
    private var minTextSizeSp: Int = 6

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private fun fitTextToWidth() {
        val text = text.toString()

        val horizontalPadding = paddingLeft + paddingRight
        // minTextSizeSp converted to pixels, e.g. 6 sp at a scaledDensity of 2 gives 12 px.
        val minSizePx = minTextSizeSp * context.resources.displayMetrics.scaledDensity

        val textPaint = Paint(paint)

        val textWidthLimit = (width - horizontalPadding - 1)
        var textSize = this.textSize

        textPaint.textSize = textSize
        var textWidth = textPaint.measureText(text)

        // Shrink the text one pixel at a time until it fits, stopping at the minimum size
        while (textWidthLimit < textWidth) {
            // Settles at the floor even if the text still overflows, and a size that started below
            // the floor is raised to it.
            if (minSizePx >= textSize) {
                textSize = minSizePx
                break
            }

            textSize -= 1
            textPaint.textSize = textSize
            textWidth = textPaint.measureText(text)
        }

        setTextSizePx(textSize)
        notifyListener?.invoke()
    }

    fun setTextSizePx(textSize: Float) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        fitTextToWidth()
    }

    fun setNotifyListener(unit: () -> Unit) {
        notifyListener = unit
    }
}
