/*
 * Hosts the privacy manager screens. It requests the global vendor list and the remote
 * configuration in parallel and stores both in ConsentStore. Only after both succeed does it build
 * the bottom navigation, the theme and the FragNav tab host. A single integer, screenState (0 to
 * 5), drives the bottom area: even values apply the full constraint set, odd values the half set,
 * and updateNavigationLinks rewires the nav links and the first and third buttons for each pair of
 * states. Fragment callbacks set dirty flags that onBackPressed reads before it navigates. Save,
 * accept all and deny all each launch the SDK call in a detached main-thread coroutine and finish
 * the activity straight away.
 */
package com.selmemex.mobilesdk.ui.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.transition.TransitionManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.LRPrivacyManager
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.SdkController
import com.selmemex.mobilesdk.ConsentStore
import com.selmemex.mobilesdk.consentui.ConsentMarker
import com.selmemex.mobilesdk.consentui.PrivacyCallbacks
import com.selmemex.mobilesdk.consentui.dialogs.ConfirmDialog
import com.selmemex.mobilesdk.consentui.dialogs.SingleButtonDialog
import com.selmemex.mobilesdk.consentui.fragments.ManagePreferencesFragment
import com.selmemex.mobilesdk.consentui.fragments.PrivacyInformationFragment
import com.selmemex.mobilesdk.consentui.fragments.PrivacyManagerHomeFragment
import com.selmemex.mobilesdk.core.TranslationRepository
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.lrcallbacks.LRConfigurationCallback
import com.selmemex.mobilesdk.lrcallbacks.LRGlobalVendorListCallback
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.ButtonConfig
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.UiConfig
import com.selmemex.mobilesdk.model.configuration.UiConfigTypes
import com.selmemex.mobilesdk.styling.ViewStyler
import com.selmemex.mobilesdk.tcstring.publishertc.PublisherConsent
import com.selmemex.mobilesdk.util.AutoFitTextView
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logError
import com.ncapdevi.fragnav.FragNavController
import com.ncapdevi.fragnav.FragNavSwitchController
import com.ncapdevi.fragnav.FragNavTransactionOptions
import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Host activity for the Privacy Manager UI.
 *
 * Manages the Home, Manage Preferences and Privacy Information tabs via FragNav,
 * coordinates consent save/exit/accept/deny actions, and styles navigation links
 * and action buttons based on dark mode, screen state, and remote configuration.
 */
