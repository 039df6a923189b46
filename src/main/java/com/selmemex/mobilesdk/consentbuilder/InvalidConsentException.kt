/*
 * Narrower ConsentException for invalid consent; it carries only a message.
 */
package com.selmemex.mobilesdk.consentbuilder

internal class InvalidConsentException(message: String) : ConsentException(message)
