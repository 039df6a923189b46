/*
 * Hosts a three-tab FragNavController and builds a drill-down history on top of tab switching. The
 * tabs are a purposes list (tab 0), a privacy manager list (tab 1) and a vendor details page (tab
 * 2). A depth counter and a depth-keyed map of NavPairs record each step. openOrDeferDetail moves
 * to tab 1 and pushDetailPage moves to tab 2, each raising depth, while navigateBack lowers depth
 * and replays the stored selection into the tab it lands on. A detail requested before
 * onViewCreated is parked in pendingDetails and replayed once the controller exists.
 */
package com.selmemex.mobilesdk.consentui.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.configuration.NavPairs
import com.ncapdevi.fragnav.FragNavController
import com.ncapdevi.fragnav.FragNavSwitchController
import com.ncapdevi.fragnav.FragNavTransactionOptions
import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy

internal class PrivacyFrameFragment : BasePurposeVendorFragment(), FragNavController.RootFragmentListener {

    private data class PurposeDetails(val id: Int, val listOf: Int, val position: Int)

    private var navController: FragNavController? = null
    /**
     * Number of steps away from tab 0; navigateBack treats an odd depth as a tab 1 entry and an
     * even depth as a tab 2 entry.
     */
    private var depth = 0
    /**
     * Holds an openOrDeferDetail request made while navController is still null; it is cleared
     * once applied.
     */
    private var pendingDetails: PurposeDetails? = null
    /**
     * Maps each depth to the id, list and position shown there, so going back can restore the
     * earlier page.
     */
    private val navPairs = LinkedHashMap<Int, NavPairs>()

    override val numberOfRootFragments = 3

    private fun createRootFragments(): List<Fragment> = listOf(
        PurposesFragment(),
        PrivacyManagerFragment(),
        VendorDetailsFragment()
    )

    override fun getLayoutId(): Int = R.layout.lr_privacy_manager_fragment_with_frame

    /**
     * Returns true while a detail page is still shown after popping, and false when the user lands
     * on tab 0 or was already at depth 0. Example: at depth 2 it goes to depth 1 on tab 1 and
     * reselects navPairs[1]; a second call goes to depth 0 on tab 0 and returns false.
     */
    fun navigateBack(): Boolean {
        when {
            depth == 1 -> {
                depth -= 1
                navController?.switchTab(0)
                purposeVendorCallback.setLoading(true)
                return false
            }
            depth > 0 && depth % 2 == 0 -> {
                depth -= 1
                navController?.switchTab(1)
                val pair = navPairs[depth]
                if (pair != null) {
                    (navController?.currentFrag as? PrivacyManagerFragment)?.selectItem(pair.id
                        ?: -1, pair.listOf, pair.position)
                }
                // The entry just replayed is dropped; the next openOrDeferDetail at this depth
                // writes it again.
                navPairs.remove(depth)
                purposeVendorCallback.setLoading(true)
                return true
            }
            depth % 2 == 1 -> {
                depth -= 1
                navController?.switchTab(2)
                val pair = navPairs[depth]
                if (pair != null) {
                    (navController?.currentFrag as? VendorDetailsFragment)?.showVendorDetails(pair.id
                        ?: -1, pair.position)
                }
                navPairs.remove(depth)
                // Loading is turned off only when landing on the vendor details tab; the other
                // branches turn it on.
                purposeVendorCallback.setLoading(false)
                return true
            }
            else -> {
                return false
            }
        }
    }

    /**
     * Returns to tab 0 at depth 0, forgets every recorded step and clears the callback's own
     * state.
     */
    fun resetNavigation() {
        depth = 0
        navController?.switchTab(0)
        purposeVendorCallback.setLoading(true)
        navPairs.clear()
        purposeVendorCallback.clear()
    }

    /**
     * Builds all three roots and returns the one at index, so index must be 0 to 2.
     */
    override fun getRootFragment(index: Int): Fragment {
        return createRootFragments()[index]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupNavigation(savedInstanceState)
    }

    private fun setupNavigation(savedInstanceState: Bundle?) {
        val controller = FragNavController(childFragmentManager, R.id.pmFrameContainer)
        navController = controller
        controller.rootFragmentListener = this
        controller.defaultTransactionOptions = FragNavTransactionOptions.newBuilder().build()
        controller.fragmentHideStrategy = 2
        // The history strategy switches tabs through this same controller, read back from the
        // field.
        controller.navigationStrategy = UniqueTabHistoryStrategy(object : FragNavSwitchController {
            override fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions?) {
                navController?.switchTab(index)
            }
        })
        // Starts on tab 0, restoring from savedInstanceState when present; it must run before the
        // deferred detail below is replayed.
        navController?.initialize(0, savedInstanceState)

        pendingDetails?.let { details ->
            openOrDeferDetail(details.id, details.listOf, details.position)
        }
    }

    /**
     * Records the step with a null list, which tells navigateBack to restore it through
     * showVendorDetails.
     */
    fun pushDetailPage(id: Int, position: Int) {
        navController?.switchTab(2)
        depth++
        navPairs[depth] = NavPairs(id, null, position)
        (navController?.currentFrag as? VendorDetailsFragment)?.showVendorDetails(id, position)
    }

    fun openOrDeferDetail(id: Int, listOf: Int, position: Int) {
        if (navController != null) {
            navController?.switchTab(1)
            depth++
            navPairs[depth] = NavPairs(id, listOf, position)
            (navController?.currentFrag as? PrivacyManagerFragment)?.selectItem(id, listOf, position)
            pendingDetails = null
        } else {
            pendingDetails = PurposeDetails(id, listOf, position)
        }
    }

    /**
     * Does nothing if navigation is not set up or the root of tab 0 is not a PurposesFragment.
     */
    fun updateFirstFragment(vendorId: Int?) {
        (navController?.getStack(0)?.get(0) as? PurposesFragment)?.applyVendorConsent(vendorId)
    }

    fun updateFirstFragmentWithPair(id: Int?, type: Int?) {
        (navController?.getStack(0)?.get(0) as? PurposesFragment)?.refreshCategoryState(id, type)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
