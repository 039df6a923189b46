/*
 * End-to-end Robolectric scenarios drive LRPrivacyManager through the SdkJob base class. Each test
 * first calls start() to initialize the SDK and, where shown, present the consent screen. It then
 * acts through the public API and checks the results in the recorded events, the consent-string
 * updates, the SharedPreferences keys and the requests the server received per host. The call
 * helper turns a callback API into a returned pair, and success is compared as true to null. until
 * waits for asynchronous work such as uploads and event delivery. core reads a TC string into its
 * purpose, vendor and feature sets.
 */
package com.selmemex.mobilesdk

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.selmemex.mobilesdk.database.PrivacyRepository
import com.selmemex.mobilesdk.events.LREvent.AUDIT_ID_CHANGED
import com.selmemex.mobilesdk.events.LREvent.CMP_UI_SHOWN
import com.selmemex.mobilesdk.events.LREvent.LOADED
import com.selmemex.mobilesdk.events.LREvent.LOADING
import com.selmemex.mobilesdk.events.LREvent.STUB
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.PingReturnCallback
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.RemoveListenerCallback
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.TcDataCallback
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.ConsentRatesEvent
import com.selmemex.mobilesdk.model.LogData
import com.selmemex.mobilesdk.model.VendorConsent
import com.selmemex.mobilesdk.model.VendorData
import com.selmemex.mobilesdk.model.tcfcommands.PingReturn
import com.selmemex.mobilesdk.model.tcfcommands.TCData
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

class S1ConfigureInitializeTest : SdkJob() {
    @Test
    fun reachesReadyOfflineWithTheFetchedVendorListAndPresentsTheConsentScreen() {
        // Moves the server clock three hours ahead, so the SDK's clock must adopt server time
        // rather than the device time.
        server.clock = java.time.Clock.offset(java.time.Clock.systemUTC(), java.time.Duration.ofHours(3))
        val screen = start()
        // Passes once the SDK's time sits within 3 seconds of device time plus 3 × 3,600,000 ms,
        // the offset set above.
        until { Math.abs(com.selmemex.mobilesdk.time.Clock.now().time - System.currentTimeMillis() - 3 * 3600_000) < 3000 }
        assertTrue(ShadowLog.getLogs().none { it.msg.contains("NTP error") })

        // The exact order matters: a new audit id is announced before LOADED, and the UI comes
        // last.
        assertEquals(listOf(STUB, LOADING, AUDIT_ID_CHANGED, LOADED, CMP_UI_SHOWN), events)
        assertEquals(ParentHomeScreen::class.java.name, screen!!.component!!.className)
        assertEquals("GB", configuration().first!!.publisherCountry)
        // Only one request reaches the vendor host, and it is for the vendor list.
        assertEquals(listOf("/vendor-list.json"), server.received("vendors.cmp.example").map { it.uri() })
        assertEquals(300, gvl()!!.vendorListVersion)
        // The fetched list must also be persisted in the repository, not only held in memory.
        val stored = runBlocking { PrivacyRepository(app).getVendorList() }!!
        assertEquals(300, stored.vendorListVersion)
        assertEquals(listOf(1, 2, 3, 4), stored.vendorsList!!.map { it.id })
        assertEquals(1, server.received("geo.cmp.example").size)
        // A default of -1 tells a missing key apart from a written 0.
        assertEquals(1, prefs.getInt("IABTCF_gdprApplies", -1))
    }
}

