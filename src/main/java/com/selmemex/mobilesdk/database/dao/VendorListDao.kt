/*
 * Room data-access interface for vendor_list rows: insert overwrites a row with the same id,
 * deleteAll empties the table and getVendorLists returns every row; VendorListDaoImpl carries
 * these out.
 */
package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.model.VendorList

@Dao
interface VendorListDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vendorList: VendorList)

    @Query("DELETE FROM vendor_list")
    suspend fun deleteAll()

    @Query("SELECT * FROM vendor_list")
    suspend fun getVendorLists(): List<VendorList>
}
