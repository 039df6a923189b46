/*
 * Declares an empty internal marker interface; implementing it adds no behavior.
 */
package com.selmemex.mobilesdk.consentui

internal interface ConsentMarker
