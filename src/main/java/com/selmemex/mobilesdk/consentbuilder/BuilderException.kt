/*
 * Exception type that TcStringBuilder.build throws when a required value was never set.
 */
package com.selmemex.mobilesdk.consentbuilder

internal class BuilderException(message: String) : ConsentException(message)
