/*
 * Serializable geolocation result; country stays null when the payload leaves it out.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

@Serializable
data class Geolocation(
    val country: String? = null
)
