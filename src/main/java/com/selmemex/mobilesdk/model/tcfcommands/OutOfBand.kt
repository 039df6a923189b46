/*
 * Pairs two string-keyed boolean maps of allowed and disclosed vendors, compared by value.
 */
package com.selmemex.mobilesdk.model.tcfcommands

data class OutOfBand(
  val allowedVendors: Map<String, Boolean>,
  val disclosedVendors: Map<String, Boolean>

)
