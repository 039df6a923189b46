/*
 * Retrofit geolocation service whose leading slash sends the request to the root of the base URL's
 * host.
 */
package com.selmemex.mobilesdk.network

import com.selmemex.mobilesdk.model.Geolocation

import retrofit2.Response
import retrofit2.http.GET

interface GeolocationService {
    @GET("/")
    suspend fun fetchGeolocation(): Response<Geolocation>
}
