package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.json.JsonBuilder

internal object ConfigurationCompanionSetDefaultValuesDefaultConfigurationClosure : (JsonBuilder) -> Unit {
    override fun invoke(receiver: JsonBuilder) {
        receiver.ignoreUnknownKeys = true
    }
}
