/*
 * Holds allowed special features, purposes, vendors and their legitimate-interest counterparts as
 * mutable integer sets, with nullable publisher consent.
 */
package com.selmemex.mobilesdk.model

import com.selmemex.mobilesdk.tcstring.publishertc.PublisherConsent

data class ConsentData(
	val specialFeaturesAllowed: MutableSet<Int>,
	val purposesAllowed: MutableSet<Int>,
	val purposesLegIntAllowed: MutableSet<Int>,
	val vendorsAllowed: MutableSet<Int>,
	val vendorLegIntAllowed: MutableSet<Int>,
	val publisherTransparencyConsent: PublisherConsent?
)
