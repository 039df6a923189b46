/*
 * Publisher consent and legitimate-interest flags by key, with custom purposes and nested
 * restriction values.
 */
package com.selmemex.mobilesdk.model.tcfcommands

data class Publisher(
   val consents: Map<String, Boolean>,
   val legitimateInterests: Map<String, Boolean>,
   val customPurpose: PairConsents?,
   val restrictions: Map<String, Map<String, Int>>
)
