package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.model.configuration.Configuration

/**
 * In order to initialize the Privacy Manager, a valid Privacy Manager ID must be specified. This
 * information must be passed as a parameter to the [LRPrivacyManager.configure].
 */
data class LRPrivacyManagerConfig(val appId: String, val fallbackConfiguration: Configuration)
