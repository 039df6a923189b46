/*
 * Drives the consent screen's vendor list. After accepting all, it toggles one vendor and the bulk
 * switch, then opens a vendor's details and its privacy-policy link and turns that vendor's
 * consent off. It also withdraws the publisher's consent from its row and closes with the header
 * button. Closing asks to save; after confirming, the test checks the fired events, the decoded
 * vendor consents and the IABTCF preferences.
 */
package com.selmemex.mobilesdk.ui

import android.widget.CompoundButton
import android.widget.TextView
import com.selmemex.mobilesdk.ConsentStore
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.ui.activity.WebViewScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ConsentVendorsTest : ConsentScreenTestBase() {

    @Test
    fun vendorsToggledInTheListAndOnTheirDetailsAreSavedByTheCloseButton() {
        initializeAndPresent(acceptAllFirst = true)
        click("Manage vendors")
        assertTrue(texts().containsAll(listOf("Vendors", "Choose the vendors that may use your data.", "Third-party vendors")))
        switchOf("Cobalt Content*").performClick(); waitForIdle()
        assertFalse(switchOf("Cobalt Content*").isChecked)
        val consentAll = view(R.id.pmVlConsentAllTv) as TextView
        assertEquals("Consent to all", consentAll.text.toString())
        consentAll.performClick(); waitForIdle()
        assertTrue(switchOf("Cobalt Content*").isChecked)
        assertEquals("Revoke all", consentAll.text.toString())
        // Before saving, the in-memory allowed set already holds every vendor from 1 to 4 after
        // the bulk consent.
        assertEquals(setOf(1, 2, 3, 4), ConsentStore.vendorsAllowed)

        // vendor 2's details: its purposes by consent and legitimate interest, its features, its policy
        clickRow("Brightline Analytics*")
        assertEquals("Brightline Analytics*", (view(R.id.pmVdNameTv) as TextView).text.toString())
        assertTrue(texts().containsAll(listOf("Measure content performance*", "Develop and improve products*",
            "Receive and use automatically-sent device characteristics for identification*")))
        click("View privacy policy")
        // The policy link opens WebViewScreen and passes the URL in the privacy_url extra.
        val web = shadowOf(app).nextStartedActivity
        assertEquals(WebViewScreen::class.java.name, web.component!!.className)
        assertEquals("https://brightline.example/privacy", web.getStringExtra("privacy_url"))
        (view(R.id.pmVdVendorConsentSwitch) as CompoundButton).performClick(); waitForIdle()
        screen.get().onBackPressed(); waitForIdle()
        assertTrue(texts().contains("Third-party vendors"))

        // the publisher row: its details, and its switch withdraws the publisher's consent
        assertEquals("11", prefs.getString("IABTCF_PublisherConsent", null))
        clickRow("Free Sports")
        assertTrue(texts().containsAll(listOf("Publisher details", "What Free Sports uses your data for.")))
        screen.get().onBackPressed(); waitForIdle()
        assertTrue(switchOf("Free Sports").isChecked)
        switchOf("Free Sports").performClick(); waitForIdle()
        assertFalse(switchOf("Free Sports").isChecked)

        events.clear()
        // With choices changed, closing asks first as Save and exit does, but it fires
        // EXIT_BUTTON_CLICKED.
        view(R.id.pmHeaderCloseIv).performClick(); waitForIdle()
        assertEquals("Save your choices", dialogTexts()[0])
        confirm()
        assertTrue(screen.get().isFinishing)
        waitFor { LREvent.USER_ACTION_COMPLETE in events }
        assertEquals(listOf(LREvent.EXIT_BUTTON_CLICKED, LREvent.USER_ACTION_COMPLETE), events)
        assertEquals(setOf(1, 3, 4), tcString().vendorConsents)
        // One character per vendor, starting at 1: the set {1, 3, 4} gives 1011.
        assertEquals("1011", prefs.getString("IABTCF_VendorConsents", null))
        // This read 11 before the publisher switch was turned off; after saving, the stored
        // publisher consent is empty.
        assertEquals("", prefs.getString("IABTCF_PublisherConsent", null))
    }
}
