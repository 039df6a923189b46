/*
 * Serializable global UI switches for dialogs, the header, reject-all and back-to-notice
 * visibility, plus an optional Android font set. Every field is nullable and defaults to null.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GlobalUIConfig(
    val acceptAllDialogEnabled: Boolean? = null,
    val saveAndExitDialogEnabled: Boolean? = null,
    val denyAllDialogEnabled: Boolean? = null,
    val headerShowCloseBtn: Boolean? = null,
    val headerShowLogo: Boolean? = null,
    val rejectAllFirstLayerVisibility: Boolean? = null,
    val rejectAllSecondLayerVisibility: Boolean? = null,
    val backToNoticeVisibility: Boolean? = null,
    val androidCustomFont: CustomFont? = null
) {
    /**
     * The Kotlin names carry an android prefix, but the JSON keys are the unprefixed
     * regularFontName, semiBoldFontName and boldFontName.
     */
    @Serializable
    data class CustomFont(
        @SerialName("regularFontName") val androidRegularFontName: String? = null,
        @SerialName("semiBoldFontName") val androidSemiBoldFontName: String? = null,
        @SerialName("boldFontName") val androidBoldFontName: String? = null
    )
}
