/*
 * Callback that receives a non-null PingReturn, called as callback(pingReturn).
 */
package com.selmemex.mobilesdk.lrcallbacks.tcfcommands

import com.selmemex.mobilesdk.model.tcfcommands.PingReturn

interface PingReturnCallback {
    operator fun invoke(
        pingReturn: PingReturn
    )
}
