/*
 * An empty class whose only feature is implementing Identifiable.
 */
package com.selmemex.mobilesdk.util

class NoOpConsentListener : Identifiable
