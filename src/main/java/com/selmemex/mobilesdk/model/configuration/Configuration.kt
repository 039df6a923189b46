/*
 * Loads a consent-management configuration from raw JSON bytes or from a file path, and holds its
 * settings as mutable nullable properties. Both public constructors start from an all-null
 * instance and call createConfiguration. That method parses the bytes into a separate
 * Configuration with kotlinx.serialization, fills the unset fields it covers from the built-in
 * defaultConfigurationJson, checks the result with isValid, and then copies its fields onto the
 * instance being built. Any failure on this path surfaces as an exception from the constructor.
 * equals, hashCode and toString are built from the property values with Apache Commons Lang
 * builders.
 */
package com.selmemex.mobilesdk.model.configuration

import com.selmemex.mobilesdk.model.IgnoreUnknownKeys
import com.selmemex.mobilesdk.util.PrivacyManagerResources
import com.selmemex.mobilesdk.util.logError
import com.selmemex.mobilesdk.util.logInfo
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder
import org.apache.commons.lang3.builder.ToStringBuilder
import org.json.JSONException
import org.json.JSONObject

/**
 * The private primary constructor gives every property a null default, so kotlinx.serialization
 * can build instances from JSON where any key may be absent, while outside code can only create
 * one through the byte-array or path constructors. The SerialName keys are the JSON names:
 * configVersion maps to configurationVersion and suppressUI maps to suppressUserInterface.
 */
