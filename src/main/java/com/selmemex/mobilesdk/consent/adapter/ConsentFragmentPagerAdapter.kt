/*
 * Serves a fixed two-page pager from a fragment list handed in through setFragments. Only the
 * visible page is resumed; the other page stays started.
 */
package com.selmemex.mobilesdk.consent.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.selmemex.mobilesdk.consentui.fragments.BasePurposeVendorFragment

internal class ConsentFragmentPagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var fragments: List<BasePurposeVendorFragment> = mutableListOf()

    fun setFragments(frags: List<BasePurposeVendorFragment>) {
        this.fragments = frags
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * Fixed at 2 whatever the list holds, so a list shorter than two makes getItem throw.
     */
    override fun getCount() = 2
}
