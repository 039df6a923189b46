/*
 * Seven public view states, declared as plain constants without behaviour.
 */
package com.selmemex.mobilesdk

enum class ViewState {
    STUB,
    LOADING,
    LOADED,
    ERROR,
    VISIBLE,
    HIDDEN,
    DISABLED
}