class S2AcceptAllAndGiveConsentTest : SdkJob() {
    @Test
    fun writesTheStringsCallsBackAndPostsTheAuditLog() {
        start()
        val vendors = gvl()!!.vendorsList!!

        // acceptAll must report success with no error through its callback.
        assertEquals(true to null, call { LRPrivacyManager.acceptAll(it) })
        val iab = LRPrivacyManager.getIABTCString()
        val lr = LRPrivacyManager.getLRTCString()
        val core = core(iab)
        // Accepting all grants the union of every vendor's declared purposes, leg-int purposes and
        // special features.
        assertEquals(vendors.flatMap { it.purposes!! }.toSet(), core.purposesConsent)
        assertEquals(vendors.flatMap { it.legIntPurposes!! }.toSet(), core.purposesLegInt)
        assertEquals(vendors.flatMap { it.specialFeatures!! }.toSet(), core.specialFeatureOptIns)
        assertEquals(vendors.map { it.id }.toSet(), core.vendorConsents)
        assertEquals(iab, prefs.getString("IABTCF_TCString", null))
        // The four characters stand for the four vendor ids, 1 to 4, each consented.
        assertEquals("1111", prefs.getString("IABTCF_VendorConsents", null))
        assertEquals(lr, prefs.getString("LR_TCString", null))
        assertEquals("1~", prefs.getString("IABTCF_AddtlConsent", null))
        assertEquals("1~", LRPrivacyManager.getACString())
        // One acceptance emits two updates, the IAB string first and then the LR string.
        assertEquals(listOf("IAB:$iab", "LR:$lr"), updates)
        // The audit log is posted asynchronously, so the test waits for exactly one collector
        // request.
        until { server.received("collector.example").size == 1 }
        val log = server.received("collector.example")[0].body()
        // The log carries the same IAB string and marks the change as coming from the API.
        assertTrue(log, log.contains("\"consentString\":\"$iab\"") && log.contains("\"eventOrigin\":\"API\""))

        // ids above 24 (purposes) and 10000 (vendors) are the custom ones of the LR string
        val data = ConsentData(mutableSetOf(1), mutableSetOf(1, 3, 25), mutableSetOf(7), mutableSetOf(1, 4, 10002), mutableSetOf(2), null)
        // ConsentData arguments map, in order, to special features, purposes, leg-int purposes,
        // vendors and vendor leg-ints, as the assertion below shows.
        assertEquals(true to null, call { LRPrivacyManager.giveConsent(it, data) })
        val given = core(LRPrivacyManager.getIABTCString())
        // The IAB string keeps only standard ids, so 25 and 10002 are dropped from their sets.
        assertEquals(listOf(setOf(1), setOf(1, 3), setOf(7), setOf(1, 4), setOf(2)),
            listOf(given.specialFeatureOptIns, given.purposesConsent, given.purposesLegInt, given.vendorConsents, given.vendorLegInts))
        val custom = core(LRPrivacyManager.getLRTCString())
        // The custom ids come back as 25 − 24 = 1 and 10002 − 10000 = 2.
        assertEquals(setOf(1) to setOf(2), custom.purposesConsent to custom.vendorConsents)
    }
}

class S3RevokeAllTest : SdkJob() {
    @Test
    fun writesStringsWithoutConsents() {
        start()
        call { LRPrivacyManager.acceptAll(it) }

        // Revoking runs after a full acceptance, so every set must actually be emptied.
        assertEquals(true to null, call { LRPrivacyManager.revokeAll(it) })
        for (tcString in listOf(LRPrivacyManager.getIABTCString(), LRPrivacyManager.getLRTCString())) {
            val core = core(tcString)
            // Both strings must be empty in all three sets, so the union of the sets is empty.
            assertEquals(emptySet<Int>(), core.purposesConsent + core.vendorConsents + core.specialFeatureOptIns)
        }
        // The keys are written as empty strings, not removed, so the null default is never
        // returned.
        assertEquals("", prefs.getString("IABTCF_PurposeConsents", null))
        assertEquals("", prefs.getString("IABTCF_VendorConsents", null))
        // The additional-consent string is unchanged by revoking.
        assertEquals("1~", LRPrivacyManager.getACString())
        // drop(2) skips the two updates produced by acceptAll.
        assertEquals(listOf("IAB:${LRPrivacyManager.getIABTCString()}", "LR:${LRPrivacyManager.getLRTCString()}"), updates.drop(2))
    }
}

