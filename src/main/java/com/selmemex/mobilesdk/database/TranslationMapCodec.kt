/*
 * Serializes a map with nullable string keys and nullable Translation values to JSON text and
 * back, ignoring unknown keys when decoding. Decoding null input returns null. Encoding a null map
 * writes the JSON literal null, which decodes back to a null map.
 */
package com.selmemex.mobilesdk.database

import com.selmemex.mobilesdk.model.Translation
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

class TranslationMapCodec {
    fun decodeTranslations(json: String?): Map<String?, Translation?>? = json?.let {
        val json = Json { ignoreUnknownKeys = true }
        json.decodeFromString(
            json.serializersModule.serializer<Map<String?, Translation?>?>(),
            it
        )
    }

    fun encodeTranslations(map: Map<String?, Translation?>?): String {
        val json = Json { ignoreUnknownKeys = true }

        return json.encodeToString(
            json.serializersModule.serializer<Map<String?, Translation?>?>(),
            map
        )
    }

}
