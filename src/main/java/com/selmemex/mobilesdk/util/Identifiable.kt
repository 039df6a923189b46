/*
 * Marker interface with no members, implemented by IdentifiableInt.
 */
package com.selmemex.mobilesdk.util

interface Identifiable