class S4ReadOutsTest : SdkJob() {
    @Test
    fun readOutsReportTheConfigurationAndTheConsentGiven() {
        start()
        assertEquals(setOf("en", "de"), configuration().first!!.supportedLocales)
        assertEquals(false, LRPrivacyManager.getPurposeOneTreatment())
        assertEquals(true, LRPrivacyManager.getPublisherTcConfiguration()!!.enabled)
        // No consent exists before any choice, so the data is null and the type is UNKNOWN.
        assertNull(LRPrivacyManager.getConsentData())
        assertEquals(ConsentRatesEvent.UNKNOWN, LRPrivacyManager.getConsentType())

        call { LRPrivacyManager.acceptAll(it) }
        val data = LRPrivacyManager.getConsentData()!!
        assertEquals(setOf(1, 2, 3, 4), data.vendorsAllowed)
        assertEquals((1..9).toSet(), data.purposesAllowed)
        // Vendor 99 is not in the vendor list, so it is reported without consent.
        assertEquals(listOf(VendorConsent(1, true), VendorConsent(99, false)),
            LRPrivacyManager.checkConsent(listOf(VendorData(1), VendorData(99))))
        assertEquals(ConsentRatesEvent.FULL_CONSENT, LRPrivacyManager.getConsentType())
        assertEquals(prefs.getString("IABTCF_TCString", null), LRPrivacyManager.getIABTCString())
        assertEquals(prefs.getString("LR_TCString", null), LRPrivacyManager.getLRTCString())

        val auditId = LRPrivacyManager.getAuditId()!!
        LRPrivacyManager.resetAuditId()
        // start already raised one AUDIT_ID_CHANGED, so the reset is the second.
        until { events.count { it == AUDIT_ID_CHANGED } == 2 }
        assertNotEquals(auditId, LRPrivacyManager.getAuditId())
        // The new id is also persisted under LR_auditId.
        assertEquals(LRPrivacyManager.getAuditId(), prefs.getString("LR_auditId", null))
    }
}

class S5LanguageTest : SdkJob() {
    @Test
    fun aSupportedLanguageIsUsedAndAnUnknownOneFallsBack() {
        start()
        // English is the default before any language is set.
        assertEquals("en", LRPrivacyManager.currentLocale())

        LRPrivacyManager.setLanguage("de")
        assertEquals("de", LRPrivacyManager.currentLocale())
        call { LRPrivacyManager.acceptAll(it) }
        // The chosen language is written into the IAB string's consent language.
        assertEquals("de", core(LRPrivacyManager.getIABTCString()).consentLanguage)
        val purpose = gvl()!!.purposesList!!.first { it.id == 1 }
        assertEquals("Informationen auf einem Gerät speichern und/oder abrufen", purpose.getTranslated("de").name)
        // a language the vendor list does not translate keeps the English texts
        val stack = gvl()!!.stacksList!!.first()
        val feature = gvl()!!.featuresList!!.first()
        assertEquals(listOf(purpose.name, stack.name, feature.name), listOf(purpose.getTranslated("fr").name, stack.getTranslated("fr").name, feature.getTranslated("fr").name))

        LRPrivacyManager.setLanguage("xx")
        // An unsupported code falls back to English rather than being kept.
        assertEquals("en", LRPrivacyManager.currentLocale())
    }
}

class S6CallbacksTest : SdkJob() {
    @Test
    fun callbacksHearUntilRemovedAndErrorsAreReported() {
        // The listener is registered before start, so the uninitialized SDK returns no vendor list
        // and reports one error.
        LRPrivacyManager.setLRPrivacyManagerCallback(listener)
        assertNull(gvl())
        until { errors.size == 1 }

        start()
        call { LRPrivacyManager.acceptAll(it) }
        // One acceptance yields two updates, IAB and LR.
        assertEquals(2, updates.size)
        LRPrivacyManager.removeConsentStringUpdateCallback()
        LRPrivacyManager.removeLRPrivacyManagerCallback()
        val heard = events.size
        call { LRPrivacyManager.revokeAll(it) }
        LRPrivacyManager.resetAuditId()
        // Runs pending main-thread work, so any late delivery to the removed callbacks would show
        // up in the counts.
        ShadowLooper.idleMainLooper()
        assertEquals(2, updates.size)
        assertEquals(heard, events.size)
    }
}

class S7PersistRestoreTest : SdkJob() {
    @Test
    fun restoreWritesBackThePersistedConsent() {
        start()
        call { LRPrivacyManager.acceptAll(it) }
        // The snapshot covers every IABTCF_ key plus the LR string.
        fun consent() = prefs.all.filterKeys { it.startsWith("IABTCF_") || it == "LR_TCString" }
        val accepted = consent()

        LRPrivacyManager.persistSharedPreference()
        call { LRPrivacyManager.revokeAll(it) }
        // Revoking must change the snapshot, or the restore check would prove nothing.
        assertNotEquals(accepted, consent())
        LRPrivacyManager.restoreSharedPreference()
        assertEquals(accepted, consent())
    }
}

