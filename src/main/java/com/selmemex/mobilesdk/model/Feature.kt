/*
 * Room and JSON model of a vendor-list feature with per-language texts. getTranslated returns this
 * for "en"; for any other code it returns a copy whose name and descriptions each fall back to the
 * base value, so "de" with only a translated name keeps the base description. Icons gives the same
 * drawable for every id.
 */
package com.selmemex.mobilesdk.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.selmemex.mobilesdk.R
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "features")
data class Feature(
    @PrimaryKey var id: Int,
    var name: String? = null,
    var description: String? = null,
    var descriptionLegal: String? = null,
    var languageMap: MutableMap<String, Translation>? = null
) {
    // English is the base language; other languages get a copy with translated texts.
    fun getTranslated(language: String): Feature =
        if (language != "en") languageMap?.get(language).let {
            copy(name = it?.name ?: name, description = it?.description ?: description, descriptionLegal = it?.descriptionLegal ?: descriptionLegal)
        } else this

    object Icons {
        fun getIconById(id: Int): Int = R.drawable.lr_privacy_manager_ic_how_data_used
    }
}
