/*
 * Coordinates a consent-management SDK as one process-wide object that holds every service, flag
 * and callback. A host calls configure first to store the settings, then initialize to build the
 * services, start background work and launch the startup coroutine, which eventually calls
 * handleReady. Configuration, vendor list and geolocation fetches write their results into the
 * shared ConsentStorage, which the read methods query later. Consent, revoke, UI and data queries
 * are refused or answered with an error until sdkReady is true. Every state change goes through
 * handleEvent, which notifies listeners on the main thread and updates the status strings that the
 * getters report.
 */
package com.selmemex.mobilesdk

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.PreferenceManager
import com.selmemex.mobilesdk.consent.AcStringGenerator
import com.selmemex.mobilesdk.consent.AcStringManager
import com.selmemex.mobilesdk.consentbuilder.ConsentStringEncoder
import com.selmemex.mobilesdk.consentbuilder.ConsentStringParser
import com.selmemex.mobilesdk.core.TranslationRepository
import com.selmemex.mobilesdk.database.PrivacyRepository
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.events.LRPrivacyManagerCallback
import com.selmemex.mobilesdk.geo.GeolocationClient
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.lrcallbacks.LRConfigurationCallback
import com.selmemex.mobilesdk.lrcallbacks.LRGlobalVendorListCallback
import com.selmemex.mobilesdk.log.ConsentRatesCalculator
import com.selmemex.mobilesdk.log.DauLogUploader
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.ConsentRatesEvent
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.Geolocation
import com.selmemex.mobilesdk.model.VendorConsent
import com.selmemex.mobilesdk.model.VendorData
import com.selmemex.mobilesdk.model.configuration.PublisherConfiguration
import com.selmemex.mobilesdk.network.ApiClient
import com.selmemex.mobilesdk.storage.ConfigurationCallback
import com.selmemex.mobilesdk.storage.ConsentStorage
import com.selmemex.mobilesdk.storage.VendorListLoader
import com.selmemex.mobilesdk.time.Clock
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import com.selmemex.mobilesdk.util.AndroidLogHandler
import com.selmemex.mobilesdk.util.ConsentDataCombiner
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logError
import com.selmemex.mobilesdk.util.logInfo
import com.selmemex.mobilesdk.util.logWarning
import com.selmemex.mobilesdk.vendors.VendorListNetworkProvider
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Singleton that runs the SDK.
 */

internal object SdkController {

    // --- Flags ---
    var sdkReady = false
        /**
         * Only handleReady sets this to true, and nothing shown sets it back, so the consent,
         * revoke, UI and query guards stay open once the SDK has been ready.
         */
        private set
    var uiPresented = false

    // --- Configuration and callbacks ---
    private var config: LRPrivacyManagerConfig? = null
    /**
     * Stored by initialize and invoked with success by handleReady once startup finishes.
     */
    internal var initCallback: LRCompletionHandlerCallback? = null
        private set
    private var consentStringUpdateCallback: LRConsentStringUpdateCallback? = null
    /**
     * handleReady sends TC_LOADED and LOADED only when this is non-null, so a callback set after
     * startup misses those two events.
     */
    internal var privacyManagerCallback: LRPrivacyManagerCallback? = null
        private set

    // --- Internal services ---
    var appContext: Context? = null
        private set
    internal var translationRepository: TranslationRepository? = null
        private set
    internal var vendorListManager: VendorListManager? = null
        private set
    internal var configurationManager: RetailConfigFetcher? = null
        private set
    internal var consentDatabase: PrivacyRepository? = null
        private set
    internal var preferences: ConsentStorage? = null
        private set
    private var vendorListLoader: VendorListLoader? = null
    internal var primaryConsentHandler: ConsentStringManager? = null
        private set
    internal var secondaryConsentHandler: ConsentStringManager? = null
        private set
    internal var consentRecordManager: AcStringManager? = null
        private set

