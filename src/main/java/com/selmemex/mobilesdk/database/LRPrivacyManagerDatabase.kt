package com.selmemex.mobilesdk.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.selmemex.mobilesdk.database.dao.ConfigDao
import com.selmemex.mobilesdk.database.dao.ConsentDao
import com.selmemex.mobilesdk.database.dao.ConsentStringDao
import com.selmemex.mobilesdk.database.dao.LogDataDao
import com.selmemex.mobilesdk.database.dao.PreferenceDao
import com.selmemex.mobilesdk.database.dao.PurposeDao
import com.selmemex.mobilesdk.database.dao.SettingsDao
import com.selmemex.mobilesdk.database.dao.VendorDao

abstract class LRPrivacyManagerDatabase : RoomDatabase() {

    abstract fun getVendorDao(): LogDataDao
    abstract fun getConfigDao(): ConfigDao
    abstract fun getTranslationDao(): PurposeDao
    abstract fun getConsentDao(): ConsentDao
    abstract fun getConsentStringDao(): ConsentStringDao
    abstract fun getSettingsDao(): SettingsDao
    abstract fun getVendorListDao(): VendorDao
    abstract fun getPreferenceDao(): PreferenceDao

    companion object {

        private var instance: LRPrivacyManagerDatabase? = null

        @Synchronized
        fun getDatabase(context: Context): LRPrivacyManagerDatabase {
            if (instance == null) {
                instance = Room.databaseBuilder(
                    context,
                    LRPrivacyManagerDatabase::class.java,
                    "LRPrivacyManager.db"
                )
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build()
            }
            return instance!!
        }
    }
}
