/*
 * Wraps a single Int id as an Identifiable value.
 */
package com.selmemex.mobilesdk.util

class IdentifiableInt(val id: Int) : Identifiable
