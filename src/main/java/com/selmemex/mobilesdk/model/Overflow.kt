/*
 * Serializable holder of httpGetLimit, which is null when the payload leaves it out.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

@Serializable
data class Overflow(
    val httpGetLimit: Int? = null
)
