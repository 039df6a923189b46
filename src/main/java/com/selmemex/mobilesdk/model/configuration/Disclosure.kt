/*
 * Serializable disclosure settings. Every field is optional and null when missing, including the
 * stack ids and their ordering entries.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

@Serializable
data class Disclosure(
    val hide: Boolean? = null,
    val hideCustomPurposes: Boolean? = null,
    val stacks: List<Int>? = null,
    val stacksAndPurposesOrder: List<StacksAndPurposes>? = null
)
