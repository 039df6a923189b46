/*
 * Turns a TCStringDataRequest into JSON and back with kotlinx.serialization, ignoring unknown keys
 * when decoding. A null value in either direction comes back as null without reaching the
 * serializer, so a missing stored value stays null on the way back too.
 */
package com.selmemex.mobilesdk.database

import com.selmemex.mobilesdk.model.TCStringDataRequest
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

class TCStringDataRequestCodec {
    fun decodeRequest(json: String?): TCStringDataRequest? = json?.let {
    val json = Json { ignoreUnknownKeys = true }
        json.decodeFromString(
            json.serializersModule.serializer<TCStringDataRequest>(),
            it
        )
    }

    fun encodeRequest(request: TCStringDataRequest?): String? = request?.let {
    val json = Json { ignoreUnknownKeys = true }

        json.encodeToString(
            json.serializersModule.serializer<TCStringDataRequest>(),
            it
        )
    }
}
