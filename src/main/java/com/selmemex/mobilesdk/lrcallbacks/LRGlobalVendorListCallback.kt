/*
 * Callback that receives a nullable global VendorList and a nullable Error, called as
 * callback(list, error) through operator invoke.
 */
package com.selmemex.mobilesdk.lrcallbacks

import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.model.VendorList

interface LRGlobalVendorListCallback {
    operator fun invoke(
        globalVendorList: VendorList?,
        error: Error?
    )
}
