/*
 * Checks the privacy-information tabs of the consent screen. It starts from a configuration edited
 * so one topic tip holds a percent sign and the header logo URL cannot load. The test then checks
 * that the tip text, the shown audit id, copying it to the clipboard and resetting it behave as
 * the UI promises, and that back returns to the tab open before.
 */
package com.selmemex.mobilesdk.ui

import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import com.selmemex.mobilesdk.LRPrivacyManager
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.events.LREvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ConsentPrivacyInformationTest : ConsentScreenTestBase() {

    /**
     * Reads the audit id as currently shown on screen.
     */
    private fun shownId() = (view(R.id.pmAuditCodeTv) as TextView).text.toString()

    @Test
    fun auditIdIsShownCopiedAndResetAfterConfirmingAndBackReturnsToTheTabBefore() {
        // a topic tip with a percent sign, and a header logo that can't be loaded
        val config = JSONObject(String(fallbackConfiguration()))
        // A literal percent sign must be shown unchanged.
        config.getJSONObject("topics").getJSONArray("en").getJSONObject(0).put("tip", "Ads pay for 100% of Free Sports.")
        config.getJSONObject("uiConfig").getJSONObject("normalMode").put("headerLogoUrl", "https://assets.cdn.example/missing-logo")
        initializeAndPresent(config = config.toString().toByteArray())
        waitFor { server.received("assets.cdn.example").any { it.uri() == "/missing-logo" } }
        waitForIdle()
        // After the failed fetch, the logo view holds a BitmapDrawable without a bitmap.
        assertNull(((view(R.id.pmHeaderLogoIv) as ImageView).drawable as BitmapDrawable).bitmap)
        click("Manage settings")
        click("Privacy information")
        assertTrue(texts().containsAll(listOf("Privacy information", "How Free Sports and its partners handle your data.", "Your privacy")))
        click("Your privacy")
        assertTrue(texts().contains("Tip:\nAds pay for 100% of Free Sports."))
        click("Audit ID")
        val id = LRPrivacyManager.getAuditId()!!
        assertEquals(id, shownId())

        click("Copy")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(id, clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Copying also shows a toast reading "Copy".
        assertEquals("Copy", ShadowToast.getTextOfLatestToast())

        click("Reset")
        assertEquals(listOf("Reset audit ID", "A new audit ID will be made.", "Cancel", "Reset"), dialogTexts())
        // Cancelling the reset dialog keeps the same id.
        cancel()
        assertEquals(id, shownId())
        // Events are cleared so the wait below sees only the reset's own event.
        events.clear()
        click("Reset")
        confirm()
        assertNotEquals(id, LRPrivacyManager.getAuditId())
        // The screen shows the new id as soon as the reset is confirmed.
        assertEquals(LRPrivacyManager.getAuditId(), shownId())
        waitFor { LREvent.AUDIT_ID_CHANGED in events }

        // Back returns to the "Your privacy" tab, whose purpose list was shown before.
        screen.get().onBackPressed(); waitForIdle()
        assertTrue(texts().contains("Store and/or access information on a device*"))
    }
}
