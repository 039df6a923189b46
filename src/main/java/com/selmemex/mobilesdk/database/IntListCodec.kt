/*
 * Converts nullable lists of integers to and from JSON text with kotlinx.serialization, ignoring
 * unknown keys. Decoding null input returns null without parsing, while encoding a null list
 * writes the JSON literal null.
 */
package com.selmemex.mobilesdk.database

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

class IntListCodec {
    fun decodeIntList(json: String?): List<Int>? = json?.let {
        val json = Json { ignoreUnknownKeys = true }
        json.decodeFromString(
            json.serializersModule.serializer<List<Int>?>(),
            it
        )
    }

    fun encodeIntList(intList: List<Int>?): String {
        val json = Json { ignoreUnknownKeys = true }

        return json.encodeToString(
            json.serializersModule.serializer<List<Int>?>(),
            intList
        )
    }
}