    // --- State ---
    private var gdprApplies: Boolean? = null
    private var languageCode: String? = null
    var updateJob: Job? = null
    private var cmpVisibility: String? = null
    private var lastCmpEvent: String? = null
    /**
     * Starts as the STUB view state; handleEvent and handleError overwrite it, and getSdkStatus
     * returns it as a name string.
     */
    private var sdkStatus: String = ViewState.STUB.name

    // --- Observer ---
    private val backgroundObserver = LRBackgroundObserver()


    // --- Public API ---

    internal fun configure(lrConfiguration: LRPrivacyManagerConfig) {
        // The log handler is installed here, before initialize, so that startup logging already
        // goes through it.
        AndroidLogHandler.installRootHandler()
        // initDependencies dereferences this with !!, so configure must run before initialize.
        config = lrConfiguration
        handleEvent(LREvent.STUB)
        logInfo("Sample SDK configured successfully.")
    }

    internal fun refreshAuditId() {
        // Always replaces any stored audit id, unlike runStartupSequence, which creates one only
        // when none is stored.
        generateAuditId()
    }

    internal fun initialize(
        context: Context,
        lrCompletionHandlerCallback: LRCompletionHandlerCallback
    ) {
        logInfo("Sample SDK is initializing...")
        handleEvent(LREvent.LOADING)
        // The application context is kept instead of the passed one so a long-lived singleton
        // holds no Activity; initDependencies and presentUi need it to be set.
        appContext = context.applicationContext
        initCallback = lrCompletionHandlerCallback
        // Services must exist before the startup sequence, because the coroutines it launches read
        // them through the fields.
        initDependencies()
        runStartupSequence()
        registerBackgroundObserver()
    }

    /**
     * Returns the requested language only if the configuration supports it in full or by its first
     * two letters. For example, "de-AT" with supported locales ["de"] returns "de-AT", while "x"
     * or a blank code returns the configured default. "en" is used when there is no configuration.
     */
    internal fun resolveLocale(): String {
        val publisherConfiguration = configurationManager?.configuration
        val lang = languageCode

        if (lang.isNullOrBlank() || lang.length < 2) {
            return publisherConfiguration?.defaultLocale ?: "en"
        }

        // Check if supportedLocales list already contains the specified language
        val supportedLocales = publisherConfiguration?.supportedLocales
        // A null supported-locales list counts as unsupported, so the code falls back to the
        // default.
        if (supportedLocales != null && (supportedLocales.contains(lang) || supportedLocales.contains(
                lang.substring(0, 2)
            ))
        ) {
            return languageCode ?: "en"
        }
        logWarning("Provided language($languageCode) not supported, falling back to default language.")
        return publisherConfiguration?.defaultLocale ?: "en"
    }

