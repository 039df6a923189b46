package com.selmemex.mobilesdk

import android.content.Context
import com.selmemex.mobilesdk.events.LRPrivacyManagerCallback
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.lrcallbacks.LRConfigurationCallback
import com.selmemex.mobilesdk.lrcallbacks.LRGlobalVendorListCallback
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.ConsentRatesEvent
import com.selmemex.mobilesdk.model.VendorConsent
import com.selmemex.mobilesdk.model.VendorData
import com.selmemex.mobilesdk.model.configuration.PublisherConfiguration

/**
 * This is LRPrivacyManager is the receiver class for UI like Buttons, Switches, etc If you have a
 * custom UI for the configuration, then this is the only have to use.
 */
object LRPrivacyManager {
    /**
     * Set the Configuration which you want to use instead of the configuration fetched remotely
     *
     * @param lrConfiguration the privacy manager ID and the default configuration
     */
    fun configure(lrConfiguration: LRPrivacyManagerConfig) {
        // The config pairs the app ID with a fallback configuration to use instead of the remotely
        // fetched one.
        SdkController.configure(lrConfiguration)
    }

    /**
     * Gives back the privacy configuration that the sdk uses to configure itself
     *
     * @param callback Called after the configuration is given back
     */
    fun getConfiguration(callback: LRConfigurationCallback) {
        // The configuration comes back through the callback. Nothing is returned directly.
        SdkController.getConfiguration(callback)
    }

    /**
     * Gives back the purpose one configuration setting that sdk is using
     * @return The purpose one configuration setting
     */
    fun getPurposeOneTreatment() : Boolean{
        return SdkController.isPurposeOneTreatment()
    }

    /**
     * Gives back the global vendor list
     *
     * @param callback Calledback when the vendor list is ready
     */
    fun getGlobalVendorList(callback: LRGlobalVendorListCallback) {
        // The vendor list comes back through the callback, not as a return value.
        SdkController.getGlobalVendorList(callback)
    }

    /**
     * Initializes the Privacy Manager with the application context
     */
    fun initialize(context: Context, lrCompletionHandlerCallback: LRCompletionHandlerCallback) {
        SdkController.initialize(context, lrCompletionHandlerCallback)
    }

    /**
     * Shows the default dialog of the privacy manager to the user
     *
     * @param callback Calledback when the process is completed
     */
    fun presentUserInterface(callback: LRCompletionHandlerCallback) {
        SdkController.presentUi(callback)
    }

    /**
     * Gets the TC String from the sdk that is handled by the SelmeMex
     *
     * @return Returns TCString handled by SelmeMex
     */
    fun getLRTCString(): String? {
        // The LR string is whatever SdkController reports as additional consent.
        return SdkController.getAdditionalConsent()
    }

    /**
     * Gets the TC String from the sdk that is handled by the IAB
     *
     * @return Returns TCString handled by IAB
     */
    fun getIABTCString(): String? {
        // The IAB string is whatever SdkController reports as the consent string.
        return SdkController.getConsentString()
    }

    /**
     * Gets User's Audit ID
     *
     * @return Returns Audit ID of the user
     */
    fun getAuditId(): String?
    {
        return SdkController.getAuditId()
    }

    /**
     * Gets User's latest Auth Consent ID
     *
     * @return auth string
     */
    fun getACString(): String?
    {
        // The AC string is read from the consent ID held by SdkController.
        return SdkController.getConsentId()
    }

    /**
     * This is the counterpart of restoreSharedPreference. Both delegate the storage work to
     * SdkController.
     */
    fun persistSharedPreference() {
        SdkController.persistSharedPreference()
    }

    /**
     * Resets Auth Consent ID (AC String) and Audit ID on request.
     */
    fun resetAuditId() {
        // Delegates to refreshAuditId, which per the doc above resets both the audit ID and the AC
        // string.
        SdkController.refreshAuditId()
    }

    /**
     * Restores the consent data which stored in DataStorage
     */
    fun restoreSharedPreference() {
        SdkController.restoreSharedPreference()
    }

