package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.json.JsonBuilder

internal object ConfigurationParseFileClosure : (JsonBuilder) -> Unit {
    override fun invoke(receiver: JsonBuilder) {
        receiver.ignoreUnknownKeys = true
    }
}
