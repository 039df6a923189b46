// Stand-in for FragNav's FragNavTransactionOptions (com.ncapdevi:frag-nav).
package com.ncapdevi.fragnav

class FragNavTransactionOptions private constructor() {
    /**
     * Unlike FragNav's builder, this one offers no option setters.
     */
    class Builder {
        fun build() = FragNavTransactionOptions()
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
