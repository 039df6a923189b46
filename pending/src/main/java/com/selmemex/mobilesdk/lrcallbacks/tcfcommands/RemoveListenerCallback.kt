package com.selmemex.mobilesdk.lrcallbacks.tcfcommands

internal interface RemoveListenerCallback {
    operator fun invoke(
        success: Boolean
    )
}
