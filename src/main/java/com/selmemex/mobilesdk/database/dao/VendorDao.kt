/*
 * Room access to the vendors table: insertAll replaces rows with matching keys, deleteAll empties
 * the table, and the reads return every vendor or only the ids below 10000.
 */
package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.model.Vendor

@Dao
interface VendorDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(vendors: List<Vendor>)

    @Query("DELETE FROM vendors")
    suspend fun deleteAll()

    @Query("SELECT * FROM vendors")
    suspend fun getAll(): List<Vendor>

    @Query("SELECT vendors.id FROM vendors WHERE vendors.id < 10000")
    suspend fun getVendorIdsBelow10000(): List<Int>
}
