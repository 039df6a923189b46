/*
 * Fetches the remote configuration on the IO dispatcher, keeps it in `configuration` and passes it
 * to the listener. A 200 response is used as received, while 403, 404, any other code or a thrown
 * exception switch to a fallback configuration. On 200, the stored configuration's version is
 * compared with the new one to raise an update flag. The boolean result is false only for 403 and
 * 404; success, other codes and exceptions all return true.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.network.ApiClient
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.storage.ConfigurationCallback
import com.selmemex.mobilesdk.storage.ConsentStorage
import com.selmemex.mobilesdk.util.PrivacyManagerResources.ResponseCode
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logInfo
import com.selmemex.mobilesdk.util.logWarning
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import retrofit2.Response

/**
 * Configuration fetcher.
 * Fetch, update and store configuration
 */
class RetailConfigFetcher(
    private val retrofitClient: ApiClient,
    private val versionChangeListener: ConsentStorage?,
    private val configurationListener: ConfigurationCallback?,
    private val publisherConfiguration: LRPrivacyManagerConfig
) {

    var configuration: Configuration? = null

    private suspend fun handleUnexpectedResponse(): Boolean {
        useFallbackConfiguration()
        return true
    }

    private suspend fun useFallbackConfiguration(): Configuration {
        logDebug(this, "Fetching configuration failed with error response, trying with fallback configuration if application is started for the first time, otherwise use last good configuration")
        // The listener's stored copy wins; the publisher's fallback is used only when there is no
        // listener or it returns null.
        val fallback = configurationListener?.fetchFallbackConfiguration() ?: publisherConfiguration.fallbackConfiguration
        configuration = fallback
        configurationListener?.onConfigurationUpdated(fallback)
        return fallback
    }

    private suspend fun handleForbidden(): Boolean {
        logWarning(this, "Response code 403: Configuration authorization error, checking appId expiration time.")
        useFallbackConfiguration()
        return false
    }

    private suspend fun handleNotFound(): Boolean {
        logWarning(this, "Response code 404: Configuration not found, checking appID expiration time.")
        useFallbackConfiguration()
        return false
    }

    suspend fun fetchConfigurations(): Boolean {
        logInfo(this, "Fetching configuration list...")
        // The await suspends the caller until the IO job ends, so `configuration` is already set
        // when this returns.
        return GlobalScope.async(Dispatchers.IO) {
            try {
                val result = retrofitClient.configurationService.fetchConfiguration()
                logDebug(this, "Got configuration: $result")
                when (result.code()) {
                    ResponseCode.FORBIDDEN.value -> {
                        handleForbidden()
                    }
                    ResponseCode.NOT_FOUND.value -> {
                        handleNotFound()
                    }
                    ResponseCode.OK.value -> {
                        handleResponse(result)
                    }
                    else -> {
                        handleUnexpectedResponse()
                    }
                }
            } catch (e: Exception) {
                logWarning(this, "Fetching configuration error. $e")
                handleUnexpectedResponse()
            }
        }.await()
    }

    private suspend fun handleResponse(response: Response<Configuration>): Boolean {
        // The flag is raised only when a stored configuration exists and its version differs; a
        // null body counts as differing whenever the stored version is non-null.
        configurationListener?.fetchFallbackConfiguration()?.let { storedConfiguration ->
            if (storedConfiguration.configurationVersion != response.body()?.configurationVersion) {
                versionChangeListener?.setConfigurationUpdated(true)
            }
        }
        configuration = response.body()
        // On a 200 with an empty body, the `!!` throws a NullPointerException, which the catch in
        // fetchConfigurations sends down the fallback path.
        Configuration.setDefaultValues(configuration!!)
        configurationListener?.onConfigurationUpdated(configuration)
        return true
    }

}