internal class ParentHomeScreen : AppCompatActivity(), ConsentMarker, PrivacyCallbacks,
    FragNavController.RootFragmentListener, LRCompletionHandlerCallback {

    /**
     * Null until setupFragNav runs inside initialize. Every use goes through ?., so tab switches
     * and fragment forwarding do nothing before both downloads have finished.
     */
    private var fragNavController: FragNavController? = null

    // Bottom-area state (0-5), applied through the constraint sets below
    private var screenState = 0
    /**
     * Set by onChildAction and onGroupAction and cleared by clear(). While it is true, a back
     * press on page 0 of ManagePreferencesFragment re-checks canSavePurposes instead of
     * navigating.
     */
    private var managePreferencesActive = false
    /**
     * Page-1 counterpart of managePreferencesActive. onItemChanged sets it, refresh() clears it,
     * and onBackPressed re-evaluates it with canSaveVendors.
     */
    private var vendorsActive = false
    /**
     * True when the header close icon started the exit and false when a Save and Exit button did.
     * saveAndExit reads it to decide which event to report.
     */
    private var exitRequested = false
    /**
     * Set to true just before saveAndExit on both the direct path and the confirmed path. It only
     * affects the reported event when exitRequested is false.
     */
    private var saveAndExitClicked = false
    /**
     * These three flags record that each action button's notify listener has fired. Nothing resets
     * them, so once all three are true, every later notification runs equalizeTextSizes again.
     */
    private var firstTvClicked = false
    private var secondTvClicked = false
    private var thirdTvClicked = false
    /**
     * Read once in onCreate. It picks the dark or normal color set for dialogs and for
     * buildUiConfig.
     */
    private var darkMode = false

    /** Mirrors remote config: globalUiConfig.rejectAllFirstLayerVisibility */
    private var rejectAllFirstLayerVisible = true

    /** Mirrors remote config: globalUiConfig.rejectAllSecondLayerVisibility */
    private var rejectAllSecondLayerVisible = true

    /** Mirrors remote config: globalUiConfig.backToNoticeVisibility */
    private var backToNoticeVisible = true

    /**
     * Filled from a layout resource by loadConstraintStates. applyNavigationState applies it for
     * screen states 0, 2 and 4.
     */
    private val fullStateConstraints = ConstraintSet()
    /**
     * Applied for states 1, 3 and 5, which the tab methods pick when the matching reject-all
     * option is hidden.
     */
    private val halfStateConstraints = ConstraintSet()

    /**
     * Cleared when the configuration has displayNotice == false. The home fragment is then
     * dropped, so every tab index in the open*Tab methods shifts down by one.
     */
    private var showAllTabs = true

    /**
     * FragNav reads this through the root fragment listener. It must have its final value before
     * setupFragNav, which the configuration callback guarantees by setting it before initialize.
     */
    override val numberOfRootFragments: Int
        get() = if (showAllTabs) 3 else 2

    /**
     * Builds a fresh list on each call and keeps only the requested entry, so each root tab gets a
     * new fragment instance. The index must stay below numberOfRootFragments.
     */
    override fun getRootFragment(index: Int): Fragment = createRootFragments()[index]

    /**
     * Back presses on ManagePreferencesFragment with pending changes on the current page are
     * consumed. The dirty flag is re-evaluated and the Back to Notice link restored, and only a
     * later press navigates. Any other fragment goes straight to navigateBack.
     */
    override fun onBackPressed() {
        val activeFragment = fragNavController?.currentFrag
        // Both the fragment type and its tag must match; if either fails, the press falls through
        // to navigateBack.
        if (activeFragment is ManagePreferencesFragment && activeFragment.tag.toString().contains("ManagePreferences")) {
            if (activeFragment.currentPage == 0 && managePreferencesActive) {
                // Stays true while the fragment still reports purposes that can be saved, so the
                // next press is consumed as well. A false result lets the following press
                // navigate.
                managePreferencesActive = (fragNavController?.currentFrag as? ManagePreferencesFragment)?.canSavePurposes() ?: false
                if (backToNoticeVisible) {
                    // Restores the link that onChildAction or onGroupAction hid, while still
                    // honouring the remote backToNoticeVisibility flag.
                    findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = View.INVISIBLE
                }
            } else if (activeFragment.currentPage == 1 && vendorsActive) {
                // Vendor-page twin of the purpose check: the flag stays true while canSaveVendors
                // does.
                vendorsActive = (fragNavController?.currentFrag as? ManagePreferencesFragment)?.canSaveVendors() ?: false
                if (backToNoticeVisible) {
                    findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = View.INVISIBLE
                }
            } else {
                // Reached when the current page has no pending changes, or when currentPage is
                // neither 0 nor 1.
                navigateBack()
            }
        } else {
            navigateBack()
        }
    }

    /**
     * Views are inflated but left unstyled and without listeners until both configuration
     * callbacks have succeeded and initialize runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before fetchConfigurations because the configuration callback passes it to
        // buildUiConfig.
        darkMode = ViewStyler.isDarkMode(applicationContext)
        setContentView(R.layout.lr_privacy_manager_activity_home_screen)

        fetchConfigurations(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Shared SDK flag marking this UI as visible. onStop clears it again.
        SdkController.uiPresented = true
    }

    override fun onStop() {
        super.onStop()
        SdkController.uiPresented = false
    }

    /**
     * Shows the exit confirmation dialog if remote config enables it;
     * otherwise saves and exits immediately.
     */
    private fun showSaveAndExitDialog() {
        // Only an explicit true enables the dialog. A missing configuration or a null flag counts
        // as disabled, and the save happens at once.
        val remoteAgreement = ConsentStore.configuration?.uiConfig?.globalUiConfig?.saveAndExitDialogEnabled == true
        if (!remoteAgreement) {
            saveAndExitClicked = true
            saveAndExit()
        } else {
            // Missing localized strings become empty text rather than preventing the dialog.
            val title = ConsentStore.langLocalization?.exitButtonBoxTitle ?: ""
            val description = ConsentStore.langLocalization?.exitButtonBoxDescription ?: ""
            val confirmText = ConsentStore.langLocalization?.ok ?: ""
            val cancelText = ConsentStore.langLocalization?.cancel ?: ""

            // The dialog background uses the mode's accent font color and its text uses the header
            // color. Both are read from the raw configuration, not from ConsentStore.uiConfig, so
            // the fallbacks of buildUiConfig do not apply here.
            val bgColor = if (darkMode) {
                ConsentStore.configuration?.uiConfig?.darkMode?.accentFontColor
            } else {
                ConsentStore.configuration?.uiConfig?.normalMode?.accentFontColor
            }

            val fontColor = if (darkMode) {
                ConsentStore.configuration?.uiConfig?.darkMode?.headerColor
            } else {
                ConsentStore.configuration?.uiConfig?.normalMode?.headerColor
            }

            val customFont = ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName

            ConfirmDialog(this, title, description, confirmText, cancelText, bgColor, fontColor, customFont ?: "",
                object : ConfirmDialog.ConfirmCallback {
                    override fun onConfirmed() {
                        // Cleared here before the save starts, as well as later in onStop.
                        SdkController.uiPresented = false
                        saveAndExitClicked = true
                        saveAndExit()
                    }
                }).show()
        }
    }

    private fun exitAfterAcceptAll() {
        // The coroutine lives in a standalone scope that is not bound to this activity, so it
        // still runs after finish(). Launching on Dispatchers.Main from the main thread queues the
        // body, so finish() is called before the consent call starts.
        CoroutineScope(Dispatchers.Main).launch { SdkController.giveConsentForOrigin(this@ParentHomeScreen, EventOrigin.MANAGER) }
        finish()
    }

    private fun exitAfterDenyAll() {
        // Same pattern as exitAfterAcceptAll, but revoking all consent with the MANAGER origin.
        CoroutineScope(Dispatchers.Main).launch { SdkController.revokeAllWithOrigin(this@ParentHomeScreen, EventOrigin.MANAGER) }
        finish()
    }

    /**
     * Forwards position updates to the shown [ManagePreferencesFragment], if any.
     */
    fun applyPreferenceIndex(vendorId: Int?) { (fragNavController?.currentFrag as? ManagePreferencesFragment)?.updatePurposeItem(vendorId) }
    /**
     * Like applyPreferenceIndex, this and the next two forwarders do nothing unless the current
     * FragNav fragment is a ManagePreferencesFragment. The Pair variants pass an id and a type
     * through unchanged.
     */
    fun applyPreferencePair(id: Int?, type: Int?) { (fragNavController?.currentFrag as? ManagePreferencesFragment)?.updatePurposeItemRange(id, type) }
    fun forwardToPreferences(vendorId: Int?) { (fragNavController?.currentFrag as? ManagePreferencesFragment)?.notifyFirstTabId(vendorId) }
    fun forwardPreferencePair(id: Int?, type: Int?) { (fragNavController?.currentFrag as? ManagePreferencesFragment)?.notifyFirstTab(id, type) }

    /**
     * Clears the vendor dirty flag; onItemChanged sets it again.
     */
    override fun refresh() { vendorsActive = false }
    /**
     * Forwarded to the preferences fragment's selectTab and ignored while another fragment is
     * shown.
     */
    override fun setLoading(loading: Boolean) { (fragNavController?.currentFrag as? ManagePreferencesFragment)?.selectTab(loading) }
    /**
     * A vendor item change marks the vendors page dirty and hides the Back to Notice link until
     * onBackPressed or updateNavigationLinks shows it again.
     */
    override fun onItemChanged(vendorId: Int, position: Int) { vendorsActive = true; findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = View.INVISIBLE; (fragNavController?.currentFrag as? ManagePreferencesFragment)?.notifyCurrentPage(vendorId, position) }
    /**
     * Purpose-level counterpart of onItemChanged. It marks purposes dirty, hides the link and
     * applies the details to the current preferences fragment.
     */
    override fun onChildAction(id: Int, listOf: Int, position: Int) { managePreferencesActive = true; findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = View.INVISIBLE; (fragNavController?.currentFrag as? ManagePreferencesFragment)?.applyPurposeDetails(id, listOf, position) }
    /**
     * Switches to the preferences tab first, so that the currentFrag cast afterwards finds the
     * ManagePreferencesFragment. The details are handed over as pending rather than applied.
     */
    override fun onGroupAction(id: Int, listOf: Int, position: Int) { findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = View.INVISIBLE; openPreferencesTab(); managePreferencesActive = true; (fragNavController?.currentFrag as? ManagePreferencesFragment)?.setPendingPurposeDetails(id, listOf, position) }
    /**
     * Clears the purpose dirty flag read by onBackPressed.
     */
    override fun clear() { managePreferencesActive = false }

    private fun showDenyAllDialog() {
        // Same opt-in rule as the save dialog: only an explicit true shows a confirmation.
        val remoteAgreement = ConsentStore.configuration?.uiConfig?.globalUiConfig?.denyAllDialogEnabled == true
        if (!remoteAgreement) {
            exitAfterDenyAll()
        } else {
            // The dialog is built only when localized strings are loaded. With the dialog enabled
            // but no strings, the tap has no effect.
            ConsentStore.langLocalization?.let { strings ->
                val title = strings.denyAll ?: ""
                val description = strings.denyAllDescription ?: ""
                val confirmText = strings.deny ?: ""
                val cancelText = strings.cancel ?: ""

                val bgColor = if (darkMode) ConsentStore.configuration?.uiConfig?.darkMode?.accentFontColor else ConsentStore.configuration?.uiConfig?.normalMode?.accentFontColor
                val fontColor = if (darkMode) ConsentStore.configuration?.uiConfig?.darkMode?.headerColor else ConsentStore.configuration?.uiConfig?.normalMode?.headerColor
                val customFont = ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName
                ConfirmDialog(this, title, description, confirmText, cancelText, bgColor, fontColor, customFont ?: "", object : ConfirmDialog.ConfirmCallback {
                    // Confirming runs the same path as the case without a dialog.
                    override fun onConfirmed() { exitAfterDenyAll() }
                }).show()
            }
        }
    }

    /**
     * Shows the accept-all confirmation dialog if remote config enables it;
     * otherwise accepts all and exits.
     */
    private fun showAcceptAllDialog() {
        val remoteAgreement = ConsentStore.configuration?.uiConfig?.globalUiConfig?.acceptAllDialogEnabled == true
        if (!remoteAgreement) {
            // With the dialog disabled, accepting happens immediately and the activity closes.
            exitAfterAcceptAll()
        } else {
            // As with deny all, an enabled dialog with no localized strings shows nothing and
            // accepts nothing.
            ConsentStore.langLocalization?.let { strings ->
                val title = strings.acceptAll ?: ""
                val description = strings.acceptAllDescription ?: ""
                val confirmText = strings.accept ?: ""
                val cancelText = strings.cancel ?: ""

                val bgColor = if (darkMode) ConsentStore.configuration?.uiConfig?.darkMode?.accentFontColor else ConsentStore.configuration?.uiConfig?.normalMode?.accentFontColor
                val fontColor = if (darkMode) ConsentStore.configuration?.uiConfig?.darkMode?.headerColor else ConsentStore.configuration?.uiConfig?.normalMode?.headerColor
                val customFont = ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName
                ConfirmDialog(this, title, description, confirmText, cancelText, bgColor, fontColor, customFont ?: "", object : ConfirmDialog.ConfirmCallback {
                    // Confirming runs exitAfterAcceptAll, the same path as the case without a
                    // dialog.
                    override fun onConfirmed() { exitAfterAcceptAll() }
                }).show()
            }
        }
    }

    /**
     * Shown by navigateBack when FragNav has nothing left to pop. Its strings stay nullable here,
     * and it is given no callback.
     */
    private fun showBackButtonDialog() {
        val title = ConsentStore.langLocalization?.backButtonDialogTitle
        val description = ConsentStore.langLocalization?.backButtonDialogBody
        val buttonText = ConsentStore.langLocalization?.backButtonDialogButton

        val bgColor = if (darkMode) ConsentStore.configuration?.uiConfig?.darkMode?.accentFontColor else ConsentStore.configuration?.uiConfig?.normalMode?.accentFontColor
        val fontColor = if (darkMode) ConsentStore.configuration?.uiConfig?.darkMode?.headerColor else ConsentStore.configuration?.uiConfig?.normalMode?.headerColor
        val customFont = ConsentStore.configuration?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName
        SingleButtonDialog(this, title, description, buttonText, bgColor, fontColor, customFont ?: "", null).show()
    }

    /**
     * The order matters. Constraint sets must be loaded before setupClickListeners calls
     * applyNavigationState, and the FragNav host is created last, once showAllTabs is final.
     */
    private fun initialize(bundle: Bundle?) {
        loadConstraintStates()
        setupClickListeners()
        applyTheme()
        setupFragNav(bundle)
    }

    /**
     * Both requests start together. The two local flags let whichever callback succeeds second
     * call initialize. A failure in either one finishes the activity, with no retry.
     */
    private fun fetchConfigurations(bundle: Bundle?) {
        var gvlDone = false
        var configDone = false

        LRPrivacyManager.getGlobalVendorList(object : LRGlobalVendorListCallback {
            override fun invoke(vendorList: VendorList?, error: Error?) {
                if (vendorList != null) {
                    gvlDone = true
                    ConsentStore.vendorList = vendorList
                    ConsentStore.refreshConsentState()
                    // Proceeds only if the configuration has already arrived; otherwise the
                    // configuration callback makes this call.
                    if (configDone) initialize(bundle)
                } else {
                    logError("Get globalVendorList error: $error")
                    finish()
                }
            }
        })

        LRPrivacyManager.getConfiguration(object : LRConfigurationCallback {
            override fun invoke(mExtractedConfig: Configuration?, error: Error?) {
                if (mExtractedConfig != null) {
                    configDone = true
                    // buildUiConfig throws when the selected mode's configuration is absent. That
                    // stops this callback after the raw configuration is stored, but before
                    // localization, the visibility flags and initialize.
                    ConsentStore.publisherConfiguration = LRPrivacyManager.getPublisherTcConfiguration()
                    ConsentStore.configuration = mExtractedConfig
                    ConsentStore.uiConfig = buildUiConfig(darkMode, mExtractedConfig.uiConfig)
                    ConsentStore.langLocalization = TranslationRepository.getLocalization(ConsentStore.getCurrentLocale(), mExtractedConfig)
                    ConsentStore.applyPublisherDefaults()

                    // "!= false" maps null to visible, so only an explicit false hides an option.
                    rejectAllFirstLayerVisible = mExtractedConfig.uiConfig?.globalUiConfig?.rejectAllFirstLayerVisibility != false
                    rejectAllSecondLayerVisible = mExtractedConfig.uiConfig?.globalUiConfig?.rejectAllSecondLayerVisibility != false
                    backToNoticeVisible = mExtractedConfig.uiConfig?.globalUiConfig?.backToNoticeVisibility != false

                    // Without a notice, the home fragment is dropped from the roots. The
                    // screenState set here is recomputed by setupClickListeners during initialize.
                    if (mExtractedConfig.displayNotice == false) {
                        showAllTabs = false
                        screenState = 2
                    }

                    // Mirror of the check in the vendor list callback.
                    if (gvlDone) initialize(bundle)
                } else {
                    logError("Get configuration error: $error")
                    finish()
                }
            }
        })
    }

    /**
     * Builds the tab host over pmHsHomeContainer with this activity as root listener. initialize
     * selects the first tab, whose fragment depends on showAllTabs, and hands FragNav the saved
     * bundle.
     */
    private fun setupFragNav(bundle: Bundle?) {
        val controller = FragNavController(supportFragmentManager, R.id.pmHsHomeContainer)
        fragNavController = controller
        controller.rootFragmentListener = this@ParentHomeScreen
        controller.defaultTransactionOptions = FragNavTransactionOptions.newBuilder().build()
        controller.fragmentHideStrategy = 2
        // The history strategy switches tabs back through the same controller stored in
        // fragNavController.
        controller.navigationStrategy = UniqueTabHistoryStrategy(object :
            FragNavSwitchController {
            override fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions?) {
                fragNavController?.switchTab(index)
            }
        })
        fragNavController?.initialize(FragNavController.TAB1, bundle)
    }

    /**
     * List positions are the tab indices used by the open*Tab methods: home, preferences,
     * information with all tabs, or preferences, information without the notice.
     */
    private fun createRootFragments(): List<Fragment> = if (showAllTabs) {
        listOf(PrivacyManagerHomeFragment(), ManagePreferencesFragment(), PrivacyInformationFragment())
    } else {
        listOf(ManagePreferencesFragment(), PrivacyInformationFragment())
    }

    /**
     * Shows the last root fragment, index 2 with all tabs and 1 without, which is
     * PrivacyInformationFragment in both lists. It then chooses state 4 or 5.
     */
    private fun openManageSettingsTab() {
        fragNavController?.switchTab(if (showAllTabs) 2 else 1)
        screenState = if (rejectAllSecondLayerVisible) 4 else 5
        applyNavigationState()
    }

    /**
     * Shows ManagePreferencesFragment at index 1 or 0 and selects its first page. State 2 keeps
     * reject all visible; state 3 hides it.
     */
    private fun openPreferencesTab() {
        fragNavController?.switchTab(if (showAllTabs) 1 else 0)
        (fragNavController?.currentFrag as? ManagePreferencesFragment)?.selectPage(0)
        screenState = if (!rejectAllSecondLayerVisible) 3 else 2
        applyNavigationState()
    }

    /**
     * Switches to the same tab as openPreferencesTab. Page 1 is selected 10 ms later in a
     * coroutine, after screenState has already been applied.
     */
    private fun openPrivacyInformationTab() {
        fragNavController?.switchTab(if (showAllTabs) 1 else 0)
        CoroutineScope(Dispatchers.Main).launch {
            delay(10L)
            (fragNavController?.currentFrag as? ManagePreferencesFragment)?.selectPage(1)
        }
        screenState = if (!rejectAllSecondLayerVisible) 3 else 2
        applyNavigationState()
    }

    /**
     * When nothing can be popped, the back dialog is shown and the activity stays open. The state
     * is then recomputed from the current fragment. For example, returning to
     * PrivacyManagerHomeFragment with first-layer reject all hidden gives state 1, the half
     * layout.
     */
    private fun navigateBack() {
        if (fragNavController?.popFragment() == false) showBackButtonDialog()
        val currentFragment = fragNavController?.currentFrag
        if (currentFragment is PrivacyManagerHomeFragment) {
            screenState = if (!rejectAllFirstLayerVisible) 1 else 0
        } else if (currentFragment is ManagePreferencesFragment) {
            screenState = if (rejectAllSecondLayerVisible) 2 else 3
        } else if (currentFragment is PrivacyInformationFragment) {
            screenState = if (rejectAllSecondLayerVisible) 4 else 5
        }
        applyNavigationState()
    }

    /**
     * The consent snapshot is taken from ConsentStore synchronously, before the coroutine starts.
     * The callback ignores success and error. It reports EXIT_BUTTON_CLICKED when the close icon
     * started the flow, otherwise SAVE_AND_EXIT_BUTTON_CLICKED if that flag is set, and always
     * USER_ACTION_COMPLETE.
     */
    private fun saveAndExit() {
        val publisherConsent = PublisherConsent(ConsentStore.consentGiven, ConsentStore.legIntConsentGiven)
        val dataToBeSaved = ConsentData(ConsentStore.specialFeaturesAllowed, ConsentStore.purposesAllowed, ConsentStore.purposesLegIntAllowed, ConsentStore.vendorsAllowed, ConsentStore.vendorLegIntAllowed, publisherConsent)

        CoroutineScope(Dispatchers.Main).launch {
            SdkController.giveConsentWithOrigin(object : LRCompletionHandlerCallback {
                override fun invoke(success: Boolean, error: Error?) {
                    if (exitRequested) {
                        SdkController.handleEvent(LREvent.EXIT_BUTTON_CLICKED)
                    } else if (saveAndExitClicked) {
                        SdkController.handleEvent(LREvent.SAVE_AND_EXIT_BUTTON_CLICKED)
                    }
                    SdkController.handleEvent(LREvent.USER_ACTION_COMPLETE)
                }
            }, dataToBeSaved, EventOrigin.MANAGER)
        }
        // finish is requested right after the launch, so the save and its events complete while
        // the activity is already closing.
        finish()
    }

    /**
     * Copies constraints from two layout resources. This must run before the first
     * applyNavigationState.
     */
    private fun loadConstraintStates() {
        fullStateConstraints.clone(this, R.layout.lr_privacy_manager_bottom_parent_full_state)
        halfStateConstraints.clone(this, R.layout.lr_privacy_manager_bottom_parent_half_state)
    }

    /**
     * Synchronizes the measured text sizes of all three action buttons by
     * applying the smallest measured size to each, so they appear uniform.
     */
    private fun equalizeTextSizes() {
        // Example: measured sizes of 42, 36 and 40 px give 36 px for all three buttons, the size
        // the most crowded label needed. The !! cannot fail on a three-element array.
        val min = floatArrayOf(
            findViewById<AutoFitTextView>(R.id.pmFirstTv).textSize,
            findViewById<AutoFitTextView>(R.id.pmSecondTv).textSize,
            findViewById<AutoFitTextView>(R.id.pmThirdTv).textSize
        ).min()!!

        findViewById<AutoFitTextView>(R.id.pmFirstTv)?.setTextSizePx(min)
        findViewById<AutoFitTextView>(R.id.pmSecondTv)?.setTextSizePx(min)
        findViewById<AutoFitTextView>(R.id.pmThirdTv)?.setTextSizePx(min)
    }

    /**
     * Applies the ConstraintSet matching the current [screenState], then refreshes
     * navigation links and button labels to reflect the new state.
     *
     * State mapping:
     * - States 0/2/4 - [fullStateConstraints]
     * - States 1/3/5 - [halfStateConstraints]
     */
    private fun applyNavigationState() {
        // The safe cast yields null if the view is missing or is not a ConstraintLayout.
        val layout = findViewById<View>(R.id.clHomeScreenNavigation) as? ConstraintLayout
        // Animates the constraint change on API 19 and above; below that, the new constraints
        // apply without animation.
        if (Build.VERSION.SDK_INT >= 19) TransitionManager.beginDelayedTransition(layout)
        // Values outside 0 to 5 apply no constraints and leave the links untouched.
        when (screenState) {
            0, 2, 4 -> {
                fullStateConstraints.applyTo(layout)
                updateNavigationLinks()
            }
            1, 3, 5 -> {
                halfStateConstraints.applyTo(layout)
                updateNavigationLinks()
            }
        }
    }

    /**
     * Synchronizes navigation link text/icons and action-button labels to match the
     * current [screenState].
     *
     * | Screen state | Nav link 1 | Nav link 2 | Button 1 | Button 3 |
     * |---|---|---|---|---|
     * | 0, 1 (home tab) | hidden | Manage Vendors | Deny All / Manage Settings | Manage Settings / unchanged |
     * | 2, 3 (preferences tab) | Back to Notice if backToNoticeVisible | Privacy Information | Deny All / Save & Exit | Save & Exit / unchanged |
     * | 4, 5 (privacy information tab) | hidden | Manage Settings | Deny All / Save & Exit | Save & Exit / unchanged |
     *
     * The first button label depends on rejectAllFirstLayerVisible in states 0/1
     * and on rejectAllSecondLayerVisible otherwise.
     */
    private fun updateNavigationLinks() {
        // Without localization nothing is updated. This also covers any call made before the
        // configuration has arrived.
        val localization = ConsentStore.langLocalization ?: return
        when (screenState) {
            0, 1 -> {
                // screenState 0 / 1: home tab - Manage Vendors nav link, Deny All / Manage Settings buttons
                findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = View.INVISIBLE
                // Each call sets the text, the icon and the listener again. setOnClickListener
                // replaces the previous handler, so repeated calls do not stack handlers.
                findViewById<TextView>(R.id.pmHsSecondNavLink)
                    ?.let { ViewStyler.applyText(it, localization.manageVendors) }
                findViewById<TextView>(R.id.pmHsSecondNavLink)
                    ?.let { ViewStyler.applyDrawable(it, R.drawable.ic_34, 0) }
                findViewById<TextView>(R.id.pmHsSecondNavLink)
                    ?.setOnClickListener { openPrivacyInformationTab() }
                // Tints the left compound drawable only when a color is configured. A malformed
                // value makes Color.parseColor throw IllegalArgumentException.
                if (!ConsentStore.uiConfig?.navigationLinkFontColor.isNullOrBlank()) {
                    DrawableCompat.setTint(
                        DrawableCompat.wrap(
                            findViewById<TextView>(R.id.pmHsSecondNavLink).compoundDrawables[0]
                        ),
                        Color.parseColor(ConsentStore.uiConfig?.navigationLinkFontColor)
                    )
                }
                // In the first layer, the first button is Deny All when reject all is shown and
                // otherwise becomes Manage Settings. In the else branch pmThirdTv is not changed.
                if (rejectAllFirstLayerVisible) {
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)?.setText(localization.denyAll)
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)
                        ?.setOnClickListener { showDenyAllDialog() }
                    styleDenyButton(findViewById(R.id.pmFirstTv))

                    findViewById<AutoFitTextView>(R.id.pmThirdTv)
                        ?.setText(localization.manageSettings)
                    findViewById<AutoFitTextView>(R.id.pmThirdTv)
                        ?.setOnClickListener { openPreferencesTab() }
                    styleManageSettingsButton(findViewById(R.id.pmThirdTv))
                } else {
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)
                        ?.setText(localization.manageSettings)
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)
                        ?.setOnClickListener { openPreferencesTab() }
                    styleManageSettingsButton(findViewById(R.id.pmFirstTv))
                }
            }

            2, 3 -> {
                // screenState 2 / 3: Manage Preferences tab
                if (backToNoticeVisible) {
                    // Unlike states 0/1 and 4/5, this state shows the back link, subject to the
                    // remote flag.
                    findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = View.INVISIBLE
                }
                findViewById<TextView>(R.id.pmHsFirstNavLink)
                    ?.let { ViewStyler.applyText(it, localization.backToNotice) }
                findViewById<TextView>(R.id.pmHsFirstNavLink)
                    ?.let { ViewStyler.applyDrawable(it, R.drawable.lr_privacy_manager_ic_arrow_left, 0) }
                if (!ConsentStore.uiConfig?.navigationLinkFontColor.isNullOrBlank()) {
                    DrawableCompat.setTint(
                        DrawableCompat.wrap(
                            findViewById<TextView>(R.id.pmHsFirstNavLink).compoundDrawables[0]
                        ),
                        Color.parseColor(ConsentStore.uiConfig?.navigationLinkFontColor)
                    )
                }
                // The back link calls onBackPressed, so the dirty-flag handling applies to it as
                // well.
                findViewById<TextView>(R.id.pmHsFirstNavLink)
                    ?.setOnClickListener { onBackPressed() }

                findViewById<TextView>(R.id.pmHsSecondNavLink)
                    ?.let { ViewStyler.applyText(it, localization.privacyInformation) }
                findViewById<TextView>(R.id.pmHsSecondNavLink)
                    ?.let { ViewStyler.applyDrawable(it, R.drawable.ic_33, 0) }
                // This link is labelled with privacyInformation text but opens the last root
                // fragment through openManageSettingsTab.
                findViewById<TextView>(R.id.pmHsSecondNavLink)
                    ?.setOnClickListener { openManageSettingsTab() }
                if (!ConsentStore.uiConfig?.navigationLinkFontColor.isNullOrBlank()) {
                    DrawableCompat.setTint(
                        DrawableCompat.wrap(
                            findViewById<TextView>(R.id.pmHsSecondNavLink).compoundDrawables[0]
                        ),
                        Color.parseColor(ConsentStore.uiConfig?.navigationLinkFontColor)
                    )
                }
                // Second-layer layout with reject all shown: Deny All goes first and Save and Exit
                // third.
                if (rejectAllSecondLayerVisible) {
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)?.setText(localization.denyAll)
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)
                        ?.setOnClickListener { showDenyAllDialog() }
                    styleDenyButton(findViewById(R.id.pmFirstTv))
                    // Save and Exit clears exitRequested, so saveAndExit reports the Save and Exit
                    // event rather than the close event.
                    findViewById<AutoFitTextView>(R.id.pmThirdTv)?.setText(localization.saveAndExit)
                    findViewById<AutoFitTextView>(R.id.pmThirdTv)
                        ?.setOnClickListener { exitRequested = false; showSaveAndExitDialog() }
                    styleSaveAndExitButton(findViewById(R.id.pmThirdTv))
                } else {
                    // With reject all hidden, Save and Exit moves into the first button. The text
                    // is read from ConsentStore.langLocalization, the same object as localization.
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)
                        ?.setText(ConsentStore.langLocalization?.saveAndExit)
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)
                        ?.setOnClickListener { exitRequested = false; showSaveAndExitDialog() }
                    styleSaveAndExitButton(findViewById(R.id.pmFirstTv))
                }
            }

            4, 5 -> {
                // screenState 4 / 5: Privacy Information tab
                findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = View.INVISIBLE
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.let {
                    ViewStyler.applyText(
                        it,
                        localization.manageSettings
                    )
                }
                findViewById<TextView>(R.id.pmHsSecondNavLink)
                    ?.let { ViewStyler.applyDrawable(it, R.drawable.ic_35, 0) }
                // Leads back to the preferences tab, page 0, in state 2 or 3.
                findViewById<TextView>(R.id.pmHsSecondNavLink)
                    ?.setOnClickListener { openPreferencesTab() }
                if (!ConsentStore.uiConfig?.navigationLinkFontColor.isNullOrBlank()) {
                    DrawableCompat.setTint(
                        DrawableCompat.wrap(
                            findViewById<TextView>(R.id.pmHsSecondNavLink).compoundDrawables[0]
                        ),
                        Color.parseColor(ConsentStore.uiConfig?.navigationLinkFontColor)
                    )
                }
                // Same button placement as states 2 and 3.
                if (rejectAllSecondLayerVisible) {
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)?.setText(localization.denyAll)
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)
                        ?.setOnClickListener { showDenyAllDialog() }
                    styleDenyButton(findViewById(R.id.pmFirstTv))

                    // Move Save and Exit to third text view
                    findViewById<AutoFitTextView>(R.id.pmThirdTv)
                        ?.setText(localization.saveAndExit)
                    findViewById<AutoFitTextView>(R.id.pmThirdTv)
                        ?.setOnClickListener { exitRequested = false; showSaveAndExitDialog() }
                    styleSaveAndExitButton(findViewById(R.id.pmThirdTv))
                } else {
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)
                        ?.setText(localization.saveAndExit)
                    findViewById<AutoFitTextView>(R.id.pmFirstTv)
                        ?.setOnClickListener { exitRequested = false; showSaveAndExitDialog() }
                    styleSaveAndExitButton(findViewById(R.id.pmFirstTv))
                }
            }
        }
    }

    private fun setupClickListeners() {
        // Initial state: the home tab with reject all (0) or without it (1). When the notice is
        // off, the preferences tab with reject all (2) or without it (3).
        screenState = if (showAllTabs) {
            if (rejectAllFirstLayerVisible) 0 else 1
        } else {
            if (rejectAllSecondLayerVisible) 2 else 3
        }

        // Runs before setupFragNav, so the bottom bar is laid out while fragNavController is still
        // null.
        applyNavigationState()

        // pmSecondTv is always Accept All, because updateNavigationLinks never rebinds it.
        findViewById<AutoFitTextView>(R.id.pmSecondTv)?.setOnClickListener { showAcceptAllDialog() }

        // The close icon marks the exit as a close, so saveAndExit reports EXIT_BUTTON_CLICKED.
        findViewById<ImageView>(R.id.pmHeaderCloseIv)?.setOnClickListener {
            exitRequested = true
            showSaveAndExitDialog()
        }

        // Each listener marks its own button. Whichever fires last triggers the first
        // equalization.
        findViewById<AutoFitTextView>(R.id.pmSecondTv)?.setNotifyListener {
            secondTvClicked = true
            if (firstTvClicked && secondTvClicked && thirdTvClicked) equalizeTextSizes()
        }
        findViewById<AutoFitTextView>(R.id.pmFirstTv)?.setNotifyListener {
            firstTvClicked = true
            if (firstTvClicked && secondTvClicked && thirdTvClicked) equalizeTextSizes()
        }
        findViewById<AutoFitTextView>(R.id.pmThirdTv)?.setNotifyListener {
            thirdTvClicked = true
            if (firstTvClicked && secondTvClicked && thirdTvClicked) equalizeTextSizes()
        }
    }

    /**
     * Resolves each field from the selected mode, falling back to a built-in value when it is null
     * or empty. For example, normal mode with headerColor "" gives "#4a4949", and dark mode with
     * no backgroundColor gives "#000000".
     */
    private fun buildUiConfig(isDarkMode: Boolean, uiConfigTypes: UiConfigTypes?): UiConfig {
        // The config of the selected mode is required
        (if (isDarkMode) uiConfigTypes?.darkMode else uiConfigTypes?.normalMode)!!
        // Arguments in order: the mode flag; the background, header, tab title, paragraph, accent
        // and navigation link colors; then the accept, save and exit, deny and manage settings
        // buttons; then the logo URL.
        return UiConfig(
            isDarkMode,
            when (isDarkMode) {
                true -> uiConfigTypes?.darkMode?.backgroundColor
                else -> uiConfigTypes?.normalMode?.backgroundColor
            }.isNullOrEmpty().let { isEmpty ->
                if (!isEmpty) {
                    when (isDarkMode) {
                        true -> uiConfigTypes?.darkMode?.backgroundColor
                        else -> uiConfigTypes?.normalMode?.backgroundColor
                    }
                } else {
                    when (isDarkMode) {
                        true -> "#000000"
                        else -> "#ffffff"
                    }
                }
            },
            when (isDarkMode) {
                true -> uiConfigTypes?.darkMode?.headerColor
                else -> uiConfigTypes?.normalMode?.headerColor
            }.isNullOrEmpty().let { isEmpty ->
                if (!isEmpty) {
                    when (isDarkMode) {
                        true -> uiConfigTypes?.darkMode?.headerColor
                        else -> uiConfigTypes?.normalMode?.headerColor
                    }
                } else {
                    "#4a4949"
                }
            },
            when (isDarkMode) {
                true -> uiConfigTypes?.darkMode?.tabTitleFontColor
                else -> uiConfigTypes?.normalMode?.tabTitleFontColor
            }.isNullOrEmpty().let { isEmpty ->
                if (!isEmpty) {
                    when (isDarkMode) {
                        true -> uiConfigTypes?.darkMode?.tabTitleFontColor
                        else -> uiConfigTypes?.normalMode?.tabTitleFontColor
                    }
                } else {
                    "#73c06b"
                }
            },
            when (isDarkMode) {
                true -> uiConfigTypes?.darkMode?.paragraphFontColor
                else -> uiConfigTypes?.normalMode?.paragraphFontColor
            }.isNullOrEmpty().let { isEmpty ->
                if (!isEmpty) {
                    when (isDarkMode) {
                        true -> uiConfigTypes?.darkMode?.paragraphFontColor
                        else -> uiConfigTypes?.normalMode?.paragraphFontColor
                    }
                } else {
                    when (isDarkMode) {
                        true -> "#ffffff"
                        else -> "#737373"
                    }
                }
            },
            when (isDarkMode) {
                true -> uiConfigTypes?.darkMode?.accentFontColor
                else -> uiConfigTypes?.normalMode?.accentFontColor
            }.isNullOrEmpty().let { isEmpty ->
                if (!isEmpty) {
                    when (isDarkMode) {
                        true -> uiConfigTypes?.darkMode?.accentFontColor
                        else -> uiConfigTypes?.normalMode?.accentFontColor
                    }
                } else {
                    "#ff8b00"
                }
            },
            when (isDarkMode) {
                true -> uiConfigTypes?.darkMode?.navigationLinkFontColor
                else -> uiConfigTypes?.normalMode?.navigationLinkFontColor
            }.isNullOrEmpty().let { isEmpty ->
                if (!isEmpty) {
                    when (isDarkMode) {
                        true -> uiConfigTypes?.darkMode?.navigationLinkFontColor
                        else -> uiConfigTypes?.normalMode?.navigationLinkFontColor
                    }
                } else {
                    "#ff8b00"
                }
            },
            when (isDarkMode) {
                // Button configurations fall back only when null, unlike the color strings, which
                // also fall back when empty.
                true -> uiConfigTypes?.darkMode?.acceptButton
                else -> uiConfigTypes?.normalMode?.acceptButton
            }.let { buttonConfig ->
                if (buttonConfig != null) {
                    when (isDarkMode) {
                        true -> uiConfigTypes?.darkMode?.acceptButton
                        else -> uiConfigTypes?.normalMode?.acceptButton
                    }
                } else {
                    ButtonConfig.DefaultButton.getAcceptButton(isDarkMode)
                }
            },
            when (isDarkMode) {
                true -> uiConfigTypes?.darkMode?.saveAndExitButton
                else -> uiConfigTypes?.normalMode?.saveAndExitButton
            }.let { buttonConfig ->
                if (buttonConfig != null) {
                    when (isDarkMode) {
                        true -> uiConfigTypes?.darkMode?.saveAndExitButton
                        else -> uiConfigTypes?.normalMode?.saveAndExitButton
                    }
                } else {
                    ButtonConfig.DefaultButton.getSaveAndExitButton(isDarkMode)
                }
            },
            when (isDarkMode) {
                true -> uiConfigTypes?.darkMode?.denyButton
                else -> uiConfigTypes?.normalMode?.denyButton
            }.let { buttonConfig ->
                if (buttonConfig != null) {
                    when (isDarkMode) {
                        true -> uiConfigTypes?.darkMode?.denyButton
                        else -> uiConfigTypes?.normalMode?.denyButton
                    }
                } else {
                    ButtonConfig.DefaultButton.getDenyButton(isDarkMode)
                }
            },
            when (isDarkMode) {
                true -> uiConfigTypes?.darkMode?.manageSettingsBtn
                else -> uiConfigTypes?.normalMode?.manageSettingsBtn
            }.let { buttonConfig ->
                if (buttonConfig != null) {
                    when (isDarkMode) {
                        true -> uiConfigTypes?.darkMode?.manageSettingsBtn
                        else -> uiConfigTypes?.normalMode?.manageSettingsBtn
                    }
                } else {
                    // Every missing button configuration is replaced with the mode-specific
                    // ButtonConfig.DefaultButton.
                    ButtonConfig.DefaultButton.getManageSettingsButton(isDarkMode)
                }
            },
            when (isDarkMode) {
                // A missing or empty logo URL is replaced by a fixed built-in URL.
                true -> uiConfigTypes?.darkMode?.headerLogoUrl
                else -> uiConfigTypes?.normalMode?.headerLogoUrl
            }.isNullOrEmpty().let { isEmpty ->
                if (!isEmpty) {
                    when (isDarkMode) {
                        true -> uiConfigTypes?.darkMode?.headerLogoUrl
                        else -> uiConfigTypes?.normalMode?.headerLogoUrl
                    }
                } else {
                    "https://cdn.example/header-logo.png"
                }
            },
            ""
        )
    }

    /**
     * Uses ConsentStore.uiConfig for resolved colors but the raw globalUiConfig for visibility
     * flags and fonts. Each block is skipped when its source is null.
     */
    private fun applyTheme() {
        ConsentStore.uiConfig?.let { uiConfig ->
            findViewById<ImageView>(R.id.pmHeaderCloseIv)?.visibility = when (ConsentStore.configuration?.uiConfig?.globalUiConfig?.headerShowCloseBtn) {
                true -> View.VISIBLE
                else -> View.INVISIBLE
            }
            // The close label copies whatever visibility the icon just received.
            findViewById<ImageView>(R.id.pmHeaderCloseIv)?.let { findViewById<TextView>(R.id.pmHeaderCloseTv)?.visibility = it.visibility }
            // A light header switches to the dark close icon.
            if (ViewStyler.isLightColor(uiConfig.headerColor)) {
                findViewById<ImageView>(R.id.pmHeaderCloseIv)?.setImageResource(R.drawable.lr_privacy_manager_ic_close_24px_dark)
            }
            when (ConsentStore.configuration?.uiConfig?.globalUiConfig?.headerShowLogo) {
                true -> {
                    findViewById<ImageView>(R.id.pmHeaderLogoIv)?.visibility = View.VISIBLE
                    CoroutineScope(Dispatchers.Main).launch {
                        // The download runs on the IO dispatcher. Any exception becomes null,
                        // which clears the image. The coroutine is not tied to the activity
                        // lifecycle.
                        val logo = withContext(Dispatchers.IO) { uiConfig.headerLogoUrl?.let { runCatching { loadBitmap(it) }.getOrNull() } }
                        findViewById<ImageView>(R.id.pmHeaderLogoIv)?.setImageBitmap(logo)
                    }
                }
                else -> {}
            }

            // The background color goes on both the parent and the navigation area; the header
            // layout gets the header color.
            findViewById<ConstraintLayout>(R.id.pmHsParentLayout)?.let {
                ViewStyler.applyBackgroundColor(
                    it,
                    uiConfig.backgroundColor
                )
            }
            findViewById<View>(R.id.clHomeScreenNavigation)?.let {
                ViewStyler.applyBackgroundColor(
                    it,
                    uiConfig.backgroundColor
                )
            }
            findViewById<View>(R.id.pmHsHeaderLayout)?.let {
                ViewStyler.applyBackgroundColor(
                    it,
                    uiConfig.headerColor
                )
            }
            findViewById<TextView>(R.id.pmHsFirstNavLink)?.let {
                ViewStyler.applyNavigationLinkColor(
                    it,
                    uiConfig.navigationLinkFontColor
                )
            }
            findViewById<TextView>(R.id.pmHsSecondNavLink)?.let {
                ViewStyler.applyNavigationLinkColor(
                    it,
                    uiConfig.navigationLinkFontColor
                )
            }
            // statusBarColor and navigationBarColor exist only from API 21. A malformed header
            // color makes parseColor throw IllegalArgumentException, which is only logged.
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    if (!uiConfig.headerColor.isNullOrBlank()) {
                        window?.statusBarColor = Color.parseColor(uiConfig.headerColor)
                        window?.navigationBarColor = Color.parseColor(uiConfig.headerColor)
                    }
                    if (ViewStyler.isLightColor(uiConfig.headerColor)) {
                        // Assigning replaces every systemUiVisibility flag with the light status
                        // bar flag, which gives dark status icons on a light header.
                        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                } catch (ex: IllegalArgumentException) {
                    logDebug("Status bar color error: $ex")
                } catch (ex: NullPointerException) {
                    logDebug("Status bar color null: $ex")
                }
            }
            findViewById<AutoFitTextView>(R.id.pmSecondTv)?.let {
                ViewStyler.applyTextColor(
                    it,
                    uiConfig.acceptButton?.textColor
                )
            }
            // The accept text color is set just above because styleAcceptButton, unlike the other
            // style methods, does not set it.
            styleAcceptButton(findViewById(R.id.pmSecondTv))
            findViewById<AutoFitTextView>(R.id.pmSecondTv)?.let {
                ViewStyler.applyTintColor(
                    it,
                    uiConfig.acceptButton?.textColor
                )
            }
            // The third and first buttons are tinted with the save and exit and deny text colors
            // here. updateNavigationLinks may later restyle them for the Manage Settings role.
            findViewById<AutoFitTextView>(R.id.pmThirdTv)?.let {
                ViewStyler.applyTintColor(
                    it,
                    uiConfig.saveAndExitButton?.textColor
                )
            }
            findViewById<AutoFitTextView>(R.id.pmFirstTv)?.let {
                ViewStyler.applyTintColor(
                    it,
                    uiConfig.denyButton?.textColor
                )
            }

            // Shadows are applied only when showShadow is non-null; null leaves each view's
            // current shadow.
            uiConfig.acceptButton?.showShadow?.let { findViewById<AutoFitTextView>(R.id.pmSecondTv)?.let { btn -> ViewStyler.applyShadow(btn, it) } }
            uiConfig.denyButton?.showShadow?.let { findViewById<AutoFitTextView>(R.id.pmFirstTv)?.let { btn -> ViewStyler.applyShadow(btn, it) } }
            uiConfig.saveAndExitButton?.showShadow?.let { findViewById<AutoFitTextView>(R.id.pmThirdTv)?.let { btn -> ViewStyler.applyShadow(btn, it) } }
        }
        // Global
        ConsentStore.configuration?.uiConfig?.globalUiConfig?.let { globalUiConfig ->
            findViewById<TextView>(R.id.pmHsFirstNavLink)?.let {
                // Navigation links get the bold font and the three buttons the semi-bold font. A
                // null font name is passed to ViewStyler unchanged.
                ViewStyler.applyFont(
                    it,
                    globalUiConfig.androidCustomFont?.androidBoldFontName
                )
            }
            findViewById<TextView>(R.id.pmHsSecondNavLink)?.let {
                ViewStyler.applyFont(
                    it,
                    globalUiConfig.androidCustomFont?.androidBoldFontName
                )
            }
            findViewById<AutoFitTextView>(R.id.pmFirstTv)?.let {
                ViewStyler.applyFont(
                    it,
                    globalUiConfig.androidCustomFont?.androidSemiBoldFontName
                )
            }
            findViewById<AutoFitTextView>(R.id.pmSecondTv)?.let {
                ViewStyler.applyFont(
                    it,
                    globalUiConfig.androidCustomFont?.androidSemiBoldFontName
                )
            }
            findViewById<AutoFitTextView>(R.id.pmThirdTv)?.let {
                ViewStyler.applyFont(
                    it,
                    globalUiConfig.androidCustomFont?.androidSemiBoldFontName
                )
            }
        }
        // The only place where the Accept All label is set.
        ConsentStore.langLocalization?.let { strings ->
            findViewById<AutoFitTextView>(R.id.pmSecondTv)?.setText(strings.acceptAll)
        }
    }

    /** Applies remote config bg/stroke colors and border shape to the Deny All button background. */
    private fun styleDenyButton(btn: TextView) {
        // background.current resolves a state-list background to the drawable for the current
        // state. If that is not a GradientDrawable, only the text color at the end is applied.
        // Stroke width is 1 pixel.
        val btnDrawable = btn.background.current as? GradientDrawable
        try {
            if (!ConsentStore.uiConfig?.denyButton?.bgColor.isNullOrBlank()) btnDrawable?.setColor(Color.parseColor(ConsentStore.uiConfig?.denyButton?.bgColor))
            if (!ConsentStore.uiConfig?.denyButton?.strokeColor.isNullOrBlank()) btnDrawable?.setStroke(1, Color.parseColor(ConsentStore.uiConfig?.denyButton?.strokeColor))
            // "rounded" selects the btn_corner_radius integer resource; any other value, including
            // null, selects btn_corner_radius_none.
            btnDrawable?.cornerRadius = when (ConsentStore.uiConfig?.denyButton?.borderShape) {
                "rounded" -> resources.getInteger(R.integer.btn_corner_radius).toFloat()
                else -> resources.getInteger(R.integer.btn_corner_radius_none).toFloat()
            }
        } catch (e: IllegalArgumentException) {
            logDebug("Deny btn color error: $e")
        } catch (e: Exception) {
            logError("Error occurred during setting deny button.")
        }
        // The text color is applied even when the drawable styling above failed.
        ViewStyler.applyTextColor(btn, ConsentStore.uiConfig?.denyButton?.textColor)
    }

    /** Applies remote config bg/stroke colors and border shape to the Save and Exit button background. */
    private fun styleSaveAndExitButton(btn: TextView) {
        // Same steps as styleDenyButton, driven by the saveAndExitButton configuration.
        val btnDrawable = btn.background.current as? GradientDrawable
        try {
            if (!ConsentStore.uiConfig?.saveAndExitButton?.bgColor.isNullOrBlank()) btnDrawable?.setColor(Color.parseColor(ConsentStore.uiConfig?.saveAndExitButton?.bgColor))
            if (!ConsentStore.uiConfig?.saveAndExitButton?.strokeColor.isNullOrBlank()) btnDrawable?.setStroke(1, Color.parseColor(ConsentStore.uiConfig?.saveAndExitButton?.strokeColor))
            btnDrawable?.cornerRadius = when (ConsentStore.uiConfig?.saveAndExitButton?.borderShape) {
                "rounded" -> resources.getInteger(R.integer.btn_corner_radius).toFloat()
                else -> resources.getInteger(R.integer.btn_corner_radius_none).toFloat()
            }
        } catch (e: IllegalArgumentException) {
            logDebug("Save and exit btn color error: $e")
        } catch (e: Exception) {
            logError("Error occurred during setting save and exit button.")
        }
        ViewStyler.applyTextColor(btn, ConsentStore.uiConfig?.saveAndExitButton?.textColor)
    }

    /** Applies remote config bg/stroke colors and border shape to the Accept All button background. */
    private fun styleAcceptButton(btn: TextView) {
        // Same drawable steps as styleDenyButton, but without a text color; applyTheme sets that
        // before calling this.
        val btnDrawable = btn.background.current as? GradientDrawable
        try {
            if (!ConsentStore.uiConfig?.acceptButton?.bgColor.isNullOrBlank()) btnDrawable?.setColor(Color.parseColor(ConsentStore.uiConfig?.acceptButton?.bgColor))
            if (!ConsentStore.uiConfig?.acceptButton?.strokeColor.isNullOrBlank()) btnDrawable?.setStroke(1, Color.parseColor(ConsentStore.uiConfig?.acceptButton?.strokeColor))
            btnDrawable?.cornerRadius = when (ConsentStore.uiConfig?.acceptButton?.borderShape) {
                "rounded" -> resources.getInteger(R.integer.btn_corner_radius).toFloat()
                else -> resources.getInteger(R.integer.btn_corner_radius_none).toFloat()
            }
        } catch (e: IllegalArgumentException) {
            logDebug("Accept all btn color error: $e")
        } catch (e: Exception) {
            logError("Error occurred during setting accept button.")
        }
    }

    /** Applies remote config bg/stroke colors, corner radius, shadow, and text color to the Manage Settings button. */
    private fun styleManageSettingsButton(btn: TextView) {
        // Same drawable steps, driven by the manageSettingsBtn configuration. Shadow and text
        // color are applied afterwards, outside the try.
        val btnDrawable = btn.background.current as? GradientDrawable
        try {
            if (!ConsentStore.uiConfig?.manageSettingsBtn?.bgColor.isNullOrBlank()) btnDrawable?.setColor(Color.parseColor(ConsentStore.uiConfig?.manageSettingsBtn?.bgColor))
            if (!ConsentStore.uiConfig?.manageSettingsBtn?.strokeColor.isNullOrBlank()) btnDrawable?.setStroke(1, Color.parseColor(ConsentStore.uiConfig?.manageSettingsBtn?.strokeColor))
            btnDrawable?.cornerRadius = when (ConsentStore.uiConfig?.manageSettingsBtn?.borderShape) {
                "rounded" -> resources.getInteger(R.integer.btn_corner_radius).toFloat()
                else -> resources.getInteger(R.integer.btn_corner_radius_none).toFloat()
            }
        } catch (e: IllegalArgumentException) {
            logDebug("Save and exit btn color error: $e")
        } catch (e: Exception) {
            logError("Error occurred during setting manage settings button.")
        }
        // The shadow here is off unless showShadow is explicitly true, whereas applyTheme skips
        // the call when the value is null.
        ViewStyler.applyShadow(
            btn,
            ConsentStore.uiConfig?.manageSettingsBtn?.showShadow == true
        )
        ViewStyler.applyTextColor(btn, ConsentStore.uiConfig?.manageSettingsBtn?.textColor)
    }

    /** Blocking - call this from a background coroutine (Dispatchers.IO). */
    private fun loadBitmap(bitmapUrl: String): Bitmap {
        // Blocking network read. use closes the stream even if decoding throws.
        val stream = URL(bitmapUrl).openStream()
        return stream.use { BitmapFactory.decodeStream(it) }
    }

    // Nothing to do on completion
    override fun invoke(success: Boolean, error: Error?) {}
}
