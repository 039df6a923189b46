/*
 * Generates a random UUID string as an identifier, saves it through setSelmeMexAuditId only when
 * storage is non-null, and returns it either way.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.storage.ConsentStorage
import java.util.UUID

internal class ConsentIdFactory {
    fun createConsentId(storage: ConsentStorage?): String {
        val id = UUID.randomUUID().toString()
        storeId(storage, id)
        return id
    }

    private fun storeId(storage: ConsentStorage?, id: String) {
        storage?.setSelmeMexAuditId(id)
    }
}
