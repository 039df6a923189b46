package com.selmemex.mobilesdk.util

import android.text.Editable
import android.text.Html
import android.text.Spanned
import org.xml.sax.XMLReader

/**
 * Renders the <unordered>, <ordered> and <listitem> tags [HtmlConverter] puts in place of
 * <ul>, <ol> and <li>: each item becomes an indented paragraph with a bullet or its number.
 */
internal class ListTagHandler : Html.TagHandler {

    private class ItemStart

    // One entry per open list: -1 for an unordered list, else the last number used.
    private val lists = mutableListOf<Int>()

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        when (tag.lowercase()) {
            "unordered" -> if (opening) lists.add(-1) else lists.removeLastOrNull()
            "ordered" -> if (opening) lists.add(0) else lists.removeLastOrNull()
            "listitem" -> {
                if (output.isNotEmpty() && output.last() != '\n') output.append('\n')
                if (opening) {
                    output.setSpan(ItemStart(), output.length, output.length, Spanned.SPAN_MARK_MARK)
                } else {
                    val start = output.getSpans(0, output.length, ItemStart::class.java).lastOrNull() ?: return
                    val from = output.getSpanStart(start)
                    output.removeSpan(start)
                    val depth = lists.size.coerceAtLeast(1)
                    val number = lists.lastOrNull() ?: -1
                    val bullet = if (number < 0) "•" else (number + 1).also { lists[lists.size - 1] = it }.toString() + "."
                    if (from < output.length) {
                        output.setSpan(BulletMarginSpan(INDENT, depth - 1, bullet), from, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }
    }

    private companion object {
        const val INDENT = 40
    }
}