    /**
     * Gives consent to all purposes and vendors.
     *
     * @param callback Calledback when the process is completed
     */
    fun acceptAll(callback: LRCompletionHandlerCallback) {
        // Accept-all is giveConsent with null data. Passing null to giveConsent therefore has the
        // same effect.
        SdkController.giveConsent(callback, null)
    }

    /**
     * Gives consent with the given consent data.
     *
     * @param callback         Calledback when the process is completed
     */
    fun giveConsent(callback: LRCompletionHandlerCallback, consentData: ConsentData?) {
        // A null consentData takes the same path as acceptAll, so null means consent to
        // everything.
        SdkController.giveConsent(callback, consentData)
    }

    /**
     * Revokes all consents and purposes.
     *
     * @param callback Calledback when the process is completed
     */
    fun revokeAll(callback: LRCompletionHandlerCallback) {
        SdkController.revokeAll(callback)
    }

    /**
     * Sets the consent string update callback for the sdk. If any consent string is updated within
     * the session, the callback's function is called.
     *
     * @param consentUpdateCallback the callback to be called after consent string updated
     */
    fun setConsentStringUpdateCallback(consentUpdateCallback: LRConsentStringUpdateCallback) {
        SdkController.setConsentStringUpdateCallback(consentUpdateCallback)
    }

    /**
     * Sets the LRPrivacyManageCallback for to be able to get the events emitted by the Privacy Manager
     * @param callback LRPrivacyManagerCallback instance
     */
    fun setLRPrivacyManagerCallback(callback: LRPrivacyManagerCallback) {
        SdkController.setPrivacyManagerCallback(callback)
    }

    /**
     * Clears the consent callbacks added to the sdk
     */
    fun removeConsentStringUpdateCallback() {
        // Only the consent string callback is cleared. The privacy manager callback stays until
        // removeLRPrivacyManagerCallback.
        SdkController.clearConsentCallbacks()
    }

    /**
     * Removes LRPrivacyManager callbacks if there are any added.
     */
    fun removeLRPrivacyManagerCallback() {
        // Only the privacy manager callback is cleared. The consent string callback is left as it
        // is.
        SdkController.clearPrivacyCallback()
    }

    /**
     * Sets the given value as the language of the privacy manager.
     * @param code The language code of the language that is wanted to be used in the SDK.
     */
    fun setLanguage(code: String) {
        SdkController.setLanguage(code)
    }

    /**
     * @return Returns the language code that used as the current language of the SDK.
     */
    fun currentLocale(): String {
        return SdkController.getLanguage()
    }

    /**
     * Gives back the current consent type of user which is set when presenting Ui or when giving
     * consent manually. Value will be null until a user consent type is
     * presented or given.
     *
     * @return ConsentRatesEvent value for user.
     */
    fun getConsentType(): ConsentRatesEvent? {
        return SdkController.getConsentRatesEvent()
    }

    /**
     * Gives back the publisher configuration that relates to the user to show the
     * details of the language specific text and custom colors.
     *
     * @returns The PublisherConfiguration object that contains custom texts and colors.
     */
    fun getPublisherTcConfiguration(): PublisherConfiguration? {
        return SdkController.getPublisherConfiguration()
    }

    /**
     * Goes through the vendor consents for the given vendor data
     * @param vendors Takes a list of VendorData which will go through to check the user's consent status for all of them
     */
    fun checkConsent(vendors: List<VendorData>): List<VendorConsent>?
    {
        // The result is nullable, so callers must handle null as well as an empty list.
        return SdkController.getVendorConsents(vendors)
    }

    /**
     * Returns the ConsentData object that associates with user's last consent choices.
     *
     * @return ConsentData object contains purpose and vendor ids together with the rates.
     */
    fun getConsentData(): ConsentData? {
        // May be null, so callers must check before reading the purpose and vendor IDs.
        return SdkController.getConsentData()
    }
}