class S8TcfApiTest : SdkJob() {
    @Test
    fun getTcDataPingAndEventListeners() {
        val screen = start()
        call { LRPrivacyManager.acceptAll(it) }

        // Vendors 1 and 3 are in the list and consented, while vendor 7 is not in it.
        val data = tcData(intArrayOf(1, 3, 7))!!
        assertEquals(LRPrivacyManager.getIABTCString(), data.tcString)
        assertEquals(mapOf("1" to true, "3" to true, "7" to false), data.vendor!!.consents)
        assertEquals(true, data.gdprApplies)
        var ping: PingReturn? = null
        // ping is asynchronous, so the result is captured and waited for.
        __tcfapi("ping", 2, object : PingReturnCallback { override fun invoke(pingReturn: PingReturn) { ping = pingReturn } }, null)
        until { ping != null }
        assertEquals(listOf(true, true, 300), listOf(ping!!.gdprApplies, ping!!.cmpLoaded, ping!!.gvlVersion))

        val heard = mutableListOf<TCData?>()
        // The listener fires once at once with the current data, before any user action.
        __tcfapi("addEventListener", 2, object : TcDataCallback { override fun invoke(tcData: TCData?, success: Boolean) { heard += tcData } }, null)
        until { heard.size == 1 }
        // the user closes the consent screen and confirms
        Robolectric.buildActivity(ParentHomeScreen::class.java, screen).setup().get().findViewById<View>(R.id.pmHeaderCloseIv).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.pmDialogOkBtn).performClick()
        until { heard.size == 2 }
        assertEquals("USER_ACTION_COMPLETE", heard[1]!!.eventStatus)
        assertEquals(heard[0]!!.listenerId, heard[1]!!.listenerId)

        var removed: Boolean? = null
        // The callback runs before __tcfapi returns, so removed is checked without waiting.
        __tcfapi("removeEventListener", 2, object : RemoveListenerCallback { override fun invoke(success: Boolean) { removed = success } }, heard[0]!!.listenerId)
        assertEquals(true, removed)
        call { LRPrivacyManager.presentUserInterface(it) }
        until { events.count { it == CMP_UI_SHOWN } == 2 }
        // The sleep and idle give a second presentation time to reach the listener, which must now
        // stay silent.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertEquals(2, heard.size)

        // Version 1 must log Unknown apiVersion, and getVendorList must log Unknown command;
        // neither passes a callback.
        __tcfapi("getTCData", 1, null, null)
        __tcfapi("getVendorList", 2, null, null)
        val logged = ShadowLog.getLogs().map { it.msg }
        assertTrue(logged.any { it.contains("Unknown apiVersion") } && logged.any { it.contains("Unknown command") })
    }
}

class S9BackgroundTest : SdkJob() {
    @Test
    fun dauOncePerDayKeptLogsResentAndSilentRefreshOnForeground() {
        val screen = start()
        call { LRPrivacyManager.acceptAll(it) }
        // The daily-active ping carries the current IAB string.
        until { server.received("dau.cmp.example").size == 1 }
        assertTrue(server.received("dau.cmp.example")[0].body().contains(LRPrivacyManager.getIABTCString()!!))
        call { LRPrivacyManager.revokeAll(it) }
        // The second collector post comes from the revoke.
        until { server.received("collector.example").size == 2 }

        val repository = PrivacyRepository(app)
        // A log saved straight to the repository must be sent on the next foreground.
        runBlocking { repository.saveLog(LogData().apply { auditId = "kept-log" }) }
        // the user leaves the consent screen, later the app comes back to the foreground
        Robolectric.buildActivity(ParentHomeScreen::class.java, screen).setup().pause().stop()
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_START)
        // Returning to the foreground refetches the vendor list and uploads the kept log.
        until { server.received("vendors.cmp.example").size == 2 && server.received("log-intake.example").size == 1 }
        assertTrue(server.received("log-intake.example")[0].body().contains("\"auditId\":\"kept-log\""))
        // Sent logs are removed from the repository.
        assertEquals(emptyList<LogData?>(), runBlocking { repository.getLogs() })
        // The daily ping is not repeated on the same day.
        assertEquals(1, server.received("dau.cmp.example").size)
    }
}
