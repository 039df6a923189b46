/*
 * Walks through the notice page of the consent UI. It checks that initialize already presents the
 * screen and that a second presentation is refused. It then checks the notice texts and header
 * logo, how a stack expands into special features, and how a topic opens purpose details. Last, it
 * follows the back-press chain from details through the purpose list and the notice to a dialog
 * asking for a choice. On the swipeable manage pages, back is also checked after details were
 * opened from the other page.
 */
package com.selmemex.mobilesdk.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.selmemex.mobilesdk.LRPrivacyManager
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.events.LREvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ConsentNoticeTest : ConsentScreenTestBase() {

    @Test
    fun noticeShowsTheConfigurationAndVendorListAndLeadsToPurposeDetailsAndBack() {
        // initialize itself presents the screen, so CMP_UI_SHOWN is already the last event.
        val shownByInitialize = initialize()
        assertEquals(LREvent.CMP_UI_SHOWN, events.last())
        var presented: Boolean? = null
        // Presenting again while shown reports false, raises USERINTERFACE_ALREADY_PRESENTED and
        // starts no activity.
        LRPrivacyManager.presentUserInterface(done { presented = it })
        waitForIdle()
        assertEquals(LREvent.USERINTERFACE_ALREADY_PRESENTED, events.last())
        assertEquals(false, presented)
        assertNull(shadowOf(app).nextStartedActivity)
        // Opens the screen started by initialize, then leaves it so a fresh presentation can
        // begin.
        open(shownByInitialize); leave()

        events.clear()
        present()
        // A fresh presentation raises only CMP_UI_SHOWN.
        assertEquals(listOf(LREvent.CMP_UI_SHOWN), events)
        assertTrue(texts().containsAll(listOf("We value your privacy", "Accept all", "Reject all", "Manage settings", "Manage vendors")))
        assertTrue(text("Choose how your data is used. You can change your choices at any time.\n\n" +
            "Our partners and what they use your data for are listed below.").isShown)
        // The header logo is fetched from the asset host and ends up set on the image view.
        assertTrue(server.received("assets.cdn.example").any { it.uri() == "/fingerprint-logo-white.png" })
        assertNotNull((view(R.id.pmHeaderLogoIv) as ImageView).drawable)

        // a stack expands to its special features; the topic to the purposes it lists
        assertFalse(texts().contains("Use precise geolocation data"))
        click("Precise geolocation data, and identification through device scanning")
        assertTrue(texts().containsAll(listOf("Use precise geolocation data", "Actively scan device characteristics for identification")))
        click("Your privacy")
        // Restricts the match to rows of pmGroupRv, since the same text may appear elsewhere on
        // screen.
        views().first { it.isShown && (it.parent as? View)?.id == R.id.pmGroupRv && (it as? TextView)?.text.toString() == "Select basic ads" }.performClick()
        waitForIdle()
        assertEquals("Select basic ads", (view(R.id.pmPdTitleTv) as TextView).text.toString())
        assertTrue(texts().containsAll(listOf("Amberline Ads*", "Delta Geo Ads*")))

        // back: details, purposes list, notice, then a dialog asking for a choice
        screen.get().onBackPressed(); waitForIdle()
        assertTrue(texts().contains("Store and/or access information on a device*"))
        screen.get().onBackPressed(); waitForIdle()
        assertTrue(texts().contains("We value your privacy"))
        screen.get().onBackPressed(); waitForIdle()
        // A third back on the notice does not close it; it asks for a choice, and OK keeps the
        // screen open.
        assertEquals(listOf("Your choice is needed", "Please accept, reject or save your choices.", "OK"), dialogTexts())
        confirm()
        assertFalse(screen.get().isFinishing)

        // back on a page swiped to, at its root, after details were opened from the other page: the page stays
        click("Manage settings")
        clickRow("Measure ad performance*")
        clickRow("Amberline Ads*")
        repeat(2) { screen.get().onBackPressed(); waitForIdle() }
        (view(R.id.vpManagePreferences) as ViewPager).currentItem = 1; waitForIdle()
        screen.get().onBackPressed(); waitForIdle()
        assertTrue(texts().contains("Choose the vendors that may use your data."))
        clickRow("Brightline Analytics*")
        clickRow("Measure content performance*")
        repeat(2) { screen.get().onBackPressed(); waitForIdle() }
        (view(R.id.vpManagePreferences) as ViewPager).currentItem = 0; waitForIdle()
        screen.get().onBackPressed(); waitForIdle()
        // The mirror case: after swiping back to the purposes page, back keeps that page.
        assertTrue(texts().contains("Choose the purposes your data may be used for."))
    }
}
