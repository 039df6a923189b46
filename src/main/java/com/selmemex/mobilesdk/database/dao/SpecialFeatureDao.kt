/*
 * Room data-access interface for the special_features table: insertAll overwrites rows whose id
 * already exists, deleteAll empties the table and getAll returns every stored row.
 */
package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.model.SpecialFeature

@Dao
interface SpecialFeatureDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(features: List<SpecialFeature>)

    @Query("DELETE FROM special_features")
    suspend fun deleteAll()

    @Query("SELECT * FROM special_features")
    suspend fun getAll(): List<SpecialFeature>
}
