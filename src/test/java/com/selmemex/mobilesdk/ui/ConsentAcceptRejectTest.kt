/*
 * Drives the consent screen's Accept all and Reject all buttons through their confirmation dialogs
 * using the ConsentScreenTestBase helpers. After each confirmation it checks the saved TC string
 * sets and the IABTCF preference strings. The reject half also shows that cancelling keeps the
 * screen open.
 */
package com.selmemex.mobilesdk.ui

import com.selmemex.mobilesdk.LRPrivacyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ConsentAcceptRejectTest : ConsentScreenTestBase() {

    @Test
    fun acceptAllSavesEveryPurposeAndVendorAndRejectAllNone() {
        initializeAndPresent()
        click("Accept all")
        // Dialog texts come as title, message, negative button and positive button.
        assertEquals(listOf("Accept all", "Give consent to every purpose and vendor?", "Cancel", "Accept"), dialogTexts())
        confirm()
        assertTrue(screen.get().isFinishing)
        // Saving completes asynchronously after the screen finishes, so the test waits for the
        // string.
        waitFor { LRPrivacyManager.getIABTCString() != null }
        assertEquals((1..9).toSet(), tcString().purposesConsent)
        assertEquals(setOf(1, 2, 3, 4), tcString().vendorConsents)
        assertEquals(setOf(1, 2), tcString().specialFeatureOptIns)
        assertEquals(LRPrivacyManager.getIABTCString(), prefs.getString("IABTCF_TCString", null))
        // Nine ones stand for purposes 1 to 9.
        assertEquals("111111111", prefs.getString("IABTCF_PurposeConsents", null))
        assertEquals("1111", prefs.getString("IABTCF_VendorConsents", null))
        // The screen is left before presenting again.
        leave()

        val accepted = LRPrivacyManager.getIABTCString()
        present()
        click("Reject all")
        assertEquals(listOf("Reject all", "Reject every purpose and vendor?", "Cancel", "Reject"), dialogTexts())
        cancel()
        assertFalse(screen.get().isFinishing)
        click("Reject all")
        confirm()
        assertTrue(screen.get().isFinishing)
        // Waits for the rejection to replace the accepted string.
        waitFor { LRPrivacyManager.getIABTCString() != accepted }
        assertEquals(emptySet<Int>(), tcString().purposesConsent)
        assertEquals(emptySet<Int>(), tcString().vendorConsents)
        assertEquals(emptySet<Int>(), tcString().specialFeatureOptIns)
        // After rejecting, the keys hold empty strings, not null.
        assertEquals("", prefs.getString("IABTCF_PurposeConsents", null))
        assertEquals("", prefs.getString("IABTCF_VendorConsents", null))
    }
}
