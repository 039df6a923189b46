package com.selmemex.mobilesdk.lrcallbacks

import com.selmemex.mobilesdk.Error

internal interface LRCompletionHandlerCallback {
    operator fun invoke(
        success: Boolean,
        error: Error
    )
}
