/*
 * Loads a vendor list bundled as an app asset: readAsset reads the file into a UTF-8 string,
 * logging and returning null on IOException, and loadVendorList decodes that string with
 * kotlinx.serialization into a VendorList.
 */
package com.selmemex.mobilesdk.storage

import android.content.Context
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.util.logError
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import java.io.IOException
import kotlin.text.Charsets

class VendorListLoader(
    private val context: Context
) {
    private fun readAsset(fileName: String): String? {
        return try {
            val inputStream = context.resources.assets.open(fileName)
            val buffer: ByteArray = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            String(buffer, Charsets.UTF_8)
        } catch (e: IOException) {
            logError(this@VendorListLoader, "Load file from assets failed. ${e}")
            null
        }
    }

    fun loadVendorList(jsonFileName: String): VendorList? {
        val jsonString = readAsset(jsonFileName)
        // Missing or blank asset text returns null before the decoder runs.
        if (jsonString.isNullOrBlank()) {
            return null
        }

        // JSON keys with no matching VendorList property are ignored rather than rejected.
        val json = Json { ignoreUnknownKeys = true }
        return json.decodeFromString<VendorList?>(jsonString)
    }
}
