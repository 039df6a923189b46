/*
 * Drives the consent screen's purpose list from start to end, using the helpers in
 * ConsentScreenTestBase. The test accepts all first, then toggles purposes both in bulk and one by
 * one. On one purpose's details page it changes the consent and legitimate-interest switches, then
 * saves through the confirmation dialog. The saved result is checked three ways: the events the
 * SDK fired, the decoded TC string and the IABTCF_PurposeConsents preference.
 */
package com.selmemex.mobilesdk.ui

import android.widget.CompoundButton
import android.widget.TextView
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.events.LREvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ConsentPurposesTest : ConsentScreenTestBase() {

    /**
     * Looked up again on each call, because view() only finds the view while it is shown.
     */
    private fun consentAll() = view(R.id.pmPlConsentAllTv) as TextView

    @Test
    fun purposesToggledThereAndOnTheirDetailsAreSavedOnSaveAndExit() {
        initializeAndPresent(acceptAllFirst = true)
        click("Manage settings")
        click("Back")
        assertTrue(texts().contains("We value your privacy"))
        click("Manage settings")
        assertTrue(switchOf("Select basic ads*").isChecked)
        // After acceptAll every purpose is on, so the bulk toggle offers to revoke. Each click
        // flips every switch and the label.
        assertEquals("Revoke all", consentAll().text.toString())
        consentAll().performClick(); waitForIdle()
        assertFalse(switchOf("Select basic ads*").isChecked)
        assertFalse(switchOf("Use precise geolocation data*").isChecked)
        assertEquals("Consent to all", consentAll().text.toString())
        consentAll().performClick(); waitForIdle()
        assertTrue(switchOf("Select basic ads*").isChecked)

        switchOf("Store and/or access information on a device*").performClick()
        switchOf("Use precise geolocation data*").performClick()
        waitForIdle()
        assertFalse(switchOf("Store and/or access information on a device*").isChecked)

        // details of purpose 7: the vendors asking consent and those claiming legitimate interest, a switch for each
        clickRow("Measure ad performance*")
        assertEquals("Measure ad performance", (view(R.id.pmPdTitleTv) as TextView).text.toString())
        assertTrue(texts().containsAll(listOf("Amberline Ads*", "Delta Geo Ads*")))
        val legInt = view(R.id.pmPdLegitimateInterestSwitch) as CompoundButton
        assertTrue(legInt.isChecked)
        legInt.performClick(); waitForIdle()
        assertFalse((view(R.id.pmPdLegitimateInterestSwitch) as CompoundButton).isChecked)
        assertTrue((view(R.id.pmPdPurposeConsentSwitch) as CompoundButton).isChecked)
        (view(R.id.pmPdPurposeConsentSwitch) as CompoundButton).performClick(); waitForIdle()
        assertFalse((view(R.id.pmPdPurposeConsentSwitch) as CompoundButton).isChecked)
        // Back returns to the list, where the row's switch reflects the consent withdrawn on the
        // details page.
        screen.get().onBackPressed(); waitForIdle()
        assertFalse(switchOf("Measure ad performance*").isChecked)

        // Cleared so that only the events fired by saving are compared below.
        events.clear()
        click("Save and exit")
        assertEquals(listOf("Save your choices", "Save your choices and close?", "Cancel", "OK"), dialogTexts())
        confirm()
        assertTrue(screen.get().isFinishing)
        waitFor { LREvent.USER_ACTION_COMPLETE in events }
        assertEquals(listOf(LREvent.SAVE_AND_EXIT_BUTTON_CLICKED, LREvent.USER_ACTION_COMPLETE), events)
        // Purpose 1 (the store/access switch) and purpose 7 (its consent switch on the details
        // page) are missing. Switching geolocation off leaves only special feature 2 opted in.
        assertEquals(setOf(2, 3, 4, 5, 6, 8, 9, 10), tcString().purposesConsent)
        assertEquals(setOf(8, 9, 10), tcString().purposesLegInt)
        assertEquals(setOf(2), tcString().specialFeatureOptIns)
        // One character per purpose, starting at 1. The set above gives 0 for purposes 1 and 7 and
        // 1 elsewhere, so ten purposes read 0111110111.
        assertEquals("0111110111", prefs.getString("IABTCF_PurposeConsents", null))
    }
}
