/*
 * Joins segments into one dot-separated string with the core segment first, then allowed vendors,
 * disclosed vendors and publisher segments, each only when non-null. A missing segment therefore
 * leaves no empty slot or extra dot.
 */
package com.selmemex.mobilesdk.consentbuilder

import android.util.Base64

/**
 * Encodes the distinct TC String segments back into a single string
 */
internal class ConsentStringEncoder {

    internal fun encode(tcStringData: TcStringParts): String {
        val stringBuilder = StringBuilder(toBase64(tcStringData.coreSegment.toBytes()))
        tcStringData.allowedVendorsSegment?.let {
            stringBuilder.append(".")
            stringBuilder.append(toBase64(it.toBytes()))
        }
        tcStringData.disclosedVendorsSegment?.let {
            stringBuilder.append(".")
            stringBuilder.append(toBase64(it.toBytes()))
        }
        tcStringData.publisherTcSegment?.let {
            stringBuilder.append(".")
            stringBuilder.append(toBase64(it.toBytes()))
        }
        return stringBuilder.toString()
    }

    /**
     * Uses the URL-safe alphabet with no padding or line breaks, the same flags
     * ConsentStringParser decodes with.
     */
    private fun toBase64(bytes: ByteArray) =
            Base64.encodeToString(bytes, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
}
