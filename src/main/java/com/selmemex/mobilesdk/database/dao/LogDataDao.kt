/*
 * Room access to the log_data table: insert returns the row id and replaces any row with the same
 * key, and getAll reads every row.
 */
package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.model.LogData

@Dao
interface LogDataDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(data: LogData): Long

    @Delete
    suspend fun delete(data: LogData?)

    @Query("SELECT * FROM log_data")
    suspend fun getAll(): List<LogData>
}
