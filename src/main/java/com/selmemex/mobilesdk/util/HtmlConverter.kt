package com.selmemex.mobilesdk.util

import android.text.SpannableString
import android.text.Spanned
import androidx.core.text.HtmlCompat

object HtmlConverter {
    /**
     * Null input yields an empty SpannableString.
     */
    fun toSpanned(html: String?): Spanned {
        html?.let {
            // Replace the "ul" tag with the "unordered" tag.
            // Replace any attribute inside <ul> with <unordered>
            val unordered = html.replace("(?i)<ul[^>]*>".toRegex(), "<unordered>")
            // Replace the end tag "</ul>" with "</unordered>"
            val ending = unordered.replace("(?i)</ul>".toRegex(), "</unordered>")
            // Replace the "ol" tag with the "ordered" tag.
            // Replace any attribute inside <ol> with <ordered>
            val ordered = ending.replace("(?i)<ol[^>]*>".toRegex(), "<ordered>")
            // Replace the end tag "</ol>" with "</ordered>"
            val orderedEnding = ordered.replace("(?i)</ol>".toRegex(), "</ordered>")
            // Replace the "li" tag with the "listitem" tag.
            // Replace any attribute inside <li> with <listitem>
            val li = orderedEnding.replace("(?i)<li\\b[^>]*>".toRegex(), "<listitem>")
            // Replace the end tag "</li>" with "</listitem>"
            val liEnding = li.replace("(?i)</li>".toRegex(), "</listitem>")
            // Remove any style blocks
            val htmlWithoutStyle = liEnding.replace("(?i)<style([\\s\\S]+?)</style>".toRegex(), "")

            return HtmlCompat.fromHtml(htmlWithoutStyle, HtmlCompat.FROM_HTML_MODE_LEGACY, null, ListTagHandler())
        }
        return SpannableString("")
    }
}
