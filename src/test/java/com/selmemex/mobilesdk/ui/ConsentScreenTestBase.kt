/*
 * Shared Robolectric harness for consent-screen tests. initialize configures and initialises the
 * consent SDK with the app's bundled fallback configuration and records every SDK event into
 * events. initializeAndPresent or present then opens a ParentHomeScreen through an
 * ActivityController kept in screen, which the lookup helpers read. Every lookup walks only the
 * shown views under the window's decor view, so each click is followed by waitForIdle before the
 * next lookup sees the new state. tcString decodes the string the SDK currently holds.
 */
package com.selmemex.mobilesdk.ui

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.LRPrivacyManager
import com.selmemex.mobilesdk.LRPrivacyManagerConfig
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.consentbuilder.ConsentStringParser
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.events.LRPrivacyManagerCallback
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.tcstring.core.TcStringDecoder
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.StandInServer

/** The consent screen as the app reaches it: the SDK configured and initialised the way Home does it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
abstract class ConsentScreenTestBase {
    protected val app get() = RuntimeEnvironment.getApplication()
    /**
     * Filled by the callback installed in initialize. Tests clear it before the action whose
     * events they compare.
     */
    protected val events = mutableListOf<LREvent>()
    protected val server: StandInServer = StandInServer.start()
    internal lateinit var screen: ActivityController<ParentHomeScreen>
    protected val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * Adapts a Boolean lambda to the SDK's completion callback and drops the error.
     */
    protected fun done(f: (Boolean) -> Unit = {}) = object : LRCompletionHandlerCallback {
        override fun invoke(success: Boolean, error: Error?) = f(success)
    }

    /**
     * Polls for up to five seconds; each round lets the main looper run 50 ms and then sleeps 50
     * ms. The final assert fails the test on a timeout.
     */
    protected fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); Thread.sleep(50) }
        assertTrue(condition())
    }

    protected fun fallbackConfiguration() = app.assets.open("tcf_fallback_configuration.json").readBytes()

    /** configure + initialize with the app's fallback configuration (or [config]); consent is due on a first start, so the SDK starts the screen itself. */
    protected fun initialize(config: ByteArray = fallbackConfiguration()): Intent {
        LRPrivacyManager.setLRPrivacyManagerCallback(object : LRPrivacyManagerCallback {
            override fun eventFired(event: LREvent) { events += event }
            override fun didReceiveError(error: Error) {}
        })
        LRPrivacyManager.configure(LRPrivacyManagerConfig("YOUR_SELMEMEX_APP_ID", Configuration(config)))
        var ready = false
        // ready only takes the callback's value, so a false completion keeps the loop waiting
        // until waitFor times out.
        LRPrivacyManager.initialize(app, done { ready = it })
        waitFor { ready }
        // On a first start the SDK starts the consent screen itself; this reads and consumes that
        // intent.
        return shadowOf(app).nextStartedActivity
    }

    /** initialize, the automatically shown screen left without a choice, then [present]. */
    protected fun initializeAndPresent(acceptAllFirst: Boolean = false, config: ByteArray = fallbackConfiguration()) {
        // The automatically shown screen is destroyed without a choice, so the later present()
        // opens a second, separate instance.
        open(initialize(config)); leave()
        if (acceptAllFirst) { var ok = false; LRPrivacyManager.acceptAll(done { ok = it }); waitFor { ok } }
        present()
    }

    protected fun present() {
        var shown = false
        LRPrivacyManager.presentUserInterface(done { shown = it })
        // Asserted straight away, so the completion must arrive before presentUserInterface
        // returns.
        assertTrue(shown)
        open(shadowOf(app).nextStartedActivity)
    }

    protected fun open(intent: Intent) {
        assertEquals(ParentHomeScreen::class.java.name, intent.component!!.className)
        // setup() takes the activity through create, start and resume and makes it visible.
        screen = Robolectric.buildActivity(ParentHomeScreen::class.java, intent).setup()
        waitForIdle()
    }

    protected fun leave() { screen.pause().stop().destroy() }

    /**
     * Runs a fixed twenty rounds of 50 ms looper idling plus a 20 ms sleep, with no condition that
     * ends it early.
     */
    protected fun waitForIdle() { repeat(20) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); Thread.sleep(20) } }

    /**
     * Depth-first with each group listed before its children, so the firstOrNull lookups below
     * pick the earliest match in that order.
     */
    protected fun views(v: View = screen.get().window.decorView): List<View> =
        if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

    protected fun texts(root: View = screen.get().window.decorView) =
        views(root).filter { it.isShown }.filterIsInstance<TextView>().map { it.text.toString() }

    protected fun text(s: String, root: View = screen.get().window.decorView) =
        views(root).filter { it.isShown }.filterIsInstance<TextView>().firstOrNull { it.text.toString() == s }
            ?: throw AssertionError("'$s' not in ${texts(root)}")

    protected fun view(id: Int) = views().firstOrNull { it.id == id && it.isShown }
        ?: throw AssertionError("${app.resources.getResourceEntryName(id)} not in ${texts()}")

    protected fun click(s: String) { text(s).performClick(); waitForIdle() }

    /**
     * Clicks the label's direct parent, which the tests rely on being the clickable row.
     */
    protected fun clickRow(s: String) { (text(s).parent as View).performClick(); waitForIdle() }

    /**
     * findViewById yields null rather than an error when the row has no swGroup switch.
     */
    protected fun switchOf(row: String) = (text(row).parent as View).findViewById<CompoundButton>(R.id.swGroup)

    protected fun dialog(): Dialog = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }

    protected fun dialogTexts() = texts(dialog().window!!.decorView)

    protected fun confirm() { dialog().findViewById<View>(R.id.pmDialogOkBtn).performClick(); waitForIdle() }

    protected fun cancel() { dialog().findViewById<View>(R.id.pmDialogCancelBtn).performClick(); waitForIdle() }

    /**
     * Fails if the SDK holds no TC string yet, and casts the core segment to the decoder type.
     */
    protected fun tcString(): TcStringDecoder =
        ConsentStringParser().parse(LRPrivacyManager.getIABTCString()!!).coreSegment as TcStringDecoder
}
