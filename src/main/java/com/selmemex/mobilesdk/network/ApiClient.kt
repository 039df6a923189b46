/*
 * Builds one Retrofit instance for the given base URL and creates all five service interfaces from
 * it, so they share the same HTTP client, timeouts and JSON converter. The services are created
 * eagerly in init, so they are ready to call as soon as the client is constructed. Relative paths
 * in each service resolve against baseUrl, and Retrofit rejects a base URL whose path does not end
 * in a slash.
 */
package com.selmemex.mobilesdk.network

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory

import java.util.concurrent.TimeUnit

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

import retrofit2.Retrofit

@ExperimentalSerializationApi
class ApiClient(baseUrl: String) {
    val vendorsService: VendorsService
    internal val logsService: LogsService
    val configurationService: ConfigurationService
    val geolocationService: GeolocationService
    internal val languageService: LanguageService

    init {
        // Connect, read and write are each capped at 10 seconds, and a slower step fails the call.
        val httpClient = OkHttpClient().newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()

        val contentType = "application/json".toMediaType()

        val retrofit = Retrofit.Builder()
            .addConverterFactory(Json {
                // Unknown JSON fields are skipped rather than failing deserialization, so server
                // responses may add keys without breaking decoding.
                ignoreUnknownKeys = true
            }.asConverterFactory(contentType))
            .baseUrl(baseUrl)
            .client(httpClient)
            .build()

        vendorsService = retrofit.create(VendorsService::class.java)
        logsService = retrofit.create(LogsService::class.java)
        configurationService = retrofit.create(ConfigurationService::class.java)
        geolocationService = retrofit.create(GeolocationService::class.java)
        languageService = retrofit.create(LanguageService::class.java)
    }
}
