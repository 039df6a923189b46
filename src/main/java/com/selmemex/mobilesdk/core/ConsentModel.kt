/*
 * Sealed root for consent models; loadTranslations suspends and returns a Boolean.
 */
package com.selmemex.mobilesdk.core

import com.selmemex.mobilesdk.model.configuration.Configuration

sealed class ConsentModel {
    abstract suspend fun loadTranslations(configuration: Configuration?, language: String): Boolean
}
