/*
 * A plain value holder for one category; only isTurned is a var, and isCustom and isLocked default
 * to false.
 */
package com.selmemex.mobilesdk.model

data class SwitchCategory(
    val id: Int,
    val name: String?,
    val iconResource: Int,
    var isTurned: Boolean,
    val showSwitch: Boolean,
    val type: Int,
    val isCustom: Boolean = false,
    val isLocked: Boolean = false,
)
