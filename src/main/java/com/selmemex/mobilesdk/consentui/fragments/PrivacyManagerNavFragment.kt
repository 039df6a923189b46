/*
 * Hosts three tabs (vendor list, vendor details, privacy manager) in a child frame through
 * FragNavController. pushEntry and pushWithList switch to the details or manager tab, bump
 * stackDepth and store the shown item in navPairs under the new depth. handleBackPress walks that
 * counter down, reopening the tab picked by parity and replaying the stored item. reset clears
 * both the counter and the map and returns to the first tab.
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

internal class PrivacyManagerNavFragment : BasePurposeVendorFragment(),
    FragNavController.RootFragmentListener {

    /**
     * Null until onViewCreated runs initNavigation, so every navigation call before then does
     * nothing.
     */
    private var navController: FragNavController? = null
    /**
     * Number of pushes not yet undone by back presses; zero means the first tab is showing with no
     * history.
     */
    private var stackDepth: Int = 0
    /**
     * Keyed by stackDepth at push time, so a back press can reshow the item that was open at that
     * level.
     */
    private val navPairs = mutableMapOf<Int, NavPairs>()


    override val numberOfRootFragments = 3

    override fun getLayoutId() = R.layout.lr_privacy_manager_fragment_with_frame

    /**
     * Sets up the tab navigation once the view exists,
     * restoring the previous state from the saved instance state
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initNavigation(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Creates the root fragment for the given tab index
     */
    override fun getRootFragment(index: Int): Fragment {
        // Builds fresh instances of all three fragments and keeps only one; an index outside 0..2
        // throws.
        return createRootFragments()[index]
    }

    // Root fragments in tab order
    private fun createRootFragments(): List<Fragment> {
        return listOf(
            VendorsListFragment(),
            VendorDetailsFragment(),
            PrivacyManagerFragment()
        )
    }

    private fun initNavigation(savedInstanceState: Bundle?) {
       navController = FragNavController(childFragmentManager, R.id.pmFrameContainer).apply {
           rootFragmentListener = this@PrivacyManagerNavFragment
           defaultTransactionOptions = FragNavTransactionOptions.newBuilder().build()
           fragmentHideStrategy = 2
           // The switch controller reads navController when it is called, not when it is built, so
           // it sees the instance assigned once apply returns.
           navigationStrategy = UniqueTabHistoryStrategy(object : FragNavSwitchController {
               override fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions?) {
                   navController?.switchTab(index)
               }
           })
       }
       navController?.initialize(FragNavController.TAB1, savedInstanceState)
    }

    fun reset() {
        stackDepth = 0
        navController?.switchTab(FragNavController.TAB1)
        purposeVendorCallback.setLoading(false)
        navPairs.clear()
        purposeVendorCallback.refresh()
    }

    fun handleBackPress(): Boolean {
        // At zero nothing was pushed, so the caller is left to handle the back press.
        if (stackDepth == 0) return false
        if (stackDepth == 1) {
            stackDepth -= 1
            navController?.switchTab(FragNavController.TAB1)
            purposeVendorCallback.setLoading(false)
            return false
        } else
            when (stackDepth % 2) {
                0 -> {
                    stackDepth -= 1
                    navController?.switchTab(FragNavController.TAB2)
                    navPairs[stackDepth]?.let {
                        (navController?.currentFrag as? VendorDetailsFragment)?.showVendorDetails(
                            it.id ?: -1,
                            it.position
                        )
                    }
                    navPairs.remove(stackDepth)
                    purposeVendorCallback.setLoading(false)
                    return true
                }
                1 -> {
                    stackDepth -= 1
                    navController?.switchTab(FragNavController.TAB3)
                    navPairs[stackDepth]?.let {
                        (navController?.currentFrag as? PrivacyManagerFragment)?.selectItem(
                            it.id ?: -1,
                            it.listOf,
                            it.position
                        )
                    }
                    navPairs.remove(stackDepth)
                    purposeVendorCallback.setLoading(true)
                    return true
                }
                else -> return false
            }
    }

    /**
     * Switches tab before reading currentFrag so the cast sees the details fragment; listOf is
     * stored as null because this path does not use it.
     */
    fun pushEntry(id: Int, position: Int) {
        navController?.switchTab(FragNavController.TAB2)
        stackDepth++
        navPairs[stackDepth] = NavPairs(id, null, position)
        (navController?.currentFrag as? VendorDetailsFragment)?.showVendorDetails(id, position)
    }

    fun pushWithList(id: Int, listOf: Int, position: Int) {
        navController?.switchTab(FragNavController.TAB3)
        stackDepth++
        //save to use it on back press
        navPairs[stackDepth] = NavPairs(id, listOf, position)
        //show the item
        (navController?.currentFrag as? PrivacyManagerFragment)?.selectItem(id, listOf, position)
    }

    /**
     * Reaches the bottom fragment of the first tab's stack directly, so the list updates even
     * while another tab is in front; nothing happens if it is not a VendorsListFragment.
     */
    fun notifyFirstTab(id: Int?, type: Int?) {
        ((navController?.getStack(FragNavController.TAB1)?.get(0)) as? VendorsListFragment)?.applyConsentForType(
            id,
            type
        )
    }

    fun notifyFirstTabId(id: Int?) {
        ((navController?.getStack(FragNavController.TAB1)?.get(0)) as? VendorsListFragment)?.refreshItem(
            id
        )
    }
}
