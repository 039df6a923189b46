/*
 * Wraps a SharedPreferences instance as a typed store for consent data, where each getter or
 * setter pairs one fixed key with a string or int read or write. Every write opens its own editor
 * and calls apply. Construction seeds default values when no TC string is stored.
 * loadPendingValues snapshots matching stored entries into pendingValues, and flushPendingValues
 * later writes that snapshot back and empties it, so they are meant to be called in that order
 * around work that rewrites the store. A missing int key reads as -1, which two getters turn into
 * null.
 */
package com.selmemex.mobilesdk.storage

import android.content.SharedPreferences
import com.selmemex.mobilesdk.util.PrivacyManagerResources.IabTcfKey
import com.selmemex.mobilesdk.util.PrivacyManagerResources.SelmeMexKey
import com.selmemex.mobilesdk.util.PrivacyManagerResources.lrKeys
import com.selmemex.mobilesdk.util.PrivacyManagerResources.tcfKeys

class ConsentStorage(
    private val preferences: SharedPreferences,
) {

    /**
     * Filled by loadPendingValues and drained by flushPendingValues; values are only String or
     * Int, as produced by readValue.
     */
    private var pendingValues: HashMap<String, Any> = hashMapOf()

    init {
        // When the TC string is null or empty, initDefaults writes the CMP SDK id 3, SDK version
        // 1, policy version 2, publisher CC "AA" and purpose-one treatment 0. A non-empty TC
        // string leaves these keys untouched.
        val consentString = getTcString()

        if (consentString.isNullOrEmpty()) {
            initDefaults(
                DEFAULT_PUBLISHER_CC,
                DEFAULT_PUBLISHER_PURPOSE_ONE_TREATMENT,
            )
        }
    }

    // Stored values are either strings or ints; fall back to the int form when the value is not a string.
    private fun readValue(preferences: SharedPreferences, key: String): Any? {
        // getString throws ClassCastException when the key holds a non-string value, which is what
        // sends control to the int read.
        return try {
            readString(preferences, key)
        } catch (e: ClassCastException) {
            readInt(preferences, key)
        }
    }

    private fun readString(preferences: SharedPreferences, key: String) =
        preferences.getString(key, null)

    /**
     * Returns -1 (DEFAULT_VALUE) when the key is absent, so a stored -1 reads the same as a
     * missing entry.
     */
    private fun readInt(preferences: SharedPreferences, key: String) =
        preferences.getInt(key, DEFAULT_VALUE)

    /**
     * apply updates the in-memory value at once and writes to disk in the background; a run of
     * setters is not one atomic edit.
     */
    private fun writeString(preferences: SharedPreferences, key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    private fun writeInt(preferences: SharedPreferences, key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    /**
     * Yields null when readInt returns -1, that is when the key is absent; a stored 1 returns 1.
     */
    fun getUseNonStandardStacks(): Int? {
        readInt(preferences, IabTcfKey.IABTCF_USE_NON_STANDARD_STACKS_KEY.value).takeIf {
            it != DEFAULT_VALUE
        }?.let {
            return it
        }
        return null
    }

    fun setUseNonStandardStacks(useNonStandardStacks: Int) {
        writeInt(preferences, IabTcfKey.IABTCF_USE_NON_STANDARD_STACKS_KEY.value, useNonStandardStacks)
    }

    fun getVendorConsents(): String? {
        return readString(preferences, IabTcfKey.IABTCF_VENDOR_CONSENTS_KEY.value)
    }

    fun setVendorConsents(vendorConsents: String) {
        writeString(preferences, IabTcfKey.IABTCF_VENDOR_CONSENTS_KEY.value, vendorConsents)
    }

    fun getVendorLegitimateInterests(): String? {
        return readString(preferences, IabTcfKey.IABTCF_VENDOR_LEGITIMATE_INTERESTS_KEY.value)
    }

    fun setVendorLegitimateInterests(vendorLegitimateInterests: String) {
        writeString(preferences, IabTcfKey.IABTCF_VENDOR_LEGITIMATE_INTERESTS_KEY.value, vendorLegitimateInterests)
    }

    private fun removeKey(preferences: SharedPreferences, key: String) {
        preferences.edit().remove(key).apply()
    }

    /**
     * Removes every entry written by setPublisherRestriction, whose keys are the restrictions
     * prefix followed by an index.
     */
    fun clearPublisherRestrictions() {
        // filter builds a separate list of keys before any removeKey call runs.
        preferences.all.keys.filter {
            it.startsWith(IabTcfKey.IABTCF_PUBLISHER_RESTRICTIONS_KEY.value)
        }.forEach {
            removeKey(preferences, it)
        }
    }

    /**
     * First pass copies every entry whose key equals a tcfKeys value or starts with the publisher
     * restrictions prefix; second pass copies entries whose key equals an lrKeys value. Other keys
     * are ignored. A prefixed key matches on every turn of the inner loop, but each turn writes
     * the same map entry.
     */
    fun loadPendingValues() {
        val sharedPrefKeys = preferences.all

        for ((key, _) in sharedPrefKeys) {
            for (iabTcfKey in tcfKeys) {
                if (key == iabTcfKey.value || key.startsWith(IabTcfKey.IABTCF_PUBLISHER_RESTRICTIONS_KEY.value)) {
                    // The value is re-read by key through the typed getters rather than taken from
                    // the map, so it arrives as String or Int.
                    val value = readValue(preferences, key)
                    pendingValues[key] = value!!
                }
            }
        }

        for ((key, _) in sharedPrefKeys) {
            for (selmeMexKey in lrKeys) {
                if (key == selmeMexKey.value) {
                    val value = readValue(preferences, key)
                    pendingValues[key] = value!!
                }
            }
        }
    }

    /**
     * Writes each entry back with the matching typed writer, then replaces the map so a second
     * flush writes nothing. Values are the ones captured at load time, so a key changed between
     * load and flush reverts to the snapshot, and a key removed meanwhile is written again.
     */
    fun flushPendingValues() {
        pendingValues.forEach { iabValue ->
            if (iabValue.value is String) {
                writeString(preferences, iabValue.key, iabValue.value as String)
            }
            if (iabValue.value is Int) {
                writeInt(preferences, iabValue.key, iabValue.value as Int)
            }
        }
        pendingValues = hashMapOf()
    }

    fun setCmpSdkId() {
        writeInt(preferences, IabTcfKey.IABTCF_CMP_SDK_ID_KEY.value, SDK_ID)
    }

    fun setCmpSdkVersion() {
        writeInt(preferences, IabTcfKey.IABTCF_CMP_SDK_VERSION_KEY.value, SDK_VERSION)
    }

    fun setPolicyVersion() {
        writeInt(preferences, IabTcfKey.IABTCF_POLICY_VERSION_KEY.value, POLICY_VERSION)
    }

    /**
     * init passes DEFAULT_PUBLISHER_CC and DEFAULT_PUBLISHER_PURPOSE_ONE_TREATMENT here; the five
     * keys are written by five separate apply calls.
     */
    fun initDefaults(publisherCC: String, purposeOneTreatment: Int) {
        setCmpSdkId()
        setCmpSdkVersion()
        setPolicyVersion()
        setPublisherCC(publisherCC)
        setPurposeOneTreatment(purposeOneTreatment)
    }

    fun getAddtlConsent(): String? {
        return readString(preferences, IabTcfKey.IABTCF_ADDTLCONSENT_KEY.value)
    }

    fun setAddtlConsent(IABTCF_AddtlConsent: String) {
        writeString(preferences, IabTcfKey.IABTCF_ADDTLCONSENT_KEY.value, IABTCF_AddtlConsent)
    }

    /**
     * Returns -1 until a value is written; initDefaults stores 3.
     */
    fun getCmpSdkId(): Int {
        return readInt(preferences, IabTcfKey.IABTCF_CMP_SDK_ID_KEY.value)
    }

    fun getCmpSdkVersion() =
        readInt(preferences, IabTcfKey.IABTCF_CMP_SDK_VERSION_KEY.value)

    fun getPublisherCC(): String? {
        return readString(preferences, IabTcfKey.IABTCF_PUBLISHER_CC_KEY.value)
    }

    fun setPublisherCC(publisherCC: String) {
        writeString(preferences, IabTcfKey.IABTCF_PUBLISHER_CC_KEY.value, publisherCC)
    }

    /**
     * Same -1 to null mapping as getUseNonStandardStacks, written as one expression.
     */
    fun getGdprApplies(): Int? {
        return readInt(preferences, IabTcfKey.IABTCF_GDPR_APPLIES_KEY.value).takeIf {
            it != DEFAULT_VALUE
        }
    }

    fun setGdprApplies(gdprApplies: Int) {
        writeInt(preferences, IabTcfKey.IABTCF_GDPR_APPLIES_KEY.value, gdprApplies)
    }

    fun getPublisherConsent(): String? {
        return readString(preferences, IabTcfKey.IABTCF_PUBLISHER_CONSENT_KEY.value)
    }

    fun setPublisherConsent(publisherConsent: String) {
        writeString(preferences, IabTcfKey.IABTCF_PUBLISHER_CONSENT_KEY.value, publisherConsent)
    }

    fun getPublisherCustomPurposesConsents(): String? {
        return readString(preferences, IabTcfKey.IABTCF_PUBLISHER_CUSTOM_PURPOSES_CONSENTS_KEY.value)
    }

    fun setPublisherCustomPurposesConsents(publisherCustomPurposesConsents: String) {
        writeString(
            preferences,
            IabTcfKey.IABTCF_PUBLISHER_CUSTOM_PURPOSES_CONSENTS_KEY.value,
            publisherCustomPurposesConsents
        )
    }

    fun getPublisherCustomPurposesLegitimateInterests(): String? {
        return readString(
            preferences,
            IabTcfKey.IABTCF_PUBLISHER_CUSTOM_PURPOSES_LEGITIMATE_INTERESTS_KEY.value
        )
    }

    fun setPublisherCustomPurposesLegitimateInterests(publisherCustomPurposesLegitimateInterests: String) {
        writeString(
            preferences,
            IabTcfKey.IABTCF_PUBLISHER_CUSTOM_PURPOSES_LEGITIMATE_INTERESTS_KEY.value,
            publisherCustomPurposesLegitimateInterests
        )
    }

    fun getPublisherLegitimateInterests(): String? {
        return readString(preferences, IabTcfKey.IABTCF_PUBLISHER_LEGITIMATE_INTERESTS_KEY.value)
    }

    fun setPublisherLegitimateInterests(publisherLegitimateInterests: String) {
        writeString(
            preferences,
            IabTcfKey.IABTCF_PUBLISHER_LEGITIMATE_INTERESTS_KEY.value,
            publisherLegitimateInterests
        )
    }

    fun getPurposeConsents(): String? {
        return readString(preferences, IabTcfKey.IABTCF_PURPOSE_CONSENTS_KEY.value)
    }

    fun setPurposeConsents(purposeConsents: String) {
        writeString(preferences, IabTcfKey.IABTCF_PURPOSE_CONSENTS_KEY.value, purposeConsents)
    }

    fun getPurposeLegitimateInterests(): String? {
        return readString(preferences, IabTcfKey.IABTCF_PURPOSE_LEGITIMATE_INTERESTS_KEY.value)
    }

    fun setPurposeLegitimateInterests(purposeLegitimateInterests: String) {
        writeString(
            preferences,
            IabTcfKey.IABTCF_PURPOSE_LEGITIMATE_INTERESTS_KEY.value,
            purposeLegitimateInterests
        )
    }

    /**
     * Returns the raw int, -1 when absent; init's defaults store 0 on a store without a TC string.
     */
    fun getPurposeOneTreatment() =
        readInt(preferences, IabTcfKey.IABTCF_PURPOSE_ONE_TREATMENT_KEY.value)

    fun setPurposeOneTreatment(purposeOneTreatment: Int) {
        writeInt(
            preferences,
            IabTcfKey.IABTCF_PURPOSE_ONE_TREATMENT_KEY.value,
            purposeOneTreatment
        )
    }

    fun getSpecialFeaturesOptIns(): String? {
        return readString(preferences, IabTcfKey.IABTCF_SPECIAL_FEATURES_OPT_INS_KEY.value)
    }

    fun setSpecialFeaturesOptIns(specialFeaturesOptIns: String) {
        writeString(
            preferences,
            IabTcfKey.IABTCF_SPECIAL_FEATURES_OPT_INS_KEY.value,
            specialFeaturesOptIns
        )
    }

    fun getTcString(): String? {
        return readString(preferences, IabTcfKey.IABTCF_TC_STRING_KEY.value)
    }

    fun setTcString(tcString: String) {
        writeString(preferences, IabTcfKey.IABTCF_TC_STRING_KEY.value, tcString)
    }

    /**
     * Kept under its own key, separate from getTcString's, and not consulted by init.
     */
    fun getSelmeMexTcString(): String? {
        return readString(preferences, SelmeMexKey.LIVE_RAMP_TC_STRING_KEY.value)
    }

    fun setSelmeMexTcString(tcString: String) {
        writeString(preferences, SelmeMexKey.LIVE_RAMP_TC_STRING_KEY.value, tcString)
    }

    fun getPolicyVersion(): Int {
        return readInt(preferences, IabTcfKey.IABTCF_POLICY_VERSION_KEY.value)
    }

    /**
     * The key is the restrictions prefix with the index appended as decimal text, so index 2 gives
     * prefix + "2"; clearPublisherRestrictions and loadPendingValues find these keys by that
     * prefix.
     */
    fun setPublisherRestriction(publisherRestriction: String, index: Int) {
        writeString(
            preferences,
            IabTcfKey.IABTCF_PUBLISHER_RESTRICTIONS_KEY.value + index,
            publisherRestriction
        )
    }

    fun getSelmeMexAuditId() =
        readString(preferences, SelmeMexKey.LIVE_RAMP_AUDIT_ID_KEY.value)

    fun setSelmeMexAuditId(auditId: String) {
        writeString(preferences, SelmeMexKey.LIVE_RAMP_AUDIT_ID_KEY.value, auditId)
    }

    fun isConfigurationUpdated(): Boolean {
        // A missing or empty value becomes "false"; toBoolean is true only for "true" ignoring
        // case, so "TRUE" gives true and "yes" gives false.
        return readString(preferences, SelmeMexKey.CONFIGURATION_UPDATED.value).orEmpty()
            .ifEmpty { "false" }.toBoolean()
    }

    fun setConfigurationUpdated(updated: Boolean) {
        // Booleans are stored as the strings "true" or "false", matching the parsing in
        // isConfigurationUpdated.
        writeString(preferences, SelmeMexKey.CONFIGURATION_UPDATED.value, updated.toString())
    }

    fun isConsentDeny(): Boolean {
        // Same string-to-boolean parsing as isConfigurationUpdated; absent reads as false.
        return readString(preferences, SelmeMexKey.CONSENT_DENY.value).orEmpty()
            .ifEmpty { "false" }.toBoolean()
    }

    fun setConsentDeny(consentDeny: Boolean) {
        writeString(preferences, SelmeMexKey.CONSENT_DENY.value, consentDeny.toString())
    }

    fun isConsentAccept(): Boolean {
        // Same parsing as isConsentDeny; absent reads as false.
        return readString(preferences, SelmeMexKey.CONSENT_ACCEPT.value).orEmpty()
            .ifEmpty { "false" }.toBoolean()
    }

    fun setConsentAccept(consentAccept: Boolean) {
        writeString(preferences, SelmeMexKey.CONSENT_ACCEPT.value, consentAccept.toString())
    }

    fun isGvlUpdated(): Boolean {
        // Same parsing as the other flags; absent reads as false.
        return readString(preferences, SelmeMexKey.GVL_UPDATED.value).orEmpty()
            .ifEmpty { "false" }.toBoolean()
    }

    fun setGvlUpdated(isUpdated: Boolean) {
        writeString(preferences, SelmeMexKey.GVL_UPDATED.value, isUpdated.toString())
    }

    fun getAppIdTime(): String? {
        return readString(preferences, SelmeMexKey.APP_ID_TIME.value)
    }

    fun setAppIdTime(appIdTime: String) {
        writeString(preferences, SelmeMexKey.APP_ID_TIME.value, appIdTime)
    }

    fun getDailyActiveUsers(): Int {
        // Uses the key string held in the companion object rather than a key enum; returns -1 when
        // never set.
        return readInt(preferences, DAILY_ACTIVE_USERS_KEY)
    }

    fun setDailyActiveUsers(dailyActiveUsers: Int) {
        writeInt(preferences, DAILY_ACTIVE_USERS_KEY, dailyActiveUsers)
    }

    fun getLastUserInteractionTime(): Long {
        // Stored as a decimal string, so a stored "12345" returns 12345L and a missing key falls
        // back to "0" and returns 0.
        return (readString(preferences, SelmeMexKey.LAST_USER_INTERACTION_TIME.value) ?: "0").toLong()
    }

    fun setLastUserInteractionTime(lastUserInteractionTime: Long) {
        writeString(
            preferences,
            SelmeMexKey.LAST_USER_INTERACTION_TIME.value,
            lastUserInteractionTime.toString()
        )
    }

    fun getNextResurfaceTime(): Long {
        // Same string-encoded Long with a 0 fallback as getLastUserInteractionTime.
        return (readString(preferences, SelmeMexKey.NEXT_RESURFACE_TIME.value) ?: "0").toLong()
    }

    fun setNextResurfaceTime(nextResurfaceTime: Long) {
        writeString(
            preferences,
            SelmeMexKey.NEXT_RESURFACE_TIME.value,
            nextResurfaceTime.toString()
        )
    }

    /**
     * DEFAULT_VALUE is the unset marker for ints; SDK_ID, SDK_VERSION and POLICY_VERSION are the
     * fixed values written by initDefaults, and the two internal defaults are what init passes to
     * it.
     */
    companion object {
        private const val DEFAULT_VALUE = -1
        private const val SDK_ID = 3
        private const val SDK_VERSION = 1
        private const val POLICY_VERSION = 2
        internal const val DEFAULT_PUBLISHER_CC = "AA"
        internal const val DEFAULT_PUBLISHER_PURPOSE_ONE_TREATMENT = 0
        private const val DAILY_ACTIVE_USERS_KEY = "LR_daily_active_users"
    }
}
