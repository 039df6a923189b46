/*
 * Room and JSON model of a vendor-list purpose with per-language texts. getTranslated returns this
 * for "en"; for any other code it returns a copy whose name and descriptions each fall back to the
 * base value when the translation lacks them or none exists. Icons maps ids 1 to 10 onto five
 * drawables, for example 3 and 4 share one, and any other id, custom ids included, gives 0.
 */
package com.selmemex.mobilesdk.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.selmemex.mobilesdk.R
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "purposes")
data class Purpose(
    @PrimaryKey var id: Int,
    var name: String? = null,
    var description: String? = null,
    var descriptionLegal: String? = null,
    var languageMap: MutableMap<String, Translation>? = null
) {
    // Ids above the 24 standard TCF purposes are the publisher's custom purposes.
    val isCustom: Boolean
        get() = id > 24

    // English is the base language; other languages get a copy with translated texts.
    fun getTranslated(language: String): Purpose =
        if (language != "en") languageMap?.get(language).let {
            copy(name = it?.name ?: name, description = it?.description ?: description, descriptionLegal = it?.descriptionLegal ?: descriptionLegal)
        } else this

    object Icons {
        fun getIconById(id: Int): Int = when (id) {
            1 -> R.drawable.lr_privacy_manager_ic_storage_and_access
            2 -> R.drawable.lr_privacy_manager_ic_preview
            3, 4 -> R.drawable.lr_privacy_manager_ic_personalization
            5, 6 -> R.drawable.lr_privacy_manager_ic_content
            7, 8, 9, 10 -> R.drawable.lr_privacy_manager_ic_measurement
            else -> 0
        }
    }
}