    /**
     * Each service is built only if its field is null, so calling initialize again reuses the
     * existing objects. The order matters because later constructors take the storage, database,
     * loader and managers built above them.
     */
    private fun initDependencies() {
        if (preferences == null) {
            val sp = PreferenceManager.getDefaultSharedPreferences(appContext)
            preferences = ConsentStorage(sp)
        }
        if (consentDatabase == null) consentDatabase = PrivacyRepository(appContext!!)
        if (vendorListLoader == null) vendorListLoader = VendorListLoader(appContext!!)
        if (translationRepository == null) {
            val apiClient = ApiClient("https://vendors.cmp.example/")
            translationRepository = TranslationRepository(apiClient, vendorListLoader)
        }
        if (vendorListManager == null) {
            val apiClient = ApiClient("https://vendors.cmp.example/")
            val networkProvider = VendorListNetworkProvider(apiClient)
            vendorListManager =
                VendorListManager(networkProvider, consentDatabase, vendorListLoader)
        }
        if (configurationManager == null) {
            // The appId from configure is placed in the endpoint path, so config must already be
            // set here.
            val apiClient = ApiClient("https://gdpr-wrapper.cmp.example/gdpr/" + config!!.appId + "/")
            val cacheHandler = ConfigurationCallback(appContext!!)
            configurationManager =
                RetailConfigFetcher(
                    apiClient,
                    preferences,
                    cacheHandler,
                    config!!
                )
        }
        // The primary and secondary handlers get the same dependencies and differ only in the
        // boolean flag. getConsentData and getVendorConsents read their strings as the first and
        // second string.
        if (primaryConsentHandler == null) {
            primaryConsentHandler = ConsentStringManager(
                false,
                consentStringUpdateCallback,
                consentDatabase,
                vendorListManager,
                preferences,
                configurationManager,
                ConsentStringEncoder(),
                ConsentStringParser()
            )
        }
        if (secondaryConsentHandler == null) {
            secondaryConsentHandler = ConsentStringManager(
                true,
                consentStringUpdateCallback,
                consentDatabase,
                vendorListManager,
                preferences,
                configurationManager,
                ConsentStringEncoder(),
                ConsentStringParser()
            )
        }
        if (consentRecordManager == null) {
            consentRecordManager = AcStringManager(
                vendorListManager,
                preferences,
                configurationManager,
                AcStringGenerator()
            )
        }
    }

    private fun runStartupSequence() {
        // The time-sync task runs on the Default dispatcher and is not awaited, so it runs
        // alongside the startup coroutine below.
        launchBackgroundUpdate()
        val auditId = preferences?.getSelmeMexAuditId()
        // An audit id is created only on first run or after storage lost it, so an existing id
        // survives restarts.
        if (auditId.isNullOrEmpty()) generateAuditId()
        CoroutineScope(Dispatchers.Main).launch(block = InitializeSdkCoroutine())
    }

    /**
     * Returns true when no fetch time is stored. Otherwise it compares the stored millisecond
     * timestamp with now. For example, stored 1000 and now 604801001 give an elapsed 604800001,
     * which is past the limit, so the data counts as expired. A stored value that is not a number
     * makes toLong throw.
     */
    private fun isDataExpired(): Boolean {
        val appIdTime = preferences!!.getAppIdTime()
        if (appIdTime.isNullOrEmpty()) return true
        val elapsed = Clock.now().time - appIdTime.toLong()
        return elapsed > 604800000 // One week
    }

    private fun generateAuditId() {
        ConsentIdFactory().createConsentId(preferences)
        handleEvent(LREvent.AUDIT_ID_CHANGED)
        logDebug("Audit id generated.")
    }

    private fun launchBackgroundUpdate() {
        CoroutineScope(Dispatchers.Default).launch { ntpSyncTask() }
    }

    private fun registerBackgroundObserver() {
        // Removing the observer first keeps a single registration when initialize runs more than
        // once.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(backgroundObserver)
        ProcessLifecycleOwner.get().lifecycle.addObserver(backgroundObserver)
    }

    internal fun refreshDataSilently() {
        logDebug("Updating data silently...")

        CoroutineScope(Dispatchers.Main).launch(block = SilentUpdateCoroutine())
    }

