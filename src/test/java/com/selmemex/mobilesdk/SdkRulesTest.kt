package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.storage.ConsentStorage
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RedisplayPolicyTest : SdkJob() {
    @Test
    fun consentIsAskedAgainOnlyWhenItsDelayHasPassed() {
        val storage = ConsentStorage(prefs)
        val configuration = Configuration(app.assets.open("tcf_fallback_configuration.json").readBytes())
        fun due() = ConsentRedisplayPolicy.shouldDisplay(configuration, storage)
        val day = 24 * 3600 * 1000L

        storage.setGdprApplies(0)
        assertFalse(due())
        storage.setGdprApplies(1)
        assertTrue(due())

        storage.setTcString("CQvDrwWQvDrwWADABBENEsCsAP-AAAPAAAwIACPAAR4AAA")
        storage.setConsentAccept(true)
        ConsentRedisplayPolicy.recordConsent(storage)
        assertFalse(due())
        storage.setLastUserInteractionTime(System.currentTimeMillis() - 366 * day)
        assertTrue(due())

        ConsentRedisplayPolicy.recordConsent(storage)
        storage.setGvlUpdated(true)
        assertFalse(due())
        storage.setLastUserInteractionTime(System.currentTimeMillis() - 31 * day)
        assertTrue(due())
    }
}

class ConfiguredConsentRulesTest : SdkJob() {
    @Test
    fun vendorWhitelistPublisherRestrictionsAndGeolocationShapeTheConsent() {
        val json = JSONObject(String(app.assets.open("tcf_fallback_configuration.json").readBytes()))
            .put("consentDataConfig", JSONObject("""{"vendors": [1, 2, 4], "publisherRestrictions": [
                {"purposeId": 7, "restrictionType": 2, "restrictedVendors": [1]},
                {"purposeId": 2, "restrictionType": 0, "restrictedVendors": [4]}]}"""))
            .put("geoTargeting", JSONObject("""{"allCountries": false, "countries": ["US"], "includeSelection": true}"""))

        assertNull(start(json.toString().toByteArray()))
        assertEquals(0, prefs.getInt("IABTCF_gdprApplies", -1))
        assertTrue(events.containsAll(listOf(LREvent.NOT_SUBJECT_TO_GDPR, LREvent.DISABLED)))
        assertFalse(events.contains(LREvent.CMP_UI_SHOWN))
        val list = gvl()!!
        assertEquals(listOf(1, 2, 4), list.vendorsList!!.map { it.id })
        assertEquals(listOf(1, 2, 3, 4, 7, 8, 9, 10), list.purposesList!!.map { it.id })

        call { LRPrivacyManager.acceptAll(it) }
        val core = core(LRPrivacyManager.getIABTCString())
        assertEquals(setOf(1, 2, 4), core.vendorConsents)
        assertEquals(setOf(1, 2, 3, 4, 8, 9), core.purposesConsent)
        assertEquals(setOf(7, 9, 10), core.purposesLegInt)
        assertEquals(setOf(PublisherRestrictionEntry(7, 2, setOf(1)), PublisherRestrictionEntry(2, 0, setOf(4))), core.publisherRestrictions)
        assertEquals("2", prefs.getString("IABTCF_PublisherRestrictions7", null))
        assertEquals("___0", prefs.getString("IABTCF_PublisherRestrictions2", null))
        assertEquals(false, tcData(null)!!.gdprApplies)
    }
}
