/*
 * Carries one topic's optional texts and display flags for kotlinx.serialization.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so absent keys decode.
 */
@Serializable
data class LangTopic(
    val title: String? = null,
    val icon: String? = null,
    val text: String? = null,
    val tip: String? = null,
    val displayPurposes: Boolean? = null,
    val expanded: Boolean? = null,
    val showOnNotice: Boolean? = null
)
