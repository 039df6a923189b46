/*
 * Callback that pairs a nullable TCData with a success flag.
 */
package com.selmemex.mobilesdk.lrcallbacks.tcfcommands

import com.selmemex.mobilesdk.model.tcfcommands.TCData

/** TC data event **/
interface TcDataCallback {
    operator fun invoke(
        tcData: TCData?,
        success: Boolean
    )
}
