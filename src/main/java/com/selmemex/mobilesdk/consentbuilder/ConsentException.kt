/*
 * Open unchecked exception base that InvalidConsentException extends for consent errors.
 */
package com.selmemex.mobilesdk.consentbuilder

internal open class ConsentException(message: String) : RuntimeException(message)
