package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.ConsentStore

/**
 * The live [ConsentStore] set a consent type code stands for: 96 purposes, 98 and 103 purposes by
 * legitimate interest, 100 special features, 101 vendors.
 */
internal object ConsentSetStore {
    fun allowedIdsForType(type: Int): MutableSet<Int> = when (type) {
        96 -> ConsentStore.purposesAllowed
        98, 103 -> ConsentStore.purposesLegIntAllowed
        100 -> ConsentStore.specialFeaturesAllowed
        101 -> ConsentStore.vendorsAllowed
        else -> mutableSetOf()
    }
}
