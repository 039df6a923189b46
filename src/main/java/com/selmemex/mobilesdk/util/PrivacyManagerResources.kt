/*
 * Gathers fixed lookup tables for the privacy manager UI and its consent data: short names mapped
 * to drawable and font resource ids, response codes, and the key names for LR_ and IABTCF_ values.
 * Everything sits in one singleton object, so the tables are built once on first access and shared
 * by every caller. Nothing here computes; callers look up by exact string or enum constant.
 */
package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.R

object PrivacyManagerResources {
    /**
     * Pairs each outcome with an integer code; NO_INTERNET uses 0, which is not an HTTP status.
     */
    enum class ResponseCode(val value: Int) {
        OK(200),
        FORBIDDEN(403),
        NOT_FOUND(404),
        NO_INTERNET(0)
    }

    /**
     * Exposed as a read-only Map though built with mutableMapOf; a name not listed gives null from
     * get. no_icon maps to 0, which Android never assigns to a real resource.
     */
    val drawableIcons: Map<String, Int> = mutableMapOf(
        "consent" to R.drawable.lr_privacy_manager_ic_content,
        "done_all" to R.drawable.lr_privacy_manager_ic_done_all_white_24dp,
        "data_used" to R.drawable.lr_privacy_manager_ic_how_data_used,
        "measurement" to R.drawable.lr_privacy_manager_ic_measurement,
        "not_interested_black" to R.drawable.lr_privacy_manager_ic_not_interested_black_24dp,
        "not_interested_white" to R.drawable.lr_privacy_manager_ic_not_interested_white_24dp,
        "personalization" to R.drawable.lr_privacy_manager_ic_personalization,
        "preview" to R.drawable.lr_privacy_manager_ic_preview,
        "privacy_policy" to R.drawable.lr_privacy_manager_ic_privacy_policy,
        "storage_and_access" to R.drawable.lr_privacy_manager_ic_storage_and_access,
        "processing_data" to R.drawable.lr_privacy_manager_ic_who_is_processing_data,
        "why_data" to R.drawable.lr_privacy_manager_ic_why_data_used,
        "arrow_left" to R.drawable.lr_privacy_manager_ic_arrow_left,
        "arrow_left_white" to R.drawable.lr_privacy_manager_ic_arrow_left_white,
        "arrow_down" to R.drawable.lr_privacy_manager_ic_arrow_down_dark,
        "arrow_down_white" to R.drawable.lr_privacy_manager_ic_arrow_down_white,
        "no_icon" to 0
    )

    /**
     * Values need not be unique, e.g. lr-icons-new-topic-8 and -9 both give ic_37, and
     * how-is-my-data-used and lr-icons-new-topic-13 both give ic_20.
     */
    val topicIcons: Map<String, Int> = mutableMapOf(
        "consent" to R.drawable.ic_4,
        "cookie" to R.drawable.ic_5,
        "how-is-my-data-used" to R.drawable.ic_20,
        "lr-icons-new-topic-1" to R.drawable.ic_11,
        "lr-icons-new-topic-2" to R.drawable.ic_12,
        "lr-icons-new-topic-3" to R.drawable.ic_14,
        "lr-icons-new-topic-4" to R.drawable.ic_13,
        "lr-icons-new-topic-5" to R.drawable.ic_15,
        "lr-icons-new-topic-6" to R.drawable.ic_36,
        "lr-icons-new-topic-7" to R.drawable.ic_26,
        "lr-icons-new-topic-8" to R.drawable.ic_37,
        "lr-icons-new-topic-9" to R.drawable.ic_37,
        "lr-icons-new-topic-10" to R.drawable.ic_23,
        "lr-icons-new-topic-11" to R.drawable.ic_30,
        "lr-icons-new-topic-12" to R.drawable.ic_0,
        "lr-icons-new-topic-13" to R.drawable.ic_20,
        "lr-icons-new-topic-14" to R.drawable.ic_2,
        "lr-icons-new-topic-15" to R.drawable.ic_24,
        "processing" to R.drawable.ic_19,
        "purposes" to R.drawable.ic_18,
        "used" to R.drawable.ic_8
    )

