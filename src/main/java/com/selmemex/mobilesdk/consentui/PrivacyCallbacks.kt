package com.selmemex.mobilesdk.consentui

interface PrivacyCallbacks {
    fun onItemChanged(groupIndex: Int, itemIndex: Int)
    fun onGroupAction(groupIndex: Int, childIndex: Int, actionIndex: Int)
    fun onChildAction(groupIndex: Int, childIndex: Int, actionIndex: Int)

    fun refresh()
    fun setLoading(loading: Boolean)

    fun clear()
}
