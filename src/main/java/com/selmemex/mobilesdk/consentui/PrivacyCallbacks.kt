/*
 * Callbacks a privacy screen host implements: item and action events, plus refresh, loading and
 * clear signals.
 */
package com.selmemex.mobilesdk.consentui

interface PrivacyCallbacks {
    fun onItemChanged(vendorId: Int, position: Int)
    fun onGroupAction(id: Int, listOf: Int, position: Int)
    fun onChildAction(id: Int, listOf: Int, position: Int)

    fun refresh()
    fun setLoading(loading: Boolean)

    fun clear()
}
