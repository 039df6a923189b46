/*
 * Groups string-keyed consent and legitimate-interest flags; instances compare by reference, not
 * content.
 */
package com.selmemex.mobilesdk.model.tcfcommands

class PairConsents(
  val consents: Map<String, Boolean>,
  val legitimateInterests: Map<String, Boolean>
)
