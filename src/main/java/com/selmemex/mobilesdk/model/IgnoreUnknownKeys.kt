/*
 * Supplies a Json builder step that makes decoding skip unrecognised keys.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.json.JsonBuilder

internal object IgnoreUnknownKeys : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
    }
}
