/*
 * Callback that receives only a success flag, with no error value.
 */
package com.selmemex.mobilesdk.lrcallbacks.tcfcommands

interface RemoveListenerCallback {
    operator fun invoke(
        success: Boolean
    )
}
