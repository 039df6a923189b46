/*
 * Holds the segments that TcStringBuilder.build produces. The core segment is always present,
 * while the allowed-vendors, disclosed-vendors and publisher segments are null when their inputs
 * were not set.
 */
package com.selmemex.mobilesdk.consentbuilder

import com.selmemex.mobilesdk.consentbuilder.segment.Segment
import com.selmemex.mobilesdk.tcstring.core.TcStringReader
import com.selmemex.mobilesdk.tcstring.publishertc.PublisherTcReader

internal class TcStringParts(
    val coreSegment: TcStringReader,
    val allowedVendorsSegment: Segment?,
    val disclosedVendorsSegment: Segment?,
    val publisherTcSegment: PublisherTcReader?
)
