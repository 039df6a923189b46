package com.selmemex.mobilesdk

/**
 * Each string type has its own success and failure methods, and failures carry no string.
 */
interface LRConsentStringUpdateCallback {
    /**
     * Callback function that is called after IAB TC String refreshed.
     */
    fun vendorStringUpdated(IABString: String)

    /**
     * Callback function that is called when IABString update fails
     */
    fun vendorStringUpdateFailed()

    /**
     * Callback function that is called after LR TC String refreshed.
     */
    fun customVendorStringUpdated(LRString: String)

    /**
     * Callback function that is called when LRString update fails
     */
    fun customVendorStringUpdateFailed()
}
