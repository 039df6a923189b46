package com.selmemex.mobilesdk.database

// True only when the collections differ by at least one removed and at least one added element
fun <T> Collection<T>.compareLists(other: Collection<T>): Boolean {
    // For example, [1,2] against [2,3] is true, while [1,2] against [1,2,3] only adds and is
    // false.
    val isGVLUpdated = if (this != other) {
        val hasRemovedElements = this.asSequence().map { other.contains(it) }.contains(false)
        other.toMutableList().run {
            this.removeAll(this@compareLists)
            hasRemovedElements && this.isNotEmpty()
        }
    } else {
        false
    }
    return isGVLUpdated
}
