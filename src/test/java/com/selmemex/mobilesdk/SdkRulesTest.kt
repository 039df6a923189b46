/*
 * Checks rules that come from the configuration against the bundled fallback configuration asset.
 * The first test covers ConsentRedisplayPolicy.shouldDisplay, which judges gdprApplies, the stored
 * acceptance and the last interaction time. The second starts the SDK with an edited
 * configuration. In it, a vendor whitelist, publisher restrictions and geo-targeting reshape the
 * vendor list, both consent strings and the per-purpose IABTCF_PublisherRestrictions keys.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.consentbuilder.ConsentStringParser
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.tcfcommands.TCDataHandler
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
        // One day is 24 × 3600 × 1000 = 86,400,000 ms.
        val day = 24 * 3600 * 1000L

        // When GDPR does not apply, consent is never asked, and once it applies with nothing
        // stored it is due.
        storage.setGdprApplies(0)
        assertFalse(due())
        storage.setGdprApplies(1)
        assertTrue(due())

        storage.setTcString("CQvDrwWQvDrwWADABBENEsCsAP-AAAPAAAwIACPAAR4AAA")
        storage.setConsentAccept(true)
        // Recording consent stamps the interaction as now, so it is not due right after.
        ConsentRedisplayPolicy.recordConsent(storage)
        assertFalse(due())
        // 366 days exceeds the delay the fallback configuration sets for an accepted consent.
        storage.setLastUserInteractionTime(System.currentTimeMillis() - 366 * day)
        assertTrue(due())

        ConsentRedisplayPolicy.recordConsent(storage)
        // With a vendor-list update flagged, 31 days already suffice.
        storage.setGvlUpdated(true)
        assertFalse(due())
        storage.setLastUserInteractionTime(System.currentTimeMillis() - 31 * day)
        assertTrue(due())

        // without configured delays the 390-day default applies
        ConsentRedisplayPolicy.recordConsent(storage)
        // Without configured delays, 366 days is not enough but 391 is, so the 390-day bound
        // decides.
        configuration.redisplayAfter = null
        storage.setLastUserInteractionTime(System.currentTimeMillis() - 366 * day)
        assertFalse(due())
        storage.setLastUserInteractionTime(System.currentTimeMillis() - 391 * day)
        assertTrue(due())
    }
}

class ConfiguredConsentRulesTest : SdkJob() {
    @Test
    fun vendorWhitelistPublisherRestrictionsAndGeolocationShapeTheConsent() {
        val json = JSONObject(String(app.assets.open("tcf_fallback_configuration.json").readBytes()))
            .put("consentDataConfig", JSONObject("""{"vendors": [1, 2, 4], "publisherRestrictions": [
                {"purposeId": 7, "restrictionType": 2, "restrictedVendors": [1]},
                {"purposeId": 2, "restrictionType": 0, "restrictedVendors": [4]},
                {"purposeId": 5, "restrictionType": 1, "restrictedVendors": [2, 4, 1]},
                {"purposeId": 5, "restrictionType": 2, "restrictedVendors": [3]}],
                "publisher": {"enabled": true, "purposes": [1, 2], "lockedPurposes": [1]}}"""))
            .put("geoTargeting", JSONObject("""{"allCountries": false, "countries": ["US"], "includeSelection": true}"""))

        // Geo-targeting includes only US, and the run lands outside it, so no screen is returned
        // and gdprApplies is written as 0.
        assertNull(start(json.toString().toByteArray()))
        assertEquals(0, prefs.getInt("IABTCF_gdprApplies", -1))
        assertTrue(events.containsAll(listOf(LREvent.NOT_SUBJECT_TO_GDPR, LREvent.DISABLED)))
        assertFalse(events.contains(LREvent.CMP_UI_SHOWN))
        val list = gvl()!!
        // The whitelist trims the vendor list to 1, 2 and 4.
        assertEquals(listOf(1, 2, 4), list.vendorsList!!.map { it.id })
        // Purposes 5 and 6 are absent from the list.
        assertEquals(listOf(1, 2, 3, 4, 7, 8, 9, 10), list.purposesList!!.map { it.id })

        call { LRPrivacyManager.acceptAll(it) }
        val core = core(LRPrivacyManager.getIABTCString())
        assertEquals(setOf(1, 2, 4), core.vendorConsents)
        assertEquals(setOf(1, 2, 3, 4, 8, 9), core.purposesConsent)
        assertEquals(setOf(7, 9, 10), core.purposesLegInt)
        assertEquals(setOf(PublisherRestrictionEntry(7, 2, setOf(1)), PublisherRestrictionEntry(2, 0, setOf(4)),
            PublisherRestrictionEntry(5, 1, setOf(1, 2, 4)), PublisherRestrictionEntry(5, 2, setOf(3))), core.publisherRestrictions)
        // Each key holds one character per vendor id from 1, with _ for no restriction. "___0"
        // puts type 0 on vendor 4 only, and "1121" gives vendors 1, 2 and 4 type 1 and vendor 3
        // type 2.
        assertEquals("2", prefs.getString("IABTCF_PublisherRestrictions7", null))
        assertEquals("___0", prefs.getString("IABTCF_PublisherRestrictions2", null))
        assertEquals("1121", prefs.getString("IABTCF_PublisherRestrictions5", null))
        // Parsing the stored key for purpose 5 gives back the same vendor-to-type map.
        assertEquals(mapOf("1" to 1, "2" to 1, "4" to 1, "3" to 2), TCDataHandler().parsePublisherRestrictions(null, ConsentStorage(prefs))["5"])
        // a locked standard purpose is no custom purpose of the LR string
        assertEquals(emptySet<Int>(), ConsentStringParser().parse(LRPrivacyManager.getLRTCString()!!).publisherTcSegment!!.pubPurposes)
        // tcData follows the stored gdprApplies of 0.
        assertEquals(false, tcData(null)!!.gdprApplies)
    }
}
