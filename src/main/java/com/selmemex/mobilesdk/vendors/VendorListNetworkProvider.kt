/*
 * Wraps one call to the vendors service: a successful response's body is parsed in place and
 * returned, while an error status or any thrown exception is logged as a warning and yields null.
 */
package com.selmemex.mobilesdk.vendors

import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.network.ApiClient
import com.selmemex.mobilesdk.util.logInfo
import com.selmemex.mobilesdk.util.logWarning
import kotlin.coroutines.cancellation.CancellationException

/**
 * Fetches the global vendor list; null when it can't be had.
 */
class VendorListNetworkProvider(private val apiClient: ApiClient) {

    suspend fun fetchVendorList(): VendorList? {
        logInfo(this, "Fetching global vendor list...")
        return try {
            val response = apiClient.vendorsService.fetchVendorList()
            if (response.isSuccessful) {
                // A successful response without a body also gives null; parsing first means
                // callers receive filled ...List fields.
                response.body()?.apply { parseVendorList() }
            } else {
                logWarning(this, "Fetching global vendor list error. ${response.message()}")
                null
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logWarning(this, "Fetching global vendor list error. $e")
            null
        }
    }
}
