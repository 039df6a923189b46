/*
 * Callback that receives a nullable Configuration and a nullable Error, and is called like a
 * function through operator invoke.
 */
package com.selmemex.mobilesdk.lrcallbacks

import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.model.configuration.Configuration

interface LRConfigurationCallback {
    operator fun invoke(
        configuration: Configuration?,
        error: Error?
    )
}
