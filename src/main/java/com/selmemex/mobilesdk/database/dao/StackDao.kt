/*
 * Room data-access interface for the stacks table: insertAll replaces rows on a primary-key clash,
 * deleteAll empties it and getAll reads all rows.
 */
package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.model.Stack

@Dao
interface StackDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(stacks: List<Stack>)

    @Query("DELETE FROM stacks")
    suspend fun deleteAll()

    @Query("SELECT * FROM stacks")
    suspend fun getAll(): List<Stack>
}
