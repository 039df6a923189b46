package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.consentbuilder.ConsentStringParser
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.storage.ConsentStorage
import com.selmemex.mobilesdk.time.Clock

/**
 * Determines, from a stored [ConsentStorage], whether the consent user-interface should be
 * displayed: when no consent string is stored yet, or once the applicable redisplay delay has
 * elapsed.
 */
internal class ConsentRedisplayPolicy {

    companion object {
        fun shouldDisplay(
            configuration: Configuration?,
            sharedPreferencesStorage: ConsentStorage
        ): Boolean {
            // Only an explicit 0 returns early; any other value falls through to the consent
            // checks.
            when (sharedPreferencesStorage.getGdprApplies()) {
                0 -> {
                    SdkController.handleEvent(LREvent.NOT_SUBJECT_TO_GDPR)
                    return false
                }
            }
            val tc = sharedPreferencesStorage.getTcString().orEmpty()
            // An absent or empty string means no consent yet, so the interface is shown before any
            // parsing.
            if (sharedPreferencesStorage.getTcString().isNullOrEmpty()) return true
            val tcObject = ConsentStringParser().parse(tc)
            val timestamp = tcObject.coreSegment.lastUpdated.toEpochMilli()
            // Only an explicit false measures from the last user interaction; a null configuration
            // or flag uses the string's lastUpdated time.
            if (configuration?.suppressUserInterface == false) {
                return isRedisplayDue(
                    configuration,
                    sharedPreferencesStorage,
                    sharedPreferencesStorage.getLastUserInteractionTime()
                )
            }
            // Without a configuration the interface is always shown.
            return if (configuration != null)
                isRedisplayDue(configuration, sharedPreferencesStorage, timestamp)
            else
                true
        }

        /**
         * Resetting the resurface time to 0 makes the next check recompute it from this
         * interaction.
         */
        fun recordConsent(sharedPreferencesStorage: ConsentStorage) {
            sharedPreferencesStorage.setLastUserInteractionTime(Clock.now().time)
            sharedPreferencesStorage.setNextResurfaceTime(0L)
        }

        /**
         * Collects the delays from `configuration.redisplayAfter.*` (seconds) whose matching
         * [ConsentStorage] flag is set, plus a fixed 390-day default, and takes the smallest.
         * Returns `true` when no reference time or delay is available, or once the current time
         * has reached the earlier of `referenceTime + delay` and the stored
         * [ConsentStorage.nextResurfaceTime]; the new resurface time is stored when it is earlier
         * or none was stored yet.
         */
        private fun isRedisplayDue(
            configuration: Configuration,
            storage: ConsentStorage,
            referenceTime: Long
        ): Boolean {
            val nextResurfaceTime = storage.getNextResurfaceTime()
            val list = mutableListOf<Long>()
            if (storage.isGvlUpdated())
                // Configured delays are seconds; times 1000 gives milliseconds to match Clock
                // times.
                configuration.redisplayAfter?.vendorChange?.let { list.add(it * 1000) }
            if (storage.isConfigurationUpdated())
                configuration.redisplayAfter?.configChange?.let { list.add(it * 1000) }
            if (storage.isConsentAccept())
                configuration.redisplayAfter?.accept?.let { list.add(it * 1000) }
            if (storage.isConsentDeny())
                configuration.redisplayAfter?.reject?.let { list.add(it * 1000) }
            // 390 days = 33,696,000,000 ms. It is always added, so the list is never empty and the
            // minimum never exceeds it.
            val defaultDelay = 1_000L * 60 * 60 * 24 * 390
            list.add(defaultDelay)
            val delay = list.minOrNull() ?: 0L
            // An unset reference time or a zero configured delay makes the interface due at once.
            if (referenceTime == 0L || delay == 0L) return true
            val now = Clock.now().time
            // The stored time only moves earlier: reference 1,000 plus delay 500 gives 1,500,
            // which replaces a stored 2,000, while a sum of 2,500 leaves 2,000 in place.
            return if (nextResurfaceTime != 0L) {
                if (referenceTime + delay < nextResurfaceTime) {
                    storage.setNextResurfaceTime(referenceTime + delay)
                    now >= referenceTime + delay
                } else
                    now >= nextResurfaceTime
            } else {
                storage.setNextResurfaceTime(referenceTime + delay)
                now >= referenceTime + delay
            }
        }
    }
}
