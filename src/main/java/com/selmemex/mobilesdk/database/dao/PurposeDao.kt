/*
 * Room access to the purposes table: inserting a list replaces rows whose key already exists,
 * clear empties the table, and getAll reads every row.
 */
package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.model.Purpose

@Dao
interface PurposeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(purposes: List<Purpose>)

    @Query("DELETE FROM purposes")
    suspend fun clear()

    @Query("SELECT * FROM purposes")
    suspend fun getAll(): List<Purpose>
}
