package com.selmemex.mobilesdk.model

import kotlinx.serialization.json.JsonBuilder

internal object VendorListParseVendorListJsonParserClosure : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
    }
}
