/*
 * Holds one consent-data snapshot as a plain value; every field is nullable, so absent values stay
 * null.
 */
package com.selmemex.mobilesdk.model.tcfcommands

/**
 * Only listenerId is a var, so it can be set after construction, which also changes the generated
 * equals and hashCode.
 */
data class TCData(
    val tcString: String?,
    val tcfPolicyVersion: Int?,
    val cmpId: Int?,
    val cmpVersion: Int?,
    val gdprApplies: Boolean?,
    val eventStatus: String?,
    val cmpStatus: String?,
    val isServiceSpecific: Boolean?,
    val useNonStandardStacks: Boolean?,
    val publisherCC: String?,
    val purposeOneTreatment: Boolean?,
    val outOfBand: OutOfBand?,
    val purposes: PairConsents?,
    val vendor: PairConsents?,
    val specialFeatureOptins: Map<String, Boolean>?,
    val publisher: Publisher?,
    var listenerId: String?,
    val addtlConsent: String?,
)
