/*
 * Vendor-list header stored as a Room row, with the list sections held only in memory. Room sees
 * just the five constructor columns; the JSON sections arrive through deserialization, and
 * parseVendorList must run before the ...List fields hold anything. A VendorList read back from
 * Room has no JSON sections, so parsing it leaves every list null.
 */
package com.selmemex.mobilesdk.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * The IAB global vendor list (GVL v2). The id-keyed maps are kept as parsed JSON;
 * [parseVendorList] turns them into the lists the SDK works with.
 */
@Serializable
@Entity(tableName = "vendor_list")
class VendorList(
    @PrimaryKey(autoGenerate = true) var id: Int? = null,
    var gvlSpecificationVersion: Int? = null,
    var vendorListVersion: Int? = null,
    var tcfPolicyVersion: Int? = null,
    var lastUpdated: String? = null
) {
    @Ignore private val purposes: JsonObject? = null
    @Ignore private val specialPurposes: JsonObject? = null
    @Ignore private val features: JsonObject? = null
    @Ignore private val specialFeatures: JsonObject? = null
    @Ignore private val stacks: JsonObject? = null
    @Ignore private val vendors: JsonObject? = null

    @Ignore @Transient var purposesList: List<Purpose>? = null
    @Ignore @Transient var specialPurposesList: List<SpecialPurpose>? = null
    @Ignore @Transient var featuresList: List<Feature>? = null
    @Ignore @Transient var specialFeaturesList: List<SpecialFeature>? = null
    @Ignore @Transient var stacksList: MutableList<Stack>? = null
    @Ignore @Transient var vendorsList: List<Vendor>? = null

    /**
     * A null section gives a null list. The four id-sorted sections come out ascending, so keys
     * "2" and "1" give ids [1, 2]; stacks and vendors keep the JSON key order. Each call rebuilds
     * every list from the JSON.
     */
    fun parseVendorList() {
        val jsonParser = Json(builderAction = IgnoreUnknownKeys)
        purposesList = purposes?.values?.map { jsonParser.decodeFromJsonElement(Purpose.serializer(), it) }
            ?.sortedWith(PurposeIdComparator())
        specialPurposesList = specialPurposes?.values?.map { jsonParser.decodeFromJsonElement(SpecialPurpose.serializer(), it) }
            ?.sortedWith(SpecialPurposeIdComparator())
        featuresList = features?.values?.map { jsonParser.decodeFromJsonElement(Feature.serializer(), it) }
            ?.sortedWith(FeatureIdComparator())
        specialFeaturesList = specialFeatures?.values?.map { jsonParser.decodeFromJsonElement(SpecialFeature.serializer(), it) }
            ?.sortedWith(SpecialFeatureIdComparator())
        // Collected into an ArrayList so stacksList can be changed afterwards.
        stacksList = stacks?.values?.mapTo(ArrayList()) { jsonParser.decodeFromJsonElement(Stack.serializer(), it) }
        vendorsList = vendors?.values?.map { jsonParser.decodeFromJsonElement(Vendor.serializer(), it) }
    }
}
