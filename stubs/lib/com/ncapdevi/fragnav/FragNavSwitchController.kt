// Stand-in for FragNav's FragNavSwitchController (com.ncapdevi:frag-nav).
package com.ncapdevi.fragnav

interface FragNavSwitchController {
    fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions?)
}
