/*
 * Builds a per-language map of vendor lists and reads per-language configuration fields by
 * reflection. loadTranslations runs loadFallbackTranslations (local files for each supported
 * locale) and fetchVendorList (network, selected language) concurrently on the IO dispatcher and
 * waits for both. It then stores the network result in translations under the language string as
 * passed. That entry replaces a local one only when the string equals the lowercase two-letter key
 * used by the local loader. The companion methods look up a field named exactly after the language
 * code and fall back to the English field when the lookup throws.
 */
package com.selmemex.mobilesdk.core

import com.selmemex.mobilesdk.network.ApiClient
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.LangTopic
import com.selmemex.mobilesdk.storage.VendorListLoader
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logError
import com.selmemex.mobilesdk.util.logInfo
import com.selmemex.mobilesdk.util.logWarning
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import java.util.Locale

class TranslationRepository(private val retrofitClient : ApiClient, private val vendorStorage: VendorListLoader?): ConsentModel() {

    /**
     * Loaded translations as [Map] of [VendorList], keyed by language
     */
    var translations: MutableMap<String, VendorList>? = mutableMapOf()
        private set

    /**
     * Loads translations from network and from local storage in parallel.
     *
     * Succeeds if [language] is "en" or the network returned a vendor list for it
     */
    override suspend fun loadTranslations(configuration : Configuration?, language : String) : Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val local = async { loadFallbackTranslations(configuration) }
                val remote = async { fetchVendorList(language) }

                // The local load is awaited first, so every local put is finished before the
                // network result is stored and that result wins for the same key. An exception
                // from either task reaches the catch below.
                local.await()
                val vendorList = remote.await()

                // For "en" fetchVendorList returns null and nothing is stored, yet the call still
                // reports success.
                if (language != "en") {
                    if (vendorList == null) return@withContext false
                    translations?.put(language, vendorList)
                }

                return@withContext true
            }
            catch (ex : Exception) {
                logWarning(this, "Error occurred while getting translations. $ex")
                return@withContext false
            }
        }
    }

    /**
     * Fetches the vendor list translated to [language]; null for "en" or on error
     */
    suspend fun fetchVendorList(language : String) : VendorList? {

        var result : VendorList? = null

        // <editor-fold desc="Fetch translations">

        if (language != "en") {
            logInfo(this, "Fetching selected language translations...")

            try {
                var shortLang = language

                // Only the first two characters are sent, e.g. "de-DE" becomes "de". Case is not
                // changed here, unlike the local loader. A tag such as "en-US" passes the "en"
                // check above and is fetched as "en".
                if (language.length > 2) {
                    shortLang = language.substring(0..1)
                }

                val vendorListCall = retrofitClient.languageService.fetchPurposes(shortLang)

                logDebug(this, "Localization: $vendorListCall")

                // A non-2xx response leaves result null. A successful response with an empty body
                // also yields null, and parsing is skipped.
                if (vendorListCall.isSuccessful) {
                    result = vendorListCall.body()
                    result?.parseVendorList()
                } else {
                    logWarning(this, "Fetching selected language error. ${vendorListCall.message()}")
                }
            } catch (e: Exception) {
                logWarning(this, "Fetching selected language error. $e")
            }
        }

        // </editor-fold>

        return result
    }

    /**
     * Loads vendor list translations from local storage for every supported locale
     * of [configuration] except "en"
     */
    suspend fun loadFallbackTranslations(configuration : Configuration?) {

        logDebug(this, "Loading fallback translations...")

        configuration?.supportedLocales?.forEach {
            var locale = it

            // The locale is trimmed and then lowercased, e.g. "DE_de" gives "DE" and then "de",
            // which matches keys written by the network path for a plain "de".
            if (locale.length > 2) {
                locale = locale.substring(0..1)
            }
            locale = locale.lowercase(Locale.getDefault())

            if (locale != "en") {
                // This looks for a file such as "purposes-de.json". If the storage is absent or
                // nothing is loaded, only this locale is skipped and the loop continues.
                val vendorListTranslation = vendorStorage?.loadVendorList(String.format("purposes-%s.json", locale)) ?: return@forEach
                vendorListTranslation?.parseVendorList()
                translations?.put(locale, vendorListTranslation)
            }
        }
        logDebug(this, "Loading fallback translations finished.")
    }

    companion object {
        /**
         * Reads the field of the configuration's localization named after [selectedLanguage];
         * falls back to the English localization if the lookup fails
         */
        fun getLocalization(selectedLanguage : String, configuration : Configuration?) : LangLocalization? {
            try {
                return if (configuration != null) {

                    val langLocalization = configuration.localization?.let { localization ->
                        val languageField = localization::class.java.getDeclaredField(selectedLanguage)
                        languageField.isAccessible = true

                        return@let languageField.get(configuration.localization!!) as LangLocalization?
                    }

                    langLocalization
                } else {
                    // Without a configuration there is no English fallback either; the result is
                    // null.
                    logError(this@Companion, "Localization not available.")
                    null
                }
            } catch (e: Exception) {
                logError(this@Companion, "Localization not available. ${e.localizedMessage}")
                return configuration?.localization?.en
            }
        }


        /**
         * Reads the field of the configuration's topics named after [selectedLanguage];
         * falls back to the English topics if the lookup fails
         */
        fun getTranslatedTopics(selectedLanguage : String,configuration : Configuration?) : List<LangTopic>?{

            try {
                return if (configuration != null) {

                    val langTopicsList = configuration.topics?.let { langTopics ->
                        val languageField = langTopics::class.java.getDeclaredField(selectedLanguage)
                        languageField.isAccessible = true

                        return@let languageField.get(configuration.topics!!) as List<LangTopic>?
                    }

                    langTopicsList
                } else {
                    logError(this@Companion, "Topics not available.")
                    null
                }
            } catch (e: Exception) {
                logError(this@Companion, "Topics not available. ${e.localizedMessage}")
                return configuration?.topics?.en
            }
        }
    }
}
