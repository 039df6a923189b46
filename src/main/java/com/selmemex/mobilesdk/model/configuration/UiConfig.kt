/*
 * Holds UI appearance settings decoded with kotlinx.serialization: a dark-mode flag, colour
 * strings, button configs and header logo and title.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so JSON lacking a key still decodes. The accept, save-and-exit
 * and deny buttons read the keys acceptBtn, saveAndExitBtn and denyBtn. The colour properties are
 * var and can be reassigned after decoding.
 */
@Serializable
data class UiConfig(
    val isDarkMode: Boolean? = null,
    var backgroundColor: String? = null,
    var headerColor: String? = null,
    var tabTitleFontColor: String? = null,
    var paragraphFontColor: String? = null,
    var accentFontColor: String? = null,
    var navigationLinkFontColor: String? = null,
    @SerialName("acceptBtn")
    val acceptButton: ButtonConfig? = null,
    @SerialName("saveAndExitBtn")
    val saveAndExitButton: ButtonConfig? = null,
    @SerialName("denyBtn")
    val denyButton: ButtonConfig? = null,
    val manageSettingsBtn: ButtonConfig? = null,
    val headerLogoUrl: String? = null,
    val headerTitle: String? = null,

)
