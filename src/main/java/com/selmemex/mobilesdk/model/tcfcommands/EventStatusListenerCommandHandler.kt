package com.selmemex.mobilesdk.model.tcfcommands

import android.content.Context
import androidx.preference.PreferenceManager
import com.selmemex.mobilesdk.SdkController
import com.selmemex.mobilesdk.database.PrivacyRepository
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.RemoveListenerCallback
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.TcDataCallback
import com.selmemex.mobilesdk.storage.ConsentStorage
import com.selmemex.mobilesdk.util.UuidGenerator
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logError

internal class EventStatusListenerCommandHandler {
  // This list of callback is the one persisted when addEventListener is called.
  // It will be shared between different CMP instances.
  companion object {
    /**
     * Shared by every handler instance through the companion object and keyed by listener id, so a
     * listener added through one instance is notified by all.
     */
    private var callbackList: MutableMap<String, TcDataCallback> = mutableMapOf()

    suspend fun notify(
      isDataToNotify: Boolean,
      privacyRepository: PrivacyRepository?,
      consentStorage: ConsentStorage?
    ) {

      // Those object should have alread been initialized by the time there is a change.
      privacyRepository ?: return
      consentStorage ?: return
      logDebug(
        this,
        "__tcfapi: Event happened, callbacks notified"
      )

      // Only the log line runs when there is no data to notify; no callback is invoked.
      if (!isDataToNotify) return

      for ((id, callback) in callbackList) {
        // The data is rebuilt for each listener so that each one gets its own listenerId; one
        // shared object would leave every callback holding the last id.
        val tcData =
          TCDataHandler().getTcData(privacyRepository, consentStorage)?.apply {
            // We tie the correct call data to its correct call event listener id
            listenerId = id
          }
        callback.invoke(tcData, true)
      }
    }
  }

  // This method behaves like getTCData.
  suspend fun addListener(version: Int, callBack: Any?, parameter: Any?) {
    // Only versions up to 2 are handled; later versions return without invoking the callback.
    if (version > 2) {
      logError(
        this,
        "__tcfapi: version is not supported."
      )
      return
    }

    val callback = callBack as? TcDataCallback
    if (callback == null) {
      logError(
        this,
        "__tcfapi: getTCFData unexpected callback type."
      )
      return
    }

    val consentStorage: ConsentStorage? =
      SdkController.appContext?.let {
        ConsentStorage(PreferenceManager.getDefaultSharedPreferences(parameter as? Context))
      }

    val privacyRepository: PrivacyRepository? =
      SdkController.appContext?.let {
        PrivacyRepository(parameter as Context)
      }

    if (consentStorage == null || privacyRepository == null) {
      // The CMP Window object may not hold or show the current consentString,
      // but it must at least be able to respond to the command.
      callback.invoke(null, false)
      logError(
        this,
        "Unable to access local storage."
      )
      return
    }

    val tcData = TCDataHandler().getTcData(privacyRepository, consentStorage)
    tcData?.apply {
      listenerId = UuidGenerator.generate()
    }

    // The callback is stored before its first call, so later notify calls also reach it.
    callbackList[tcData?.listenerId!!] = callback
    callback.invoke(tcData, true)
  }

  /**
   * Reports false to the callback when the id is null or not registered, and true only after the
   * entry is removed.
   */
  fun removeListener(version: Int, callback: Any?, parameter: Any?) {
    if (version > 2) {
      logError(
        this,
        "__tcfapi: version no supported."
      )
      return
    }

    val callbackToRemove = callback as? RemoveListenerCallback
    val removeListenerId = parameter as? String

    if (callbackToRemove == null) {
      logError(
        this,
        "__tcfapi: removeEventListener unexpected callback type."
      )
      return
    }

    if (removeListenerId == null) {
      callbackToRemove.invoke(false)
      logError(
        this,
        "__tcfapi: key for event listener is null."
      )
      return
    }

    if (!callbackList.containsKey(removeListenerId)) {
      callbackToRemove.invoke(false)
      logError(
        this,
        "__tcfapi: callback with passed id doesn't exist."
      )
      return
    }

    callbackList.remove(removeListenerId)
    callbackToRemove.invoke(true)
  }
}
