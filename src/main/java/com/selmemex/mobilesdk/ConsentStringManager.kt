/*
 * Builds, stores and announces a TCF-style consent string in one of two modes: a standard mode,
 * and a custom mode that works on ids above the standard ranges shifted down into them. Ids come
 * from the offline vendor list and, when given, from a user's ConsentData, trimmed by the retail
 * configuration. These feed a TcStringBuilder. onTcStringReceived then encodes the parts, keeps
 * both the parts and the string, writes them to ConsentStorage and notifies the callback. In
 * custom mode it also uploads a log and records the consent. The tcString and consentString fields
 * are the state shared across these steps, and the persist and notify steps read them with
 * non-null assertions.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.consentbuilder.ConsentStringEncoder
import com.selmemex.mobilesdk.consentbuilder.ConsentStringParser
import com.selmemex.mobilesdk.consentbuilder.TcStringBuilder
import com.selmemex.mobilesdk.consentbuilder.TcStringParts
import com.selmemex.mobilesdk.database.PrivacyRepository
import com.selmemex.mobilesdk.log.LogUploader
import com.selmemex.mobilesdk.network.ApiClient
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.storage.ConsentStorage
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import com.selmemex.mobilesdk.tcstring.publishertc.PublisherTcEntry
import com.selmemex.mobilesdk.util.Instant
import com.selmemex.mobilesdk.util.TcStringEncoder
import com.selmemex.mobilesdk.util.logInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Most collaborators are nullable, and each step that uses one degrades to an empty set, a default
 * value or a skipped write when it is absent.
 */
