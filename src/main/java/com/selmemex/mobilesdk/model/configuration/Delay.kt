package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

/** Seconds after which the consent notice is shown again. */
@Serializable
data class Delay(
    val accept: Long? = null,
    val reject: Long? = null,
    val vendorChange: Long? = null,
    val configChange: Long? = null
)
