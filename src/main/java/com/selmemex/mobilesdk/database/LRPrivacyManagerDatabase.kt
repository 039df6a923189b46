/*
 * Keeps one process-wide Room database file, LRPrivacyManager.db, with one accessor per DAO.
 * Callers go through getDatabase, which builds the database on its first call and returns that
 * same instance on every later call, then take DAOs from it.
 */
package com.selmemex.mobilesdk.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.selmemex.mobilesdk.database.dao.FeatureDao
import com.selmemex.mobilesdk.database.dao.SpecialFeatureDao
import com.selmemex.mobilesdk.database.dao.SpecialPurposeDao
import com.selmemex.mobilesdk.database.dao.LogDataDao
import com.selmemex.mobilesdk.database.dao.VendorListDao
import com.selmemex.mobilesdk.database.dao.PurposeDao
import com.selmemex.mobilesdk.database.dao.StackDao
import com.selmemex.mobilesdk.database.dao.VendorDao

abstract class LRPrivacyManagerDatabase : RoomDatabase() {

    abstract fun getLogDataDao(): LogDataDao
    abstract fun getFeatureDao(): FeatureDao
    abstract fun getPurposeDao(): PurposeDao
    abstract fun getSpecialFeatureDao(): SpecialFeatureDao
    abstract fun getSpecialPurposeDao(): SpecialPurposeDao
    abstract fun getStackDao(): StackDao
    abstract fun getVendorDao(): VendorDao
    abstract fun getVendorListDao(): VendorListDao

    companion object {

        private var instance: LRPrivacyManagerDatabase? = null

        /**
         * Synchronized so that concurrent first calls cannot build two databases. Once the
         * instance exists, the context passed in is ignored.
         */
        @Synchronized
        fun getDatabase(context: Context): LRPrivacyManagerDatabase {
            if (instance == null) {
                // Queries may run on the main thread. If the schema version changes and no
                // migration exists, the tables are wiped and recreated instead of failing.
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