@Serializable
class Configuration private constructor(
    @SerialName("cmpId") var cmpId: Int? = null,
    @SerialName("appId") var appId: String? = null,
    @SerialName("cmpVersion") var cmpVersion: Int? = null,
    @SerialName("configVersion") var configurationVersion: Int? = null,
    @SerialName("logging") var logging: Boolean? = null,
    @SerialName("suppressUI") var suppressUserInterface: Boolean? = null,
    @SerialName("displayNotice") var displayNotice: Boolean? = null,
    @SerialName("defaultLocale") var defaultLocale: String? = null,
    @SerialName("publisherCountry") var publisherCountry: String? = null,
    @SerialName("purposeOneTreatment") var purposeOneTreatment: Boolean? = null,
    @SerialName("useNonStandardStacks") var useNonStandardStacks: Boolean? = null,
    @SerialName("redisplayAfter") var redisplayAfter: Delay? = null,
    @SerialName("consentDataConfig") var consentDataConfig: ConsentDataConfiguration? = null,
    @SerialName("geoTargeting") var geoTargeting: GeoTargeting? = null,
    @SerialName("supportedLocales") var supportedLocales: Set<String>? = null,
    @SerialName("topics") var topics: Topics? = null,
    @SerialName("localization") var localization: Localization? = null,
    @SerialName("uiConfig") var uiConfig: UiConfigTypes? = null,
    @SerialName("disclosure") var disclosure: Disclosure? = null,
    @SerialName("libraryVersion") var libraryVersion: Int? = null,
    @SerialName("noticeConfig") var noticeConfig: NoticeConfig? = null
) {
    /**
     * Treats the string as a file-system path. If the file cannot be read, getFromUrl returns null
     * and parseFile then throws IllegalArgumentException, so construction ends instead of yielding
     * an empty configuration.
     */
    constructor(url: String) : this() {
        createConfiguration(getFromUrl(url))
    }
    /**
     * Takes JSON text already in memory; parseFile decodes the bytes with
     * PrivacyManagerResources.charset.
     */
    constructor(buffer: ByteArray) : this() {
        createConfiguration(buffer)
    }

    /**
     * The order matters. Defaults are filled before validation, so isValid judges the merged
     * values, and this instance is written by setConfiguration only after the check passes; if any
     * earlier step throws, nothing is copied.
     */
    private fun createConfiguration(buffer: ByteArray?) {
        val configuration = parseFile(buffer)
        setDefaultValues(configuration)

        // The exception is created first, and also logs the error on it before throw sends it out
        // of this method.
        if (!isValid(configuration))
            throw IllegalArgumentException(
                "Invalid configuration data error. Please provide valid configuration data."
            ).also {
                logError(this, "Invalid configuration data provided. Default configuration will be used.")
            }
        setConfiguration(configuration)
    }

    /**
     * Reads the whole file into one buffer sized by available() and closes the stream. Every
     * failure is logged and turned into null, so callers see a missing file and any other read
     * error the same way.
     */
    private fun getFromUrl(url: String): ByteArray? {
        return try {
            val file = File(url)
            val stream = FileInputStream(file)
            val buffer = ByteArray(stream.available())
            stream.read(buffer)
            stream.close()
            logInfo(this, "Prepared fallback configuration.")
            buffer
        } catch (fileNotFound: IOException) {
            logError(this, "Loading fallback configuration file from assets failed.")
            null
        } catch (json: JSONException) {
            logError(this, "Fallback configuration file is not a valid JSON.")
            null
        } catch (e: Exception) {
            logError(this, "Loading configuration failed.")
            null
        }
    }

    /**
     * Parses in two stages. org.json first checks that the text is a JSON object and maps any
     * failure to IllegalArgumentException; kotlinx then decodes the same string into a fresh
     * Configuration. Errors raised by the kotlinx decode itself are not caught here and reach the
     * caller unchanged.
     */
    private fun parseFile(buffer: ByteArray?): Configuration {
        val configurationJson: String
        // A null buffer, which getFromUrl returns on failure, is rejected here with a logged
        // IllegalArgumentException.
        if (buffer == null) throw IllegalArgumentException("Reading data error. Please provide valid fallback configuration url.")
            .also {
                logError(this, "Reading data error. Please provide valid fallback configuration url.")
            }
        configurationJson = String(buffer, PrivacyManagerResources.charset)
        try {
            // The JSONObject result is discarded; the call only validates, so malformed text or a
            // top-level JSON array fails here before kotlinx decoding starts.
            JSONObject(configurationJson)
        } catch (json: JSONException) {
            logError(this, "Reading configuration json error. Please provide valid fallback configuration url.")
            throw IllegalArgumentException("Reading configuration json error. Please provide valid fallback configuration url.")

        } catch (e: Exception) {
            logError(this, "Reading configuration unknown error occurred.")
            throw IllegalArgumentException("Reading configuration json error. Please provide valid fallback configuration url.")
        }

        // How unknown keys in the input are treated depends on how IgnoreUnknownKeys configures
        // this Json instance, which is built anew on each call.
        return Json(builderAction = IgnoreUnknownKeys).decodeFromString<Configuration>(configurationJson)
    }

    /**
     * Assigns references from the parsed object rather than deep copies, so nested objects such as
     * uiConfig and topics are now held by this instance. The parsed object is a local in
     * createConfiguration and is not kept afterwards.
     */
    private fun setConfiguration(configurationData: Configuration) {
        this.cmpId = configurationData.cmpId
        this.appId = configurationData.appId
        this.cmpVersion = configurationData.cmpVersion
        this.configurationVersion =  configurationData.configurationVersion
        this.logging = configurationData.logging
        this.suppressUserInterface = configurationData.suppressUserInterface
        this.displayNotice = configurationData.displayNotice
        this.defaultLocale = configurationData.defaultLocale
        this.publisherCountry = configurationData.publisherCountry
        this.purposeOneTreatment = configurationData.purposeOneTreatment
        this.useNonStandardStacks = configurationData.useNonStandardStacks
        this.redisplayAfter = configurationData.redisplayAfter
        this.consentDataConfig = configurationData.consentDataConfig
        this.geoTargeting = configurationData.geoTargeting
        this.supportedLocales = configurationData.supportedLocales
        this.topics = configurationData.topics
        this.localization = configurationData.localization
        this.uiConfig = configurationData.uiConfig
        this.useNonStandardStacks = configurationData.useNonStandardStacks
        this.libraryVersion = configurationData.libraryVersion
        this.disclosure = configurationData.disclosure
        this.noticeConfig = configurationData.noticeConfig
    }

    /**
     * Compares every property by value through EqualsBuilder, which calls equals on each pair.
     * Nested types such as Topics or UiConfigTypes therefore need value equality for two
     * separately loaded configurations to compare equal. supportedLocales is a Set, so the element
     * order in the JSON does not affect the result.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Configuration) return false
        return EqualsBuilder()
            .append(appId,other.appId)
            .append(cmpId,other.cmpId)
            .append(cmpVersion,other.cmpVersion)
            .append(configurationVersion,other.configurationVersion)
            .append(logging,other.logging)
            .append(suppressUserInterface,other.suppressUserInterface)
            .append(displayNotice,other.displayNotice)
            .append(defaultLocale,other.defaultLocale)
            .append(publisherCountry,other.publisherCountry)
            .append(purposeOneTreatment,other.purposeOneTreatment)
            .append(useNonStandardStacks,other.useNonStandardStacks)
            .append(redisplayAfter,other.redisplayAfter)
            .append(consentDataConfig,other.consentDataConfig)
            .append(geoTargeting,other.geoTargeting)
            .append(supportedLocales,other.supportedLocales)
            .append(topics,other.topics)
            .append(localization,other.localization)
            .append(uiConfig,other.uiConfig)
            .append(libraryVersion,other.libraryVersion)
            .append(disclosure,other.disclosure)
            .append(uiConfig,other.uiConfig)
            .append(noticeConfig,other.noticeConfig)
            .isEquals
    }

    /**
     * Hashes the properties that equals compares, so equal configurations give equal hash codes.
     * All properties are var, so changing one after the object is stored in a HashSet or used as a
     * map key changes its hash.
     */
    override fun hashCode(): Int {
        return HashCodeBuilder()
            .append(cmpId)
            .append(appId)
            .append(cmpVersion)
            .append(configurationVersion)
            .append(logging)
            .append(suppressUserInterface)
            .append(displayNotice)
            .append(defaultLocale)
            .append(publisherCountry)
            .append(purposeOneTreatment)
            .append(useNonStandardStacks)
            .append(redisplayAfter)
            .append(consentDataConfig)
            .append(geoTargeting)
            .append(supportedLocales)
            .append(topics)
            .append(localization)
            .append(uiConfig)
            .append(libraryVersion)
            .append(disclosure)
            .append(noticeConfig)
            .toHashCode()
    }

    /**
     * Labels each value for logging; the labels are literal strings and are not checked against
     * the property names.
     */
    override fun toString(): String {
        return ToStringBuilder(this)
            .append("cmpID", cmpId)
            .append("appId", appId)
            .append("cmpVersion", cmpVersion)
            .append("configurationVersion", configurationVersion)
            .append("logging", logging)
            .append("suppressUserInterface", suppressUserInterface)
            .append("displayNotice", displayNotice)
            .append("defaultLocale", defaultLocale)
            .append("publisherCountry", publisherCountry)
            .append("purposeOneTreatment", purposeOneTreatment)
            .append("useNonStandardStacks", useNonStandardStacks)
            .append("redisplayAfter", redisplayAfter)
            .append("consentDataConfig", consentDataConfig)
            .append("geoTargeting", geoTargeting)
            .append("supportedLocales", supportedLocales)
            .append("topics", topics)
            .append("localization", localization)
            .append("uiConfig", uiConfig)
            .append("librayVersion", libraryVersion)
            .append("disclosure", disclosure)
            .append("noticeConfig", noticeConfig)
            .toString()
    }

    companion object {

        /**
         * Fills each null property listed here from a freshly decoded copy of
         * defaultConfigurationJson and keeps any value already present. For example, a loaded
         * config with cmpId 7 and no defaultLocale keeps cmpId 7 and gains defaultLocale en.
         * Nested objects are taken whole from one side, never merged: a loaded uiConfig, however
         * sparse, is kept and gets no default fields. Decoding anew on each call means two
         * configurations never share default nested objects.
         */
        fun setDefaultValues(configuration: Configuration) {
            // The default text contains minConfigVersion, which matches no property of this class,
            // so this decode relies on the Json built with IgnoreUnknownKeys accepting keys that
            // have no property.
            val defaultConfiguration = Json(builderAction = IgnoreUnknownKeys)
                .decodeFromString<Configuration>(defaultConfigurationJson)
            configuration.cmpId = configuration.cmpId ?: defaultConfiguration.cmpId
            configuration.appId = configuration.appId ?: defaultConfiguration.appId
            configuration.cmpVersion = configuration.cmpVersion ?: defaultConfiguration.cmpVersion
            configuration.configurationVersion = configuration.configurationVersion ?: defaultConfiguration.configurationVersion
            configuration.logging = configuration.logging ?: defaultConfiguration.logging
            configuration.suppressUserInterface = configuration.suppressUserInterface ?: defaultConfiguration.suppressUserInterface
            configuration.displayNotice = configuration.displayNotice ?: defaultConfiguration.displayNotice
            configuration.defaultLocale = configuration.defaultLocale ?: defaultConfiguration.defaultLocale
            configuration.publisherCountry = configuration.publisherCountry ?: defaultConfiguration.publisherCountry
            configuration.purposeOneTreatment = configuration.purposeOneTreatment ?: defaultConfiguration.purposeOneTreatment
            configuration.useNonStandardStacks = configuration.useNonStandardStacks ?: defaultConfiguration.useNonStandardStacks
            configuration.redisplayAfter = configuration.redisplayAfter ?: defaultConfiguration.redisplayAfter
            configuration.consentDataConfig = configuration.consentDataConfig ?: defaultConfiguration.consentDataConfig
            configuration.geoTargeting = configuration.geoTargeting ?: defaultConfiguration.geoTargeting
            configuration.supportedLocales = configuration.supportedLocales ?: defaultConfiguration.supportedLocales
            configuration.topics = configuration.topics ?: defaultConfiguration.topics
            configuration.localization = configuration.localization ?: defaultConfiguration.localization
            configuration.uiConfig = configuration.uiConfig ?: defaultConfiguration.uiConfig
            configuration.disclosure = configuration.disclosure ?: defaultConfiguration.disclosure
            configuration.noticeConfig = configuration.noticeConfig ?: defaultConfiguration.noticeConfig
        }

        /**
         * Returns false for null. Otherwise it only defers to consentDataConfig.isValid when that
         * section is present; a configuration with no consentDataConfig passes, and no other
         * property is checked.
         */
        fun isValid(configuration: Configuration?): Boolean {
            if (configuration == null) return false
            val consentDataConfig = configuration.consentDataConfig
            if (consentDataConfig != null) {
                if (!consentDataConfig.isValid()) {
                    return false
                }
            }
            return true
        }

        // Built-in configuration whose values fill in whatever a loaded configuration leaves unset
        const val defaultConfigurationJson = """{
  "cmpId": 3,
  "appId": "",
  "cmpVersion": 0,
  "configVersion": 0,
  "minConfigVersion": 1,
  "logging": false,
  "suppressUI": false,
  "publisherCountry": "",
  "purposeOneTreatment": false,
  "useNonStandardStacks": false,
  "displayNotice": true,
  "redisplayAfter": {
    "accept": 31536000,
    "reject": 31536000,
    "vendorChange": 2592000,
    "configChange": 2592000
  },
  "consentDataConfig": {
    "vendors": [],
    "lockedPurposesPerVendor": [],
    "handleLegIntOnAcceptAndDenyAll": false,
    "purposeOneTreatment": false,
    "publisherCC": "",
    "publisher": {
      "enabled": false,
      "purposes": [],
      "legIntPurposes": [],
      "lockedPurposes": [],
      "specialPurposes": [],
      "features": [],
      "name": "Publisher / Brand",
      "policyUrl": "https://publisher.com/policy"
    }
  },
  "geoTargeting": {
    "allCountries": false,
    "countries": [
      "AT",
      "BE",
      "BG",
      "HR",
      "CY",
      "CZ",
      "DK",
      "EE",
      "FI",
      "FR",
      "DE",
      "GR",
      "HU",
      "IE",
      "IT",
      "LT",
      "LV",
      "LU",
      "MT",
      "NL",
      "PL",
      "PT",
      "RO",
      "SK",
      "SI",
      "ES",
      "SE",
      "GB"
    ],
    "includeSelection": true
  },
  "supportedLocales": [
    "en"
  ],
  "defaultLocale": "en",
  "topics": {},
  "localization": {},
  "uiConfig": {
    "globalUiConfig": {
      "acceptBtnVisibility": true,
      "acceptAllDialogEnabled": true,
      "saveAndExitDialogEnabled": true,
      "saveAndExitEnabled": true,
      "denyBtnVisibility": true,
      "denyAllDialogEnabled": true,
      "denyAllAction": 0,
      "denyRestrictions": 0,
      "headerShowCloseBtn": false,
      "headerShowLogo": true,
      "closeDialogEnabled": true,
      "titleAlignment": "center",
      "rejectAllFirstLayerVisibility": true,
      "rejectAllSecondLayerVisibility": true,
      "backToNoticeVisibility": false,
      "androidCustomFont": {
        "useCustomFont": false,
        "regularFontName": "",
        "semiBoldFontName": "",
        "boldFontName": ""
      },
      "iOSCustomFont": {
        "useCustomFont": false,
        "regularFontName": "",
        "semiBoldFontName": "",
        "boldFontName": ""
      }
    },
    "darkMode": {
      "backgroundColor": "#000000",
      "headerColor": "#4a4949",
      "tabTitleFontColor": "#73c06b",
      "paragraphFontColor": "#ffffff",
      "accentFontColor": "#ff8b00",
      "navigationLinkFontColor": "#ff8b00",
      "acceptBtn": {
        "bgColor": "#f68d2e",
        "strokeColor": "#f68d2e",
        "textColor": "#ffffff",
        "borderShape": "rounded",
        "showShadow": false
      },
      "saveAndExitBtn": {
        "bgColor": "#00FFFFFF",
        "strokeColor": "#f68d2e",
        "textColor": "#f68d2e",
        "borderShape": "rounded",
        "showShadow": false
      },
      "denyBtn": {
        "bgColor": "#00FFFFFF",
        "strokeColor": "#C1C1C1",
        "textColor": "#C1C1C1",
        "borderShape": "rounded",
        "showShadow": false
      },
      "manageSettingsBtn": {
        "bgColor": "#00FFFFFF",
        "strokeColor": "#f68d2e",
        "textColor": "#f68d2e",
        "borderShape": "rounded",
        "showShadow": false
      },
      "headerLogoUrl": "https://assets.cdn.example/fingerprint-logo-white.png"
    },
    "normalMode": {
      "backgroundColor": "#ffffff",
      "headerColor": "#4a4949",
      "tabTitleFontColor": "#73c06b",
      "paragraphFontColor": "#48484A",
      "accentFontColor": "#48484A",
      "navigationLinkFontColor": "#48484A",
      "acceptBtn": {
        "bgColor": "#48484A",
        "strokeColor": "#48484A",
        "textColor": "#ffffff",
        "borderShape": "rounded",
        "showShadow": false
      },
      "saveAndExitBtn": {
        "bgColor": "#00FFFFFF",
        "strokeColor": "#48484A",
        "textColor": "#48484A",
        "borderShape": "rounded",
        "showShadow": false
      },
      "denyBtn": {
        "bgColor": "#00FFFFFF",
        "strokeColor": "#48484A",
        "textColor": "#48484A",
        "borderShape": "rounded",
        "showShadow": false
      },
      "manageSettingsBtn": {
        "bgColor": "#00FFFFFF",
        "strokeColor": "#48484A",
        "textColor": "#48484A",
        "borderShape": "rounded",
        "showShadow": false
      },
      "headerLogoUrl": "https://assets.cdn.example/fingerprint-logo-white.png"
    }
  },
  "noticeConfig": {
    "resurfacingElaboration": "noToggle"
  },
  "disclosure": {
    "hide": false,
    "hideCustomPurposes": false,
    "stacks": [
      1,
      42
    ]
  }
}"""
    }
}
