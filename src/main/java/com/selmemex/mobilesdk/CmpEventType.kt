/*
 * Lists three internal event kinds as plain constants, without data or behaviour.
 */
package com.selmemex.mobilesdk

internal enum class CmpEventType {
    TC_LOADED,
    CMP_UI_SHOWN,
    USER_ACTION_COMPLETE
}
