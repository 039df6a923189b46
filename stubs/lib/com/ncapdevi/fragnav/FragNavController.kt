// Stand-in for FragNav's FragNavController (com.ncapdevi:frag-nav): one root fragment per tab, switched in a container.
package com.ncapdevi.fragnav

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy

class FragNavController(private val fragmentManager: FragmentManager, @IdRes private val containerId: Int) {

    interface RootFragmentListener {
        val numberOfRootFragments: Int
        fun getRootFragment(index: Int): Fragment
    }

    var rootFragmentListener: RootFragmentListener? = null
    /**
     * Kept but not read by this stub, whereas FragNav applies the transaction options and the hide
     * strategy to its transactions.
     */
    var defaultTransactionOptions: FragNavTransactionOptions? = null
    var fragmentHideStrategy: Int? = null
    var navigationStrategy: UniqueTabHistoryStrategy? = null

    private val roots = HashMap<Int, Fragment>()
    private var currentIndex = -1
    private var tagCounter = 0

    val currentFrag: Fragment?
        get() = roots[currentIndex]

    /**
     * savedInstanceState is ignored here, unlike FragNav, which restores its tabs and stacks from
     * it.
     */
    fun initialize(index: Int, savedInstanceState: Bundle?) {
        // Fragments the system restored into the container are replaced by fresh roots.
        val transaction = fragmentManager.beginTransaction()
        fragmentManager.fragments.filter { it.id == containerId }.forEach { transaction.remove(it) }
        transaction.commitNowAllowingStateLoss()
        roots.clear()
        currentIndex = -1
        switchTab(index)
    }

    fun switchTab(index: Int) {
        if (index == currentIndex) return
        val listener = checkNotNull(rootFragmentListener) { "rootFragmentListener is not set" }
        val transaction = fragmentManager.beginTransaction()
        currentFrag?.let { transaction.hide(it) }
        val next = roots[index]
        if (next == null) {
            val root = listener.getRootFragment(index)
            roots[index] = root
            transaction.add(containerId, root, root.javaClass.name + ++tagCounter)
        } else {
            transaction.show(next)
        }
        currentIndex = index
        transaction.commitNowAllowingStateLoss()
        navigationStrategy?.onTabSwitched(index)
    }

    fun getStack(index: Int): List<Fragment>? = roots[index]?.let { listOf(it) }

    /** Tabs hold only their root, so popping goes back through the tab history; false when there is none. */
    fun popFragment(): Boolean = navigationStrategy?.popTab() ?: false

    companion object {
        const val TAB1 = 0
        const val TAB2 = 1
        const val TAB3 = 2
    }
}