internal class ConsentStringManager constructor(
    private val isCustomMode: Boolean,
    private var callback: LRConsentStringUpdateCallback?,
    private val consentDatabase: PrivacyRepository?,
    private val vendorListProvider: VendorListManager?,
    private val consentStorage: ConsentStorage?,
    private val configurationProvider: RetailConfigFetcher?,
    private val encoder: ConsentStringEncoder,
    private val decoder: ConsentStringParser
) {
    /**
     * Parsed form of the current consent, kept in step with consentString; its created timestamp
     * is reused by the next build.
     */
    private var tcString: TcStringParts? = null
    /**
     * Encoded form of tcString, set only in init and in onTcStringReceived.
     */
    private var consentString: String? = null

    /**
     * Custom and standard modes read separate stored strings, so each mode resumes from its own
     * last consent; nothing is parsed when none is stored.
     */
    init {
        consentString = if (isCustomMode) {
            consentStorage?.getSelmeMexTcString()
        } else {
            consentStorage?.getTcString()
        }
        consentString?.let { tcString = decoder.parse(it) }
    }

    fun setCallback(callback: LRConsentStringUpdateCallback?) {
        this.callback = callback
    }

    /**
     * Builds from the vendor list alone with includeConsents false, which empties most consent
     * sets (see the getters below) rather than granting them.
     */
    suspend fun refreshConsentString(origin: EventOrigin) {
        onTcStringReceived(buildTcString(null, false), origin)
    }

    fun getTcString(): TcStringParts? {
        return tcString
    }

    /**
     * With includeConsents true and a non-null consentData, the user's choices replace the
     * vendor-list-derived sets; with null, every vendor-list id is granted.
     */
    suspend fun applyConsentData(consentData: ConsentData?, origin: EventOrigin) {
        onTcStringReceived(buildTcString(consentData), origin)
    }

    /**
     * Returns the union of every vendor's special features. In custom mode only ids above 12
     * survive, shifted down: {3, 14, 17} becomes {2, 5}.
     */
    private fun getSpecialFeatureIds(includeConsents: Boolean, vendorList: VendorList?): Set<Int> {
        if (!includeConsents) return mutableSetOf()
        val allIds =
            vendorList?.vendorsList?.flatMap { it.specialFeatures ?: emptyList() } ?: return mutableSetOf()

        // Custom mode keeps only the ids above the standard range, shifted down into it
        return if (isCustomMode) {
            allIds.filter { it > 12 }.map { it - 12 }.toMutableSet()
        } else {
            allIds.toMutableSet()
        }
    }

    /**
     * Same scheme as special features with an offset of 24. In standard mode no upper bound is
     * applied, so ids above 24 pass through unchanged.
     */
    private fun getPurposeIds(includeConsents: Boolean, vendorList: VendorList?): Set<Int> {
        if (!includeConsents) return mutableSetOf()
        val allIds =
            vendorList?.vendorsList?.flatMap { it.purposes ?: emptyList() } ?: return mutableSetOf()

        return if (isCustomMode) {
            allIds.filter { it > 24 }.map { it - 24 }.toMutableSet()
        } else {
            allIds.toMutableSet()
        }
    }

    /**
     * When includeConsents is false, the result is empty unless handleLegIntOnAcceptAndDenyAll is
     * explicitly false. A missing configuration counts as not false, so it also yields an empty
     * set.
     */
    private fun getLegIntPurposeIds(includeConsents: Boolean, vendorList: VendorList?): Set<Int> {
        if (!includeConsents && (configurationProvider?.configuration?.consentDataConfig?.handleLegIntOnAcceptAndDenyAll != false)) {
            return mutableSetOf()
        }
        val allIds =
            vendorList?.vendorsList?.flatMap { it.legIntPurposes ?: emptyList() } ?: return mutableSetOf()

        return if (isCustomMode) {
            allIds.filter { it > 24 }.map { it - 24 }.toMutableSet()
        } else {
            allIds.toMutableSet()
        }
    }

    /**
     * Selects vendors having non-empty legIntPurposes (includeLegInt) or non-empty purposes. With
     * includeConsents false, only the legitimate-interest call can return ids, and only when
     * handleLegIntOnAcceptAndDenyAll is explicitly false.
     */
    private fun getVendorIds(
        includeConsents: Boolean, includeLegInt: Boolean, vendorList: VendorList?
    ): Set<Int> {
        if (!includeConsents && (!includeLegInt || (configurationProvider?.configuration?.consentDataConfig?.handleLegIntOnAcceptAndDenyAll != false))) {
            return mutableSetOf()
        }

        val allIds = vendorList?.vendorsList?.filter {
            if (includeLegInt)
                !it.legIntPurposes.isNullOrEmpty()
            else
                !it.purposes.isNullOrEmpty()
        }?.map { it.id }
        allIds ?: return mutableSetOf()

        // Custom vendors are numbered above 10000
        return if (isCustomMode) {
            // Custom vendors: 10003 becomes 3, and 10000 itself is dropped. Standard mode keeps
            // ids up to and including 10000.
            allIds.filter { it > 10000 }.map { it - 10000 }.toMutableSet()
        } else {
            allIds.filter { it <= 10000 }.toMutableSet()
        }

    }

    /**
     * Mutates the caller's consentData sets first, then returns a fresh ConsentData holding copies
     * filtered to the mode's range. Example in custom mode: purposes {3, 26, 30} give {2, 6},
     * while standard mode gives {3}. Null fields become empty sets, and
     * publisherTransparencyConsent is passed through unchanged.
     */
    internal suspend fun buildAllowedConsentData(consentData: ConsentData?, vendorList: VendorList?): ConsentData {
        removeUnlistedEntries(consentData, vendorList)

        val specialFeaturesAllowed = consentData?.specialFeaturesAllowed?.let {
            if(isCustomMode)
                it.filter { id -> id > 12 }.map { id -> id - 12 }.toMutableSet()
            else
                it.filter { id -> id in 1..12 }.toMutableSet()
        }
        val purposesAllowed = consentData?.purposesAllowed?.let {
            if(isCustomMode)
                it.filter { id -> id > 24 }.map { id -> id - 24 }.toMutableSet()
            else
                it.filter { id -> id in 1..24 }.toMutableSet()
        }
        val purposesAllowedLegInt = consentData?.purposesLegIntAllowed?.let {
            if(isCustomMode)
                it.filter { id -> id > 24 }.map { id -> id - 24 }.toMutableSet()
            else
                it.filter { id -> id in 1..24 }.toMutableSet()
        }
        val vendorsAllowed = consentData?.vendorsAllowed?.let {
            if(isCustomMode)
                it.filter { id -> id > 10000 }.map { id -> id - 10000 }.toMutableSet()
            else
                it.filter { id -> id in 1..10000 }.toMutableSet()
        }
        val vendorsAllowedLegInt = consentData?.vendorLegIntAllowed?.let {
            if(isCustomMode)
                it.filter { id -> id > 10000 }.map { id -> id - 10000 }.toMutableSet()
            else
                it.filter { id -> id in 1..10000 }.toMutableSet()
        }

        return ConsentData(
            specialFeaturesAllowed ?: mutableSetOf(),
            purposesAllowed ?: mutableSetOf(),
            purposesAllowedLegInt ?: mutableSetOf(),
            vendorsAllowed ?: mutableSetOf(),
            vendorsAllowedLegInt ?: mutableSetOf(),
            consentData?.publisherTransparencyConsent
        )
    }

    /**
     * Runs only when the configuration lists at least one vendor. It removes entries in place from
     * the five sets of consentData, using filter objects built from the vendor list. Because it
     * changes the passed object, later reads of consentData in buildPublisherConsent see the
     * trimmed sets.
     */
    private fun removeUnlistedEntries(consentData: ConsentData?, vendorList: VendorList?) {
        configurationProvider?.configuration?.consentDataConfig?.vendors?.takeIf { it.isNotEmpty() }
            ?.let {
                consentData?.vendorsAllowed?.removeAll(
                    VendorIdsMissingFilter(
                        vendorList
                    )
                )
                consentData?.vendorLegIntAllowed?.removeAll(
                    VendorIdsMissingFilter(
                        vendorList
                    )
                )
                consentData?.purposesAllowed?.removeAll(
                    PurposeIdsMissingFilter(
                        vendorList
                    )
                )
                consentData?.purposesLegIntAllowed?.removeAll(
                    PurposeIdsMissingFilter(
                        vendorList
                    )
                )
                consentData?.specialFeaturesAllowed?.removeAll(
                    SpecialFeatureIdsMissingFilter(
                        vendorList
                    )
                )
            }
    }

    /**
     * All vendor-list sets are computed even when consentData is present, but each is used only as
     * the fallback when allowedConsentData is null, that is when consentData is null.
     */
    internal suspend fun buildTcString(
        consentData: ConsentData?, includeConsents: Boolean = true
    ): TcStringParts {
        // A null vendor list makes every derived set empty and the vendor list version 0.
        val currentVendorList = vendorListProvider?.offlineVendorList
        val allowedConsentData = consentData?.let { buildAllowedConsentData(it, currentVendorList) }
        val specialFeaturesOptIn = getSpecialFeatureIds(includeConsents, currentVendorList)
        val purposesAllowed = getPurposeIds(includeConsents, currentVendorList)
        val purposesLITransparency = getLegIntPurposeIds(includeConsents, currentVendorList)
        val vendors = getVendorIds(includeConsents, false, currentVendorList)
        val vendorsLegIntBits = getVendorIds(includeConsents, true, currentVendorList)
        val vendorListVersion = currentVendorList?.vendorListVersion ?: 0

        val languageCode = SdkController.resolveLocale()
        // Null and empty country codes both fall back to "AA".
        val publisherCountry =
            configurationProvider?.configuration?.publisherCountry?.takeIf { it.isNotEmpty() } ?: "AA"
        val purposeOneTreatment = configurationProvider?.configuration?.purposeOneTreatment ?: false
        // Null restriction entries are dropped and duplicates collapse into a set.
        val publisherRestrictions =
            configurationProvider?.configuration?.consentDataConfig?.publisherRestrictions?.filterNotNull()?.toSet()
                ?: HashSet<PublisherRestrictionEntry>()
        // Keeps the creation time of the previously held consent, so only the last-updated time
        // moves on rebuilds.
        val createdAt = tcString?.coreSegment?.created ?: Instant.now()!!

        val builder = TcStringBuilder()
            .setConsentRecordCreated(createdAt)
            .setConsentRecordLastUpdated(Instant.now()!!)
            .setCmpId(3)
            .setCmpVersion(1)
            .setConsentScreenId(1)
            .setConsentLanguage(languageCode)
            .setVendorListVersion(vendorListVersion)
            .setTcfPolicyVersion(2)
            .setIsServiceSpecific(true)
            .setUseNonStandardStacks(false)
            .setSpecialFeaturesOptIn(allowedConsentData?.specialFeaturesAllowed ?: specialFeaturesOptIn)
            .setPurposesConsent(allowedConsentData?.purposesAllowed ?: purposesAllowed)
            .setPurposesLITransparency(allowedConsentData?.purposesLegIntAllowed ?: purposesLITransparency)
            .setPurposeOneTreatment(purposeOneTreatment)
            .setPublisherCountryCode(publisherCountry)
            .setVendorsBitField(allowedConsentData?.vendorsAllowed ?: vendors)
            .setVendorLegIntsBitField(allowedConsentData?.vendorLegIntAllowed ?: vendorsLegIntBits)
            .setPubRestrictions(publisherRestrictions)

        // The publisher segment is added only when buildPublisherConsent returns an entry, so a
        // missing or disabled publisher config leaves it out.
        buildPublisherConsent(consentData, includeConsents)?.let {
            builder.setPublisherTc(it)
        }

        return builder.build()
    }

    private fun buildPublisherConsent(
        consentData: ConsentData?, includeConsents: Boolean
    ): PublisherTcEntry? {
        // enabled == false disables the segment; a null enabled still counts as enabled.
        val publisherConfig =
            configurationProvider?.configuration?.consentDataConfig?.publisher ?: return null
        return if (publisherConfig.enabled == false) null else {
            (if (includeConsents) {
                // When consentData is supplied without givenConsent == true, no publisher purposes
                // are set. Otherwise a configured purpose is kept when the user allowed it (or
                // there is no user set to check) and it lies in the mode's range. Elvis binds
                // tighter than &&, so a null set yields true before the range test. Custom
                // example: config [2, 25, 27] with allowed {25} gives {1}.
                val purposes = if (consentData != null && consentData.publisherTransparencyConsent?.givenConsent != true) {
                    emptySet()
                } else {
                    publisherConfig.purposes?.filter { consentData?.purposesAllowed?.contains(it) ?: true && if(isCustomMode) it > 24 else it <= 24 }
                        ?.map { if (it > 24) it - 24 else it }
                        ?.toSet()
                        ?: emptySet()
                }
                // Mirrors the purposes branch, using givenLegIntConsent and purposesLegIntAllowed.
                val legIntPurposes = if (consentData != null && consentData.publisherTransparencyConsent?.givenLegIntConsent != true) {
                    emptySet()
                } else {
                    publisherConfig.legIntPurposes?.filter { consentData?.purposesLegIntAllowed?.contains(it) ?: true && if(isCustomMode) it > 24 else it <= 24 }
                        ?.map { if (it > 24) it - 24 else it }
                        ?.toSet()
                        ?: emptySet()
                }

                val customPurposes = emptySet<Int>()
                val customLegIntPurposes = emptySet<Int>()

                PublisherTcEntry(
                    purposes,
                    legIntPurposes,
                    0,
                    customPurposes,
                    customLegIntPurposes,
                )
            } else {
                // Without consents the standard mode sends an empty publisher segment; custom mode
                // may still add locked purposes below.
                val customPurposes = emptySet<Int>()
                val customLegIntPurposes = emptySet<Int>()
                PublisherTcEntry(
                    emptySet(),
                    emptySet(),
                    0,
                    customPurposes,
                    customLegIntPurposes,
                )
            }).let { publisherTc ->
                if (isCustomMode) applyLockedPurposes(publisherTc) else publisherTc
            }
        }
    }

    /**
     * Adds the configured purposes and leg-int purposes that are also listed in lockedPurposes and
     * lie above 24, shifted by 24, to whatever the entry already holds. The two custom purpose
     * sets of the result are always empty.
     */
    private fun applyLockedPurposes(publisherTc: PublisherTcEntry): PublisherTcEntry {
        val publisherConfig = configurationProvider?.configuration?.consentDataConfig?.publisher

        val lockedPurposes = publisherConfig?.lockedPurposes ?: emptyList()

        val pubPurposes = publisherConfig?.purposes
            ?.filter { it in lockedPurposes && it > 24 }
            ?.map { if (it > 24) it - 24 else it }
            ?.toSet()
            ?: emptySet()

        val pubPurposesLI = publisherConfig?.legIntPurposes
            ?.filter { it in lockedPurposes && it > 24 }
            ?.map { if (it > 24) it - 24 else it }
            ?.toSet()
            ?: emptySet()

        return PublisherTcEntry(
            publisherTc.pubPurposes union pubPurposes,
            publisherTc.pubPurposesLI union pubPurposesLI,
            0,
            emptySet(),
            emptySet(),
        )
    }

    /**
     * Cancels the shared update job only while it is active and no standard string is stored yet.
     * This runs before notifySdkConsent, so it tests the stored value from before this update. The
     * check reads the standard string in both modes.
     */
    private fun cancelPendingJob() {
        val job = SdkController.updateJob
        if (job != null && job.isActive && consentStorage?.getTcString().isNullOrEmpty()) {
            SdkController.updateJob?.cancel()
        }
    }

    /**
     * Requires consentString to be non-null, which onTcStringReceived guarantees by assigning it
     * first.
     */
    private fun notifySdkConsent() {
        if (isCustomMode) {
            consentStorage?.setSelmeMexTcString(consentString!!)
        } else {
            // Restrictions are written per purpose further down, so the old ones are cleared
            // before the new ones are stored.
            consentStorage?.clearPublisherRestrictions()
            consentStorage?.setTcString(consentString!!)
            val publisherCode = tcString?.coreSegment?.publisherCountryCode ?: "AA"
            val oob = tcString?.coreSegment?.isOutOfBand ?: false
            consentStorage?.initDefaults(publisherCode, if (oob) 1 else 0)
            consentStorage?.setUseNonStandardStacks(0)
            // Each bitString call receives the set's largest id as its length, or 0 when the set
            // is empty or null.
            consentStorage?.setVendorConsents(TcStringEncoder.bitString(tcString?.coreSegment?.vendorConsents?.maxOrNull() ?: 0, tcString?.coreSegment?.vendorConsents))
            consentStorage?.setVendorLegitimateInterests(TcStringEncoder.bitString(tcString?.coreSegment?.vendorLegInts?.maxOrNull() ?: 0, tcString?.coreSegment?.vendorLegInts))
            consentStorage?.setPurposeConsents(TcStringEncoder.bitString(tcString?.coreSegment?.purposesConsent?.maxOrNull() ?: 0, tcString?.coreSegment?.purposesConsent))
            consentStorage?.setPurposeLegitimateInterests(TcStringEncoder.bitString(tcString?.coreSegment?.purposesLegInt?.maxOrNull() ?: 0, tcString?.coreSegment?.purposesLegInt))
            consentStorage?.setSpecialFeaturesOptIns(TcStringEncoder.bitString(tcString?.coreSegment?.specialFeatureOptIns?.maxOrNull() ?: 0, tcString?.coreSegment?.specialFeatureOptIns))
            // Restrictions are grouped by purpose id, with null grouped as 0. The strings of each
            // group are merged position by position, taking the first character that isn't '_' and
            // padding to the longest string. For example, "1_" and "_2_" merge to "12_".
            tcString?.coreSegment?.publisherRestrictions?.groupBy { it.purposeId ?: 0 }?.forEach { (purposeId, restrictions) ->
                val strings = restrictions.map { TcStringEncoder.restrictionString(it) }
                val merged = CharArray(strings.maxOf { it.length }) { i -> strings.map { it.getOrElse(i) { '_' } }.firstOrNull { it != '_' } ?: '_' }
                consentStorage?.setPublisherRestriction(String(merged), purposeId)
            }
            // The publisher segment fields use the same bitString scheme; when there is no
            // segment, each field receives length 0 and a null set.
            consentStorage?.setPublisherConsent(TcStringEncoder.bitString(tcString?.publisherTcSegment?.pubPurposes?.maxOrNull() ?: 0, tcString?.publisherTcSegment?.pubPurposes))
            consentStorage?.setPublisherLegitimateInterests(TcStringEncoder.bitString(tcString?.publisherTcSegment?.pubPurposesLI?.maxOrNull() ?: 0, tcString?.publisherTcSegment?.pubPurposesLI))
            consentStorage?.setPublisherCustomPurposesConsents(TcStringEncoder.bitString(tcString?.publisherTcSegment?.pubCustomPurposes?.maxOrNull() ?: 0, tcString?.publisherTcSegment?.pubCustomPurposes))
            consentStorage?.setPublisherCustomPurposesLegitimateInterests(TcStringEncoder.bitString(tcString?.publisherTcSegment?.pubCustomPurposesLI?.maxOrNull() ?: 0, tcString?.publisherTcSegment?.pubCustomPurposesLI))
        }
    }

    /**
     * Both branches assert that consentString is non-null, so this method must only run after a
     * string has been encoded.
     */
    internal suspend fun sendConsentUpdate(origin: EventOrigin) {
        logInfo(this, "Consent is updated: $consentString")
        if (!isCustomMode) {
            callback?.vendorStringUpdated(consentString!!)
        } else {
            callback?.customVendorStringUpdated(consentString!!)
            // The upload runs in its own coroutine on Dispatchers.IO without being awaited, so
            // checkAndSync and recordConsent continue while it is still in flight.
            CoroutineScope(Dispatchers.IO).launch {
                val vendorList = vendorListProvider?.offlineVendorList
                LogUploader(
                    logData = null,
                    consentData = consentStorage,
                    configHolder = configurationProvider,
                    logDatabase = consentDatabase,
                    vendorList = vendorList,
                    eventOrigin = origin
                ).upload(
                    ApiClient("https://collector.example/api/")
                )
            }
            checkAndSync()
            // Custom mode requires consentStorage here; a null store throws at this point, after
            // the callback and upload launch have already happened.
            ConsentRedisplayPolicy.recordConsent(consentStorage!!)
        }
    }

    /**
     * Sends the daily-activity event only when the SdkController reports that a refresh is due
     * today.
     */
    internal suspend fun checkAndSync() {
        if (SdkController.shouldRefreshToday()) {
            SdkController.sendDauEvent()
        }
    }

    /**
     * The order matters. The string and the parts are stored before the job check, the persist
     * step and the notify step, because those later steps read the fields rather than the
     * arguments.
     */
    internal suspend fun onTcStringReceived(parts: TcStringParts, origin: EventOrigin) {
        consentString = encoder.encode(parts)
        tcString = parts
        cancelPendingJob()
        notifySdkConsent()
        sendConsentUpdate(origin)
    }
}
