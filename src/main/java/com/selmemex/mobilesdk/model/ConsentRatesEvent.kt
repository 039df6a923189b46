/*
 * Enumerates consent outcomes: partial, full, none, unknown, or GDPR not applied.
 */
package com.selmemex.mobilesdk.model

enum class ConsentRatesEvent {
	PARTIAL_CONSENT,
	FULL_CONSENT,
	NO_CONSENT,
	UNKNOWN,
	GDPR_NOT_APPLIED
}
