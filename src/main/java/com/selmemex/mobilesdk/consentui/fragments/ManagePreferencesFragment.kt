package com.selmemex.mobilesdk.consentui.fragments

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.selmemex.mobilesdk.ConsentStore
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.consent.adapter.ConsentFragmentPagerAdapter
import com.selmemex.mobilesdk.styling.ViewStyler

/**
 * Manage Preferences container of the privacy manager.
 *
 * Hosts two pages – **Purposes** (page 0, a [PrivacyFrameFragment]) and **Vendors**
 * (page 1, a [PrivacyManagerNavFragment]) – inside a [ViewPager], with a tab indicator
 * that slides under the matching tab.
 *
 * The public methods let the host select a page, move the indicator and forward
 * requests to the page that handles them.
 */
internal class ManagePreferencesFragment : BasePurposeVendorFragment() {
    private val fragments = mutableListOf<BasePurposeVendorFragment>()
    private var adapter: ConsentFragmentPagerAdapter? = null
    private var pendingDetails: PurposeDetails? = null
    private var viewCache: HashMap<Int, View?>? = null

    // region View Lifecycle

    override fun getLayoutId() = R.layout.lr_privacy_manager_fragment_manage_preferences

    // endregion

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        applyUiConfig()
        // This must run after applyUiConfig and on every view creation, because it also replays
        // any purpose detail request stored while there was no pager.
        setupViewPager()
    }

    fun clearCachedViews() {
        viewCache?.clear()
    }

    /** Looks up a view of this fragment by id, caching the result; `null` when there is no view. */
    fun findCachedViewById(id: Int): View? {
        // The cache is created lazily, so lookups work even after clearCachedViews.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache!![id]
        // A null entry can mean either an unseen id or an id with no view, so missing ids are
        // searched for again on every call. Nothing is cached while the fragment has no view.
        if (cachedView == null) {
            val rootView = getView() ?: return null
            cachedView = rootView.findViewById(id)
            viewCache!![id] = cachedView
        }
        return cachedView
    }

    // region UI Configuration

    private fun applyUiConfig() {
        val uiConfig = ConsentStore.uiConfig

        // Each styling block runs only when its configuration is present. Otherwise the layout's
        // own colours, texts and fonts stay.
        uiConfig?.let { config ->
            findCachedViewById(R.id.pmMpTabLayout)?.let { tabLayout ->
                ViewStyler.applyBackgroundColor(tabLayout, config.backgroundColor)
            }

            (findCachedViewById(R.id.pmVendorTab) as TextView?)?.let {
                ViewStyler.applyTextColor(it, config.paragraphFontColor)
            }
            (findCachedViewById(R.id.pmVendorTab) as TextView?)?.let {
                ViewStyler.applyAccentColor(it, config.accentFontColor)
            }

            (findCachedViewById(R.id.pmPurposeTab) as TextView?)?.let {
                ViewStyler.applyTextColor(it, config.paragraphFontColor)
            }
            (findCachedViewById(R.id.pmPurposeTab) as TextView?)?.let {
                ViewStyler.applyAccentColor(it, config.accentFontColor)
            }

            findCachedViewById(R.id.pmTabIndicator)?.let {
                ViewStyler.applyBackgroundColor(it, config.accentFontColor)
            }
        }

        ConsentStore.langLocalization?.let { langLocalization ->
            (findCachedViewById(R.id.pmPurposeTab) as TextView?)?.let {
                it.text = langLocalization.purposes
            }
            (findCachedViewById(R.id.pmVendorTab) as TextView?)?.let {
                it.text = langLocalization.vendors
            }
        }
        val globalUiConfig =
            ConsentStore
                .configuration
                ?.uiConfig
                ?.globalUiConfig
        if (globalUiConfig != null) {
            (findCachedViewById(R.id.pmPurposeTab) as TextView?)?.let {
                // An absent custom bold font name is passed on as an empty string rather than
                // skipping the call.
                val androidBoldFontName = globalUiConfig.androidCustomFont?.androidBoldFontName.orEmpty()
                ViewStyler.applyFont(it, androidBoldFontName)
            }
            (findCachedViewById(R.id.pmVendorTab) as TextView?)?.let {
                val androidBoldFontName = globalUiConfig.androidCustomFont?.androidBoldFontName.orEmpty()
                ViewStyler.applyFont(it, androidBoldFontName)
            }
        }
    }

    // endregion

    // region Page Management

    private fun setupViewPager() {
        (findCachedViewById(R.id.vpManagePreferences) as ViewPager?)?.addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int,
                ) {
                    // onPageScrolled reports the left page of the pair being shown. While dragging
                    // between the two pages the position stays 0, so the indicator moves to
                    // Vendors only once page 1 is fully in place.
                    when (position) {
                        0 ->
                            (findCachedViewById(R.id.pmPurposeTab) as TextView?)?.let {
                                animateIndicator(it)
                            }

                        1 ->
                            (findCachedViewById(R.id.pmVendorTab) as TextView?)?.let {
                                animateIndicator(it)
                            }
                    }
                }

                override fun onPageSelected(position: Int) {}

                override fun onPageScrollStateChanged(state: Int) {}
            },
        )

        // requireFragmentManager gives the manager this fragment belongs to, not its child
        // manager, so the pages are managed alongside this fragment.
        adapter = ConsentFragmentPagerAdapter(requireFragmentManager())
        (findCachedViewById(R.id.vpManagePreferences) as ViewPager?)?.adapter = adapter

        // onViewCreated runs again whenever the view is recreated. Without the clear, the list
        // would grow past the two pages on each recreation.
        fragments.clear()
        fragments.add(PrivacyFrameFragment())
        fragments.add(PrivacyManagerNavFragment())

        adapter?.setFragments(fragments)

        (findCachedViewById(R.id.pmPurposeTab) as TextView?)?.setOnClickListener {
            (findCachedViewById(R.id.vpManagePreferences) as ViewPager?)?.currentItem = 0
            // currentItem was just set to 0, so the fallback only applies when there is no pager,
            // and then getItem(0) is used anyway.
            val currentFragment =
                adapter?.getItem(
                    (findCachedViewById(R.id.vpManagePreferences) as ViewPager?)?.currentItem ?: 0,
                )
            (currentFragment as? PrivacyFrameFragment)?.resetNavigation()
        }
        (findCachedViewById(R.id.pmVendorTab) as TextView?)?.setOnClickListener {
            (findCachedViewById(R.id.vpManagePreferences) as ViewPager?)?.currentItem = 1
            val currentFragment =
                adapter?.getItem(
                    (findCachedViewById(R.id.vpManagePreferences) as ViewPager?)?.currentItem ?: 1,
                )
            (currentFragment as? PrivacyManagerNavFragment)?.reset()
        }

        // Replay a purpose detail request that arrived before the pager existed.
        pendingDetails?.let {
            // applyPurposeDetails clears pendingDetails, so a stored request is replayed only
            // once.
            applyPurposeDetails(it.id, it.listOf, it.position)
        }
    }

    /**
     * Holds a purpose detail request made before the pager exists, until
     * [setupViewPager] replays it.
     */
    private data class PurposeDetails(
        val id: Int,
        val listOf: Int,
        val position: Int,
    )

    /**
     * Slides the tab indicator under the given tab with a short animation.
     */
    private fun animateIndicator(targetView: View) {
        ObjectAnimator.ofFloat(findCachedViewById(R.id.pmTabIndicator), "x", targetView.x).apply {
            duration = 100
            start()
        }
    }

    // endregion

    // region Public Interface for Activity

    /**
     * Slides the indicator under the Purposes or Vendors tab.  Does not change the
     * visible page — see [selectPage] for that.
     */
    fun selectTab(isPurposeTab: Boolean) {
        // The non-null cast requires the fragment's view to exist when this is called.
        animateIndicator(
            findCachedViewById(
                if (isPurposeTab) R.id.pmPurposeTab else R.id.pmVendorTab,
            ) as TextView,
        )
    }

    /** Switches the visible page (0 = Purposes, 1 = Vendors) with a smooth scroll. */
    fun selectPage(index: Int) {
        (findCachedViewById(R.id.vpManagePreferences) as ViewPager?)?.setCurrentItem(index, true)
    }

    /** Returns the currently-visible page index, or 0 when there is no pager. */
    val currentPage: Int get() = (findCachedViewById(R.id.vpManagePreferences) as ViewPager?)?.currentItem ?: 0

    /**
     * Delegates to [PrivacyFrameFragment.navigateBack] when the current page is the
     * Purposes page; `false` otherwise.
     */
    fun canSavePurposes(): Boolean {
        val frameFragment =
            adapter?.getItem(
                (findCachedViewById(R.id.vpManagePreferences) as ViewPager?)?.currentItem ?: 0,
            )
        return if (frameFragment is PrivacyFrameFragment) {
            frameFragment.navigateBack()
        } else {
            false
        }
    }

    /**
     * Delegates to [PrivacyManagerNavFragment.handleBackPress] when the current page is
     * the Vendors page; `false` otherwise.
     */
    fun canSaveVendors(): Boolean {
        // The fallback index 1 applies only when there is no pager. An index that resolves to a
        // non-Vendors page yields false.
        val nav =
            adapter?.getItem(
                (findCachedViewById(R.id.vpManagePreferences) as ViewPager?)?.currentItem ?: 1,
            )
        return (nav as? PrivacyManagerNavFragment)?.handleBackPress() ?: false
    }

    /** Forwards both values to the Vendors page (index 1 of the pager). */
    fun notifyFirstTab(
        id: Int?,
        type: Int?,
    ) {
        // This always targets page 1, whichever page is visible.
        val nav = adapter?.getItem(1) as? PrivacyManagerNavFragment
        nav?.notifyFirstTab(id, type)
    }

    /** Forwards the value to the Vendors page (index 1 of the pager). */
    fun notifyFirstTabId(vendorId: Int?) {
        val nav = adapter?.getItem(1) as? PrivacyManagerNavFragment
        nav?.notifyFirstTabId(vendorId)
    }

    /**
     * Forwards a purpose detail request to the current page, slides the indicator under
     * the Purposes tab and drops any pending request.
     */
    fun applyPurposeDetails(
        id: Int,
        listOf: Int,
        position: Int,
    ) {
        if ((findCachedViewById(R.id.vpManagePreferences) as ViewPager?)?.currentItem == 0) {
            val prefsFragment =
                adapter?.getItem(
                    (findCachedViewById(R.id.vpManagePreferences) as ViewPager?)?.currentItem ?: 0,
                )
            (prefsFragment as? PrivacyFrameFragment)?.openOrDeferDetail(id, listOf, position)
        } else if ((findCachedViewById(R.id.vpManagePreferences) as ViewPager?)?.currentItem == 1) {
            val nav =
                adapter?.getItem(
                    (findCachedViewById(R.id.vpManagePreferences) as ViewPager?)?.currentItem ?: 1,
                )
            (nav as? PrivacyManagerNavFragment)?.pushWithList(id, listOf, position)
        }

        (findCachedViewById(R.id.pmPurposeTab) as TextView?)?.let {
            animateIndicator(it)
        }

        // The request is dropped even when nothing received it, for example when the pager is
        // absent and currentItem is null.
        pendingDetails = null
    }

    /**
     * Applies the request at once when the pager exists; otherwise stores it for
     * [setupViewPager].
     */
    fun setPendingPurposeDetails(
        id: Int,
        listOf: Int,
        position: Int,
    ) {
        // Whether the pager view can be found decides between applying the request now and storing
        // it. Only the latest stored request is kept.
        if ((findCachedViewById(R.id.vpManagePreferences) as ViewPager?) != null) {
            applyPurposeDetails(id, listOf, position)
        } else {
            pendingDetails = PurposeDetails(id, listOf, position)
        }
    }

    fun updatePurposeItem(vendorId: Int?) {
        // This always targets page 0, whichever page is visible.
        val first = adapter?.getItem(0) as? PrivacyFrameFragment
        first?.updateFirstFragment(vendorId)
    }

    fun updatePurposeItemRange(
        id: Int?,
        type: Int?,
    ) {
        val first = adapter?.getItem(0) as? PrivacyFrameFragment
        first?.updateFirstFragmentWithPair(id, type)
    }

    fun notifyCurrentPage(
        vendorId: Int,
        position: Int,
    ) {
        val currentItem = (findCachedViewById(R.id.vpManagePreferences) as ViewPager?)?.currentItem

        // Any value other than 0 takes the Vendors branch, including null when there is no pager.
        if (currentItem == 0) {
            val prefsFragment =
                adapter?.getItem(
                    (findCachedViewById(R.id.vpManagePreferences) as ViewPager?)?.currentItem ?: 0,
                )
            (prefsFragment as? PrivacyFrameFragment)?.pushDetailPage(
                vendorId,
                position,
            )
        } else {
            val nav =
                adapter?.getItem(
                    (findCachedViewById(R.id.vpManagePreferences) as ViewPager?)?.currentItem ?: 1,
                )
            (nav as? PrivacyManagerNavFragment)?.pushEntry(vendorId, position)
        }
        // The indicator always moves under Vendors, whichever page handled the call. The non-null
        // cast requires the tab view to exist.
        animateIndicator(findCachedViewById(R.id.pmVendorTab) as TextView)
    }

    // endregion

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache holds views from the hierarchy being destroyed. Clearing it stops a recreated
        // view from being served stale references.
        clearCachedViews()
    }
}
