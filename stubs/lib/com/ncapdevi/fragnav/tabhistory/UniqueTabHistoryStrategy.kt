// Stand-in for FragNav's UniqueTabHistoryStrategy (com.ncapdevi:frag-nav): each tab once in the history, last visited last.
package com.ncapdevi.fragnav.tabhistory

import com.ncapdevi.fragnav.FragNavSwitchController

class UniqueTabHistoryStrategy(private val fragNavSwitchController: FragNavSwitchController) {
    private val history = ArrayList<Int>()

    internal fun onTabSwitched(index: Int) {
        history.remove(index)
        history.add(index)
    }

    internal fun popTab(): Boolean {
        if (history.size < 2) return false
        history.removeAt(history.size - 1)
        fragNavSwitchController.switchTab(history.last(), null)
        return true
    }
}
