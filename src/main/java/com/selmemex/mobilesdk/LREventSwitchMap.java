package com.selmemex.mobilesdk;

import com.selmemex.mobilesdk.events.LREvent;

// Maps each LREvent ordinal to the case index used by switch statements over LREvent.
public final class LREventSwitchMap {
    /**
     * Sized to every LREvent constant; constants not assigned below stay 0, which matches none of
     * the case indices 1 to 7.
     */
    public static final int[] eventOrdinalMap = new int[LREvent.values().length];

    static {
        eventOrdinalMap[LREvent.TC_LOADED.ordinal()] = 1;
        eventOrdinalMap[LREvent.CMP_UI_SHOWN.ordinal()] = 2;
        eventOrdinalMap[LREvent.USER_ACTION_COMPLETE.ordinal()] = 3;
        eventOrdinalMap[LREvent.STUB.ordinal()] = 4;
        eventOrdinalMap[LREvent.LOADING.ordinal()] = 5;
        eventOrdinalMap[LREvent.LOADED.ordinal()] = 6;
        eventOrdinalMap[LREvent.DISABLED.ordinal()] = 7;
    }
}
