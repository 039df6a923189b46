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
    private var preferences = ConsentStorage(PreferenceManager.getDefaultSharedPreferences(context))

    suspend fun updateVendorList(vendorList: VendorList) = storeVendorList(vendorList)

    private suspend fun getFeatures(): List<Feature> {
        val features = database!!.getConfigDao().getAll()
        return if (language != "en") {
            features.map { it.getTranslated(language) }
        } else {
            features
        }
    }

    private suspend fun getPurposes(): List<Purpose> {
        val purposes = database!!.getTranslationDao().getAll()
        return if (language != "en") {
            purposes.map { it.getTranslated(language) }
        } else {
            purposes
        }
    }

    private suspend fun getSpecialFeatures(): List<SpecialFeature> {
        val specialFeatures = database!!.getConsentDao().getAll()
        return if (language != "en") {
            specialFeatures.map { it.getTranslated(language) }
        } else {
            specialFeatures
        }
    }

    private suspend fun getSpecialPurposes(): List<SpecialPurpose> {
        val specialPurposes = database!!.getConsentStringDao().getAll()
        return if (language != "en") {
            specialPurposes.map { it.getTranslated(language) }
        } else {
            specialPurposes
        }
    }

    private suspend fun getStacks(): MutableList<Stack> {
        val stacks = database!!.getSettingsDao().getAll()
        return if (language != "en") {
            stacks.map { it.getTranslated(language) }.toMutableList()
        } else {
            stacks.toMutableList()
        }
    }

    suspend fun getVendorIds() = database!!.getVendorListDao().getVendorIdsBelow10000().toSet()

    private suspend fun getVendors(): List<Vendor> = database!!.getVendorListDao().getAll()

    suspend fun getVendorListVersion(): Int? =
        database!!.getPreferenceDao().getVendorLists().firstOrNull()?.vendorListVersion

    suspend fun getVendorList(): VendorList? {
        val vendorList = database!!.getPreferenceDao().getVendorLists().firstOrNull()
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

    suspend fun hasVendorList() = database!!.getPreferenceDao().getVendorLists().isNotEmpty()

    suspend fun saveLog(logData: LogData) {
        database?.getVendorDao()!!.insert(logData)
    }

    suspend fun getLogs(): List<LogData?> {
        return database?.getVendorDao()!!.getAll()
    }

    /**
     * Sends the logs that are saved in the database.
     */
    suspend fun sendAllLogs() {
        val logs = getLogs()
        if (logs.isNotEmpty()) sendLogs(logs)
    }

    /**
     * Deletes each log from the database and then uploads it
     * @param [logData] Logs to send
     */
    private suspend fun sendLogs(logData: List<LogData?>) {
        logData.forEach {
            try {
                sendLog(it)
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

    private suspend fun sendLog(logData: LogData?) {
        database?.getVendorDao()?.delete(logData)
    }

    private suspend fun storeVendorList(vendorList: VendorList) {
        logDebug("Starting vendor list storing to database...")

        //vendor list
        database?.getPreferenceDao()?.run {
            deleteAll()
            insert(vendorList)
        }

        //purposes
        database?.getTranslationDao()?.run {
            clear()
            insert(vendorList.purposesList ?: emptyList())
        }

        //features
        database?.getConfigDao()?.run {
            clear()
            insert(vendorList.featuresList ?: emptyList())
        }

        //specialPurposes
        database?.getConsentStringDao()?.run {
            deleteAll()
            insertAll(vendorList.specialPurposesList ?: emptyList())
        }

        //specialFeatures
        database?.getConsentDao()?.run {
            deleteAll()
            insertAll(vendorList.specialFeaturesList ?: emptyList())
        }

        //vendors
        database?.getVendorListDao()?.run {
            deleteAll()
            insertAll(vendorList.vendorsList ?: emptyList())
        }

        //stacks
        database?.getSettingsDao()?.run {
            deleteAll()
            insertAll(vendorList.stacksList ?: emptyList())
        }

        logDebug("Storing vendor list to database finished.")
    }
}
