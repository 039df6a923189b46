/*
 * Returns the body of the geolocation call on success. An unsuccessful response or any thrown
 * exception is logged as a warning and gives null.
 */
package com.selmemex.mobilesdk.geo

import com.selmemex.mobilesdk.model.Geolocation
import com.selmemex.mobilesdk.network.ApiClient
import com.selmemex.mobilesdk.util.logWarning

/**
 * Asks the geolocation service for the device's country; null when it can't be had.
 */
class GeolocationClient(private val apiClient: ApiClient) {

    suspend fun fetchGeolocation(): Geolocation? {
        return try {
            val response = apiClient.geolocationService.fetchGeolocation()
            // A successful response can still carry a null body, which is returned as null.
            if (response.isSuccessful) {
                response.body()
            } else {
                logWarning(this, "Fetching geolocation error. ${response.message()}")
                null
            }
        } catch (e: Exception) {
            logWarning(this, "Fetching geolocation error. $e")
            null
        }
    }
}