    /**
     * Font names with weight suffixes mapped to bundled font resources.
     */
    val fonts: Map<String, Int> = mutableMapOf(
        "OpenSans" to R.font.lr_privacy_manager_open_sans_regular,
        "OpenSans-Bold" to R.font.lr_privacy_manager_open_sans_bold,
        "OpenSans-Semibold" to R.font.lr_privacy_manager_open_sans_semi_bold
    )

    /**
     * values() returns every constant in declaration order; this array is taken once and shared,
     * so a write into it is seen by all readers.
     */
    val lrKeys = SelmeMexKey.values()

    /**
     * A constant can be renamed without changing its string, but changing value changes the key
     * itself.
     */
    enum class SelmeMexKey(val value: String) {
        LIVE_RAMP_TC_STRING_KEY("LR_TCString"),
        LIVE_RAMP_AUDIT_ID_KEY("LR_auditId"),
        APP_ID_TIME("LR_appId"),
        LAST_USER_INTERACTION_TIME("LR_lastShownTime"),
        NEXT_RESURFACE_TIME("LR_nextResurfaceTime"),
        GVL_UPDATED("LR_gvlUpdated"),
        CONFIGURATION_UPDATED("LR_configurationUpdated"),
        CONSENT_ACCEPT("LR_consentAccept"),
        CONSENT_DENY("LR_consentDeny")
    }

    val tcfKeys = IabTcfKey.values()

    /**
     * The value strings follow the IABTCF_ key names of the IAB Transparency and Consent Framework
     * and must match them character for character.
     */
    enum class IabTcfKey(val value: String) {
        IABTCF_CMP_SDK_ID_KEY("IABTCF_CmpSdkID"),
        IABTCF_CMP_SDK_VERSION_KEY("IABTCF_CmpSdkVersion"),
        IABTCF_POLICY_VERSION_KEY("IABTCF_PolicyVersion"),
        IABTCF_GDPR_APPLIES_KEY("IABTCF_gdprApplies"),
        IABTCF_PUBLISHER_CC_KEY("IABTCF_PublisherCC"),
        IABTCF_PURPOSE_ONE_TREATMENT_KEY("IABTCF_PurposeOneTreatment"),
        IABTCF_USE_NON_STANDARD_STACKS_KEY("IABTCF_UseNonStandardStacks"),
        IABTCF_TC_STRING_KEY("IABTCF_TCString"),
        IABTCF_VENDOR_CONSENTS_KEY("IABTCF_VendorConsents"),
        IABTCF_VENDOR_LEGITIMATE_INTERESTS_KEY("IABTCF_VendorLegitimateInterests"),
        IABTCF_PURPOSE_CONSENTS_KEY("IABTCF_PurposeConsents"),
        IABTCF_PURPOSE_LEGITIMATE_INTERESTS_KEY("IABTCF_PurposeLegitimateInterests"),
        IABTCF_SPECIAL_FEATURES_OPT_INS_KEY("IABTCF_SpecialFeaturesOptIns"),
        IABTCF_PUBLISHER_RESTRICTIONS_KEY("IABTCF_PublisherRestrictions"),
        IABTCF_PUBLISHER_CONSENT_KEY("IABTCF_PublisherConsent"),
        IABTCF_PUBLISHER_LEGITIMATE_INTERESTS_KEY("IABTCF_PublisherLegitimateInterests"),
        IABTCF_PUBLISHER_CUSTOM_PURPOSES_CONSENTS_KEY("IABTCF_PublisherCustomPurposesConsents"),
        IABTCF_PUBLISHER_CUSTOM_PURPOSES_LEGITIMATE_INTERESTS_KEY(
            "IABTCF_PublisherCustomPurposesLegitimateInterests"
        ),
        IABTCF_ADDTLCONSENT_KEY("IABTCF_AddtlConsent")
    }

    /**
     * Kotlin's standard UTF-8 Charset.
     */
    val charset = Charsets.UTF_8
}
