/*
 * Serializable mutable bundle of global, dark-mode and normal-mode UI configs, each defaulting to
 * null.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

@Serializable
data class UiConfigTypes(var globalUiConfig: GlobalUIConfig? = null, var darkMode: UiConfig? = null, var normalMode: UiConfig? = null)
