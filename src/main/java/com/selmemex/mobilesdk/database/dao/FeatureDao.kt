/*
 * Room data-access interface for the features table: insert replaces any row with the same id,
 * clear empties the table and getAll reads every row.
 */
package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.model.Feature

@Dao
interface FeatureDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(features: List<Feature>)

    @Query("DELETE FROM features")
    suspend fun clear()

    @Query("SELECT * FROM features")
    suspend fun getAll(): List<Feature>
}
