/*
 * Retrofit service that fetches the Configuration JSON from a file name relative to the client's
 * base URL.
 */
package com.selmemex.mobilesdk.network

import com.selmemex.mobilesdk.model.configuration.Configuration

import retrofit2.Response
import retrofit2.http.GET

interface ConfigurationService {
    @GET("gdpr-mobile-selmemex.json")
    suspend fun fetchConfiguration(): Response<Configuration>
}