    /**
     * uiPresented blocks a second launch. The activity is started from the application context,
     * which Android allows only with FLAG_ACTIVITY_NEW_TASK. Every path reports its outcome to the
     * callback before returning.
     */
    internal fun presentUi(callback: LRCompletionHandlerCallback) {
        if (!sdkReady) {
            callback(false, Error("Not able to present UI, until SDK is ready."))
            return
        }
        if (!uiPresented) {
            uiPresented = true
            val intent = Intent(appContext, ParentHomeScreen::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            appContext!!.startActivity(intent)
            handleEvent(LREvent.CMP_UI_SHOWN)
            callback(true, null)
        } else {
            logInfo("UI already presented.")
            handleEvent(LREvent.USERINTERFACE_ALREADY_PRESENTED)
            callback(false, Error("UI already presented."))
        }
    }

    suspend fun fetchGlobalVendorList(): Boolean? {
        logDebug("Fetching global vendor list...")

        // The updated flag is cleared before the refresh starts. The method returns null when no
        // vendor list manager exists.
        preferences?.setGvlUpdated(false)
        return vendorListManager?.refreshVendorList()
    }

    // A failed fetch is tolerated as long as the stored configuration is not older than a week.
    suspend fun loadConfiguration() {
        preferences?.setConfigurationUpdated(false)
        if (config?.appId.isNullOrEmpty()) {
            handleError(Error("No appId provided!"))
            throw IllegalArgumentException("No appId provided!")
        }
        logDebug("Fetching configuration...")
        val fetched = configurationManager?.fetchConfigurations() ?: false
        // If the fetch fails but the last recorded fetch is under a week old, execution continues
        // with the stored configuration.
        if (!fetched && isDataExpired()) {
            handleError(Error("Failed to validate. Provide valid appId!"))
            throw IllegalArgumentException("Failed to validate. Provide valid appId!")
        }
        // Debug logging is turned on only when the configuration explicitly sets logging to true.
        AndroidLogHandler.setDebugLevel(configurationManager?.configuration?.logging == true)
        logDebug("Fetching configuration successfully finished")
        // This line is also reached when a fetch failed but the stored data was still fresh, so
        // the stored time is moved forward in that case too.
        preferences?.setAppIdTime(Clock.now().time.toString())
    }

    /**
     * If allCountries is null, nothing is stored and the method returns; true stores "applies"
     * without any network call. For false, the country is looked up, and a failed lookup also
     * stores "applies".
     */
    suspend fun determineGdprApplies() {
        gdprApplies = configurationManager?.configuration?.geoTargeting?.allCountries
        logDebug("GDPR applies from configuration(allCountries): $gdprApplies")
        val allCountries = gdprApplies ?: return
        if (allCountries == true) {
            handleGdprApplies(true)
            return
        }
        val geolocationClient = GeolocationClient(ApiClient("https://geo.cmp.example"))
        val geolocation = geolocationClient.fetchGeolocation()
        if (geolocation != null) {
            logDebug("Your country and region is: $geolocation")
            applyGeoTargeting(geolocation)
        } else {
            handleGdprApplies(true)
        }
    }

    /**
     * When includeSelection is true, the list names the countries where GDPR applies; when false,
     * it names the countries that are exempt. For example, list ["FR"], includeSelection false and
     * country "US" give "applies". A null list or flag leaves the stored value unchanged.
     */
    private fun applyGeoTargeting(geolocation: Geolocation) {
        val countries = configurationManager?.configuration?.geoTargeting?.countries ?: return
        val includeSelection =
            configurationManager?.configuration?.geoTargeting?.includeSelection ?: return
        if (includeSelection) {
            if (countries.contains(geolocation.country)) {
                handleGdprApplies(true)
            } else {
                handleGdprApplies(false)
            }
        } else if (!countries.contains(geolocation.country)) {
            handleGdprApplies(true)
        } else {
            handleGdprApplies(false)
        }
    }

    internal fun giveConsent(
        callback: LRCompletionHandlerCallback,
        data: ConsentData?
    ) {
        if (!sdkReady) {
            callback(false, Error("Not able to give consent, until SDK is ready."))
            return
        }
        // The actual consent work runs in a coroutine on the main thread, and that coroutine
        // receives the callback; this method only does the readiness check.
        CoroutineScope(Dispatchers.Main).launch(block = ConsentGrantTask(data, callback))
    }

    internal fun giveConsentWithOrigin(
        callback: LRCompletionHandlerCallback,
        data: ConsentData?,
        eventOrigin: EventOrigin
    ) {
        if (!sdkReady) {
            callback(false, Error("Not able to give consent, until SDK is ready."))
            return
        }
        CoroutineScope(Dispatchers.Main).launch(block = ConsentGrantWithOriginTask(data, eventOrigin, callback))
    }

    internal fun revokeAll(callback: LRCompletionHandlerCallback) {
        if (!sdkReady) {
            callback(false, Error("Not able to revoke all, until SDK is ready."))
            return
        }
        CoroutineScope(Dispatchers.Main).launch(block = RevokeConsentCoroutine(callback))
    }

    internal fun revokeAllWithOrigin(
        callback: LRCompletionHandlerCallback,
        eventOrigin: EventOrigin
    ) {
        if (!sdkReady) {
            callback(false, Error("Not able to revoke all, until SDK is ready."))
            return
        }
        CoroutineScope(Dispatchers.Main).launch(block = RevokeConsentWithOriginCoroutine(eventOrigin, callback))
    }

    internal fun giveConsentForOrigin(
        callback: LRCompletionHandlerCallback,
        eventOrigin: EventOrigin
    ) {
        // Passes null consent data, so only the origin is supplied to the consent task.
        giveConsentWithOrigin(callback, null, eventOrigin)
    }

     fun getConsentId(): String?  {
        return preferences?.getAddtlConsent()
    }

     fun getAuditId(): String?  {
        return preferences?.getSelmeMexAuditId()
    }

      fun getConsentData(): ConsentData?  {
        val tcString = primaryConsentHandler?.getTcString()
        val tcStringL = secondaryConsentHandler?.getTcString()
        val publisherConfiguration = configurationManager?.configuration
        return ConsentDataCombiner.buildConsentData(tcString, tcStringL, publisherConfiguration)
    }

     fun getConsentRatesEvent(): ConsentRatesEvent  {
        val vendorList = vendorListManager?.offlineVendorList
        // Missing strings are passed on as empty strings, so the calculator always gets non-null
        // strings.
        val tcString = preferences?.getTcString() ?: ""
        val secondaryTcString = preferences?.getSelmeMexTcString() ?: ""
        val gdprApplies = preferences?.getGdprApplies()
        return ConsentRatesCalculator.calculateConsentRates(
            tcString,
            secondaryTcString,
            vendorList,
            configurationManager,
            gdprApplies,
            true
        )
    }

    /**
     * A new uploader is built on every call with the current offline vendor list, so it sends
     * whatever data storage holds right now.
     */
    suspend fun sendDauEvent() {
        val vendorList = vendorListManager?.offlineVendorList
        val dauLogUploader = DauLogUploader(
            preferences,
            configurationManager,
            consentDatabase,
            vendorList
        )
        val apiClient = ApiClient("https://dau.cmp.example/kinesis/streams/")
        dauLogUploader.uploadDauLog(apiClient, this.preferences)
    }


    // --- Core SDK logic ---

    internal fun handleReady() {

        // The flag is set before the events and UI below, because presentUi refuses to run while
        // sdkReady is false.
        sdkReady = true
        val configuration = configurationManager?.configuration
        // The !! requires initDependencies to have run, which initialize does before any path that
        // leads here.
        val shouldResurfaceUi = ConsentRedisplayPolicy.shouldDisplay(configuration, preferences!!)
        logDebug("UI should be resurfaced value: $shouldResurfaceUi")

        if (privacyManagerCallback != null) {
            val tcString = preferences?.getTcString()
            // TC_LOADED is sent only when a stored string exists and the UI will not come back;
            // LOADED is sent whenever a callback exists.
            if (tcString != null && !shouldResurfaceUi) handleEvent(LREvent.TC_LOADED)
            handleEvent(LREvent.LOADED)
        }
        if (shouldResurfaceUi) {
            val suppressUi = configurationManager?.configuration?.suppressUserInterface
            if (suppressUi == true) {
                handleEvent(LREvent.SHOULD_PRESENT_CONSENT_WALL)
            } else {
                val displayNotice = configurationManager?.configuration?.displayNotice
                // A null displayNotice counts as "display", so only an explicit false turns the UI
                // launch into a consent-wall event.
                if (displayNotice != false) {
                    presentUi(UiPresentedCallback())
                } else {
                    handleEvent(LREvent.SHOULD_PRESENT_CONSENT_WALL)
                }
            }
        } else {
            handleEvent(LREvent.DISABLED)
        }
        // Startup always reports success here. Failures during configuration loading go through
        // handleError instead.
        initCallback?.invoke(true, null)
    }

    private fun handleGdprApplies(gdprApplies: Boolean) {
        logDebug("GDPR applies is $gdprApplies")

        if (gdprApplies) {
            // The flag is stored as 1 or 0 instead of a boolean; getConsentRatesEvent reads it
            // back through getGdprApplies.
            preferences?.setGdprApplies(1)
        } else {
            preferences?.setGdprApplies(0)
        }
    }

    private fun handleError(error: Error) {
        // Listeners are notified asynchronously on the main thread, while the status changes to
        // ERROR at once.
        CoroutineScope(Dispatchers.Main).launch(block = ErrorNotifier(error))
        sdkStatus = ViewState.ERROR.name
    }

    internal fun getGlobalVendorList(callback: LRGlobalVendorListCallback) {
        if (!sdkReady) {
            // Both handleError and the callback receive an error, so the status becomes ERROR as
            // well as the caller being told.
            handleError(Error("Error while fetching global vendor list. SDK not ready yet."))
            callback(null, Error("Error while fetching global vendor list. SDK not ready yet."))
            return
        }

        val offlineVendorList = vendorListManager?.offlineVendorList
        callback(offlineVendorList, null)
    }

    internal fun getConfiguration(callback: LRConfigurationCallback) {
        if (!sdkReady) {
            handleError(Error("Configuration can not be fetched until SDK is ready."))
            callback(null, Error("Configuration can not be fetched until SDK is ready."))
            return
        }

        // The configuration can be null even when the SDK is ready, and the callback then gets
        // null with no error.
        callback(configurationManager?.configuration, null)
    }

    internal fun setLanguage(code: String) {
        // No check is made here; resolveLocale validates the code each time the language is read.
        languageCode = code
    }

    internal fun getLanguage(): String  {
        return resolveLocale()
    }

    internal fun persistSharedPreference() {
        preferences?.loadPendingValues()
    }

    internal fun restoreSharedPreference() {
        preferences?.flushPendingValues()
    }

     fun getConsentString(): String?  {
        return preferences?.getTcString()
    }

     fun getAdditionalConsent(): String?  {
        return preferences?.getSelmeMexTcString()
    }

    internal fun setConsentStringUpdateCallback(consentUpdateCallback: LRConsentStringUpdateCallback) {
        consentStringUpdateCallback = consentUpdateCallback
        primaryConsentHandler?.setCallback(consentUpdateCallback)
        // consentStringUpdateCallback was assigned the same value just above, so both handlers get
        // the same callback.
        secondaryConsentHandler?.setCallback(consentStringUpdateCallback)
    }

    internal fun clearConsentCallbacks() {
        consentStringUpdateCallback = null
        primaryConsentHandler?.setCallback(null)
        secondaryConsentHandler?.setCallback(consentStringUpdateCallback)
    }

    internal fun setPrivacyManagerCallback(callback: LRPrivacyManagerCallback) {
        privacyManagerCallback = callback
    }

    internal fun clearPrivacyCallback() {
        privacyManagerCallback = null
    }

    /**
     * Any exception while combining the two strings, configuration and vendor list is logged, and
     * the method returns null instead of throwing.
     */
    internal fun getVendorConsents(vendors: List<VendorData>): List<VendorConsent>?  {
        var consents: List<VendorConsent>? = null
        try {
            val tcString = primaryConsentHandler?.getTcString()
            val tcStringL = secondaryConsentHandler?.getTcString()
            val configuration = configurationManager?.configuration
            val vendorList = vendorListManager?.offlineVendorList
            consents = ConsentDataCombiner.buildVendorConsents(
                vendors,
                tcString,
                tcStringL,
                configuration,
                vendorList
            )
        } catch (ex: Exception) {
            logError("Not able to retrieve consent data for vendors, error occurred " + ex.localizedMessage + ".")
        }
        return consents
    }


    internal fun handleEvent(event: LREvent) {
        // A notification is launched for every event, including ones that the when below ignores;
        // the state updates afterwards happen at once on the calling thread.
        CoroutineScope(Dispatchers.Main).launch(block = EventNotifier(event))
        when (event) {
            LREvent.STUB -> {
                sdkStatus = ViewState.STUB.name
            }

            LREvent.LOADING -> {
                sdkStatus = ViewState.LOADING.name
            }

            LREvent.LOADED -> {
                sdkStatus = ViewState.LOADED.name
            }

            LREvent.TC_LOADED -> {
                lastCmpEvent = CmpEventType.TC_LOADED.name
                CoroutineScope(Dispatchers.Main).launch(block = EventStatusNotifier())
            }

            LREvent.DISABLED -> {
                cmpVisibility = ViewState.DISABLED.name
            }

            LREvent.CMP_UI_SHOWN -> {
                cmpVisibility = ViewState.VISIBLE.name
                lastCmpEvent = CmpEventType.CMP_UI_SHOWN.name
                CoroutineScope(Dispatchers.Main).launch(block = EventStatusNotifier())
            }

            LREvent.USER_ACTION_COMPLETE -> {
                // Recording the consent here is what ConsentRedisplayPolicy.shouldDisplay later
                // reads. The !! fails if storage was never built.
                ConsentRedisplayPolicy.recordConsent(preferences!!)
                cmpVisibility = ViewState.HIDDEN.name
                lastCmpEvent = CmpEventType.USER_ACTION_COMPLETE.name
                CoroutineScope(Dispatchers.Main).launch(block = EventStatusNotifier())
            }

            else -> {}
        }
    }

    internal fun getPublisherConfiguration(): PublisherConfiguration?  {
        // Returns null if the configuration, its consent data config or the publisher entry is
        // missing.
        val consentDataConfig = configurationManager?.configuration?.consentDataConfig
        return consentDataConfig?.publisher
    }

    internal fun resetConsentState() {
        preferences?.initDefaults(ConsentStorage.DEFAULT_PUBLISHER_CC, ConsentStorage.DEFAULT_PUBLISHER_PURPOSE_ONE_TREATMENT)
    }

    /**
     * Compares the stored value with today's day of the year. For example, a stored 45 on day 45
     * gives false, and a stored 44 gives true. The value -1 marks "never tracked". Because only
     * the day number is compared, the same day number in a later year also counts as "already
     * tracked".
     */
    internal fun shouldRefreshToday(): Boolean {
        // No storage to read from yet — treat as first-run, allow.
        if (preferences == null) return true

        // Never tracked before, allow.
        if (preferences?.getDailyActiveUsers() == -1) return true

        // Already tracked today, skip.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        if (preferences?.getDailyActiveUsers() == today) return false


        return true
    }


    internal fun isPurposeOneTreatment(): Boolean {
        // A missing configuration or setting counts as false.
        val applyPurposeOne = configurationManager?.configuration?.purposeOneTreatment
        return applyPurposeOne ?: false
    }

     fun getSdkStatus(): String  {
        return sdkStatus
    }

     /**
      * Stays null until a TC_LOADED, CMP_UI_SHOWN or USER_ACTION_COMPLETE event is handled.
      */
     fun getLastCmpEvent(): String?  {
        return lastCmpEvent
    }

     /**
      * Stays null until a DISABLED, CMP_UI_SHOWN or USER_ACTION_COMPLETE event is handled.
      */
     fun getCmpVisibility(): String?  {
        return cmpVisibility
    }

}
