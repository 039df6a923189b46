/*
 * Base for Robolectric tests that drive the SDK's public entry points and capture what they
 * report. Each instance starts a server and registers listeners that append events, errors and
 * consent-string updates to lists; start configures and initializes the SDK, and the other helpers
 * turn callback APIs into return values. Helpers that wait use until, which runs pending
 * main-looper work while it polls; gvl and configuration read their callback without waiting.
 */
package com.selmemex.mobilesdk

import android.content.Intent
import androidx.preference.PreferenceManager
import com.selmemex.mobilesdk.consentbuilder.ConsentStringParser
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.events.LRPrivacyManagerCallback
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.lrcallbacks.LRConfigurationCallback
import com.selmemex.mobilesdk.lrcallbacks.LRGlobalVendorListCallback
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.TcDataCallback
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.tcfcommands.TCData
import com.selmemex.mobilesdk.tcstring.core.TcStringDecoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.StandInServer

/** Starts the SDK as the app's Home does and records what it reports; each job class runs in its own JVM. */
@RunWith(RobolectricTestRunner::class)
abstract class SdkJob {
    /**
     * Started as each test instance is created, before any SDK call.
     */
    val server: StandInServer = StandInServer.start()
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Appended to by the listeners below, in arrival order.
     */
    val events = mutableListOf<LREvent>()
    val errors = mutableListOf<Error>()
    val updates = mutableListOf<String>()
    val listener = object : LRPrivacyManagerCallback {
        override fun eventFired(event: LREvent) { events += event }
        override fun didReceiveError(error: Error) { errors += error }
    }
    /**
     * Records each callback as a prefixed string, such as "IAB:" plus the new string or "LR
     * failed", so one list keeps the order of both kinds.
     */
    val stringListener = object : LRConsentStringUpdateCallback {
        override fun vendorStringUpdated(IABString: String) { updates += "IAB:$IABString" }
        override fun vendorStringUpdateFailed() { updates += "IAB failed" }
        override fun customVendorStringUpdated(LRString: String) { updates += "LR:$LRString" }
        override fun customVendorStringUpdateFailed() { updates += "LR failed" }
    }

    /**
     * Polls for up to 8000 ms, idling the main looper and sleeping 50 ms each round so main-thread
     * callbacks can run; fails with "timed out" if the condition is still false.
     */
    fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!condition() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        assertTrue("timed out", condition())
    }

    /** configure + initialize with the app's fallback configuration (or [config]); returns the activity started. */
    fun start(config: ByteArray = app.assets.open("tcf_fallback_configuration.json").readBytes()): Intent? {
        // Callbacks are set before configure and initialize so events fired during startup are
        // recorded.
        LRPrivacyManager.setLRPrivacyManagerCallback(listener)
        LRPrivacyManager.setConsentStringUpdateCallback(stringListener)
        LRPrivacyManager.configure(LRPrivacyManagerConfig("YOUR_SELMEMEX_APP_ID", Configuration(config)))
        // Initialization must report success with no error; anything else fails the test.
        assertEquals(true to null, call { LRPrivacyManager.initialize(app, it) })
        // Null when initialization started no activity.
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Turns a completion callback into a success-and-error pair, waiting until the callback has
     * run.
     */
    fun call(action: (LRCompletionHandlerCallback) -> Unit): Pair<Boolean, Error?> {
        var result: Pair<Boolean, Error?>? = null
        action(object : LRCompletionHandlerCallback { override fun invoke(success: Boolean, error: Error?) { result = success to error } })
        until { result != null }
        return result!!
    }

    /**
     * Does not wait: returns null unless the callback delivered a list before getGlobalVendorList
     * returned.
     */
    fun gvl(): VendorList? {
        var list: VendorList? = null
        LRPrivacyManager.getGlobalVendorList(object : LRGlobalVendorListCallback { override fun invoke(globalVendorList: VendorList?, error: Error?) { list = globalVendorList } })
        return list
    }

    fun configuration(): Pair<Configuration?, Error?> {
        var result: Pair<Configuration?, Error?>? = null
        LRPrivacyManager.getConfiguration(object : LRConfigurationCallback { override fun invoke(configuration: Configuration?, error: Error?) { result = configuration to error } })
        // Throws NullPointerException if the callback has not run by the time getConfiguration
        // returns.
        return result!!
    }

    fun tcData(filter: Any?, command: String = "getTCData"): TCData? {
        var data: TCData? = null
        // Sends the command with version 2, then waits for a non-null TCData, so a callback that
        // passes null ends in a timeout.
        __tcfapi(command, 2, object : TcDataCallback { override fun invoke(tcData: TCData?, success: Boolean) { data = tcData } }, filter)
        until { data != null }
        return data
    }

    /**
     * The !! throws on a null string, and the cast fails if the core segment is of another type.
     */
    fun core(tcString: String?) = ConsentStringParser().parse(tcString!!).coreSegment as TcStringDecoder
}
