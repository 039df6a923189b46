package com.selmemex.mobilesdk.model

import com.selmemex.mobilesdk.tcstring.publishertc.PublisherConsent

data class ConsentData(
	val specialFeaturesAllowed: Set<Int>,
	val purposesAllowed: Set<Int>,
	val purposesLegIntAllowed: Set<Int>,
	val vendorsAllowed: Set<Int>,
	val vendorLegIntAllowed: Set<Int>,
	val publisherTransparencyConsent: PublisherConsent?
)
