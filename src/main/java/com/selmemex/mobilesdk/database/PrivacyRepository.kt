/*
 * Keeps a vendor list and its purposes, features, special purposes, special features, vendors and
 * stacks in a local database, and also holds log entries there until they are sent.
 * storeVendorList replaces every table with the contents of a new vendor list, and getVendorList
 * reads the first stored header row back and fills in its child lists from their own tables.
 * Entries that have text go through getTranslated whenever the language field is not "en".
 * sendAllLogs reads the saved logs, deletes each one and passes it to LogUploader with the consent
 * storage and this repository.
 */
package com.selmemex.mobilesdk.database

import android.content.Context
import androidx.preference.PreferenceManager
import com.selmemex.mobilesdk.log.LogUploader
import com.selmemex.mobilesdk.model.Feature
import com.selmemex.mobilesdk.model.LogData
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.SpecialFeature
import com.selmemex.mobilesdk.model.SpecialPurpose
import com.selmemex.mobilesdk.model.Stack
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.network.ApiClient
import com.selmemex.mobilesdk.storage.ConsentStorage
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logError

internal class PrivacyRepository(context: Context) {

    private var database: LRPrivacyManagerDatabase? = LRPrivacyManagerDatabase.getDatabase(context)
    private var language: String = "en"
    /**
     * Consent storage built on the app's default shared preferences; it is only handed on to
     * LogUploader.
     */
    private var preferences = ConsentStorage(PreferenceManager.getDefaultSharedPreferences(context))

    suspend fun updateVendorList(vendorList: VendorList) = storeVendorList(vendorList)

    private suspend fun getFeatures(): List<Feature> {
        val features = database!!.getFeatureDao().getAll()
        // Rows are returned as read unless the language is not "en", in which case each row is
        // replaced by its getTranslated copy; the four getters below follow the same rule.
        return if (language != "en") {
            features.map { it.getTranslated(language) }
        } else {
            features
        }
    }

    private suspend fun getPurposes(): List<Purpose> {
        val purposes = database!!.getPurposeDao().getAll()
        return if (language != "en") {
            purposes.map { it.getTranslated(language) }
        } else {
            purposes
        }
    }

    private suspend fun getSpecialFeatures(): List<SpecialFeature> {
        val specialFeatures = database!!.getSpecialFeatureDao().getAll()
        return if (language != "en") {
            specialFeatures.map { it.getTranslated(language) }
        } else {
            specialFeatures
        }
    }

    private suspend fun getSpecialPurposes(): List<SpecialPurpose> {
        val specialPurposes = database!!.getSpecialPurposeDao().getAll()
        return if (language != "en") {
            specialPurposes.map { it.getTranslated(language) }
        } else {
            specialPurposes
        }
    }

    /**
     * Returns a mutable list in both branches, so the result can be assigned straight to
     * stacksList.
     */
    private suspend fun getStacks(): MutableList<Stack> {
        val stacks = database!!.getStackDao().getAll()
        return if (language != "en") {
            stacks.map { it.getTranslated(language) }.toMutableList()
        } else {
            stacks.toMutableList()
        }
    }

    suspend fun getVendorIds() = database!!.getVendorDao().getVendorIdsBelow10000().toSet()

    private suspend fun getVendors(): List<Vendor> = database!!.getVendorDao().getAll()

    /**
     * Reads only the first header row, so if more than one row is stored, the others are ignored;
     * returns null when the table is empty.
     */
    suspend fun getVendorListVersion(): Int? =
        database!!.getVendorListDao().getVendorLists().firstOrNull()?.vendorListVersion

    suspend fun getVendorList(): VendorList? {
        // The header row comes back without its child lists, so each one is loaded from its own
        // table and attached before returning; getFeatures, getPurposes, getSpecialFeatures,
        // getSpecialPurposes and getStacks are translated, vendors are not.
        val vendorList = database!!.getVendorListDao().getVendorLists().firstOrNull()
        if (vendorList == null) {
            return null
        } else {
            vendorList.vendorsList = getVendors()
            vendorList.featuresList = getFeatures()
            vendorList.purposesList = getPurposes()
            vendorList.specialFeaturesList = getSpecialFeatures()
            vendorList.specialPurposesList = getSpecialPurposes()
            vendorList.stacksList = getStacks()
        }
        return vendorList
    }

    suspend fun hasVendorList() = database!!.getVendorListDao().getVendorLists().isNotEmpty()

    suspend fun saveLog(logData: LogData) {
        database?.getLogDataDao()!!.insert(logData)
    }

    suspend fun getLogs(): List<LogData?> {
        return database?.getLogDataDao()!!.getAll()
    }

    /**
     * Sends the logs that are saved in the database.
     */
    suspend fun sendAllLogs() {
        val logs = getLogs()
        // An empty list skips sendLogs entirely.
        if (logs.isNotEmpty()) sendLogs(logs)
    }

    /**
     * Deletes each log from the database and then uploads it
     * @param [logData] Logs to send
     */
    private suspend fun sendLogs(logData: List<LogData?>) {
        // Each log is deleted from the database before it is uploaded. The try is inside the loop,
        // so an exception for one log is logged and the loop moves on to the next one.
        logData.forEach {
            try {
                deleteLog(it)
                logDebug("Log deleted.")
                LogUploader(it, preferences, null, this, null, null).upload(
                    ApiClient(
                        "https://log-intake.example/kinesis/streams/"
                    )
                )
            } catch (e: Exception) {
                logError("Deleting log failed. $e")
            }
        }
    }

    private suspend fun deleteLog(logData: LogData?) {
        database?.getLogDataDao()?.delete(logData)
    }

    /**
     * Each table is cleared and then refilled, so nothing from the previous list remains. A null
     * child list becomes an empty list, which leaves that table empty. For example, a list whose
     * stacksList is null ends with no stacks stored. If database is null, every block is skipped
     * and nothing is written.
     */
    private suspend fun storeVendorList(vendorList: VendorList) {
        logDebug("Starting vendor list storing to database...")

        //vendor list
        database?.getVendorListDao()?.run {
            // Removing all rows first keeps a single header row, which getVendorList and
            // getVendorListVersion depend on when they read only the first row.
            deleteAll()
            insert(vendorList)
        }

        //purposes
        database?.getPurposeDao()?.run {
            clear()
            insert(vendorList.purposesList ?: emptyList())
        }

        //features
        database?.getFeatureDao()?.run {
            clear()
            insert(vendorList.featuresList ?: emptyList())
        }

        //specialPurposes
        database?.getSpecialPurposeDao()?.run {
            deleteAll()
            insertAll(vendorList.specialPurposesList ?: emptyList())
        }

        //specialFeatures
        database?.getSpecialFeatureDao()?.run {
            deleteAll()
            insertAll(vendorList.specialFeaturesList ?: emptyList())
        }

        //vendors
        database?.getVendorDao()?.run {
            deleteAll()
            insertAll(vendorList.vendorsList ?: emptyList())
        }

        //stacks
        database?.getStackDao()?.run {
            deleteAll()
            insertAll(vendorList.stacksList ?: emptyList())
        }

        logDebug("Storing vendor list to database finished.")
    }
}
