/*
 * Room data-access interface for the special_purposes table: insertAll overwrites rows whose id
 * already exists, deleteAll empties the table and getAll returns every stored row.
 */
package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.model.SpecialPurpose

@Dao
interface SpecialPurposeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(purposes: List<SpecialPurpose>)

    @Query("DELETE FROM special_purposes")
    suspend fun deleteAll()

    @Query("SELECT * FROM special_purposes")
    suspend fun getAll(): List<SpecialPurpose>
}
