/*
 * Holds a serializable set of optional per-language LangLocalization entries keyed by short
 * language codes, with each property name used as the serialized field name; decoding fills only
 * the codes present in the input and leaves the rest null.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization can decode input that omits any code;
 * only en is a var and can be replaced on an existing instance, while the others are fixed at
 * construction and change only through copy.
 */
@Serializable
data class Localization(
    var en: LangLocalization? = null,
    val at: LangLocalization? = null,
    val be: LangLocalization? = null,
    val bg: LangLocalization? = null,
    val ca: LangLocalization? = null,
    val hr: LangLocalization? = null,
    val cy: LangLocalization? = null,
    val cs: LangLocalization? = null,
    val da: LangLocalization? = null,
    val fi: LangLocalization? = null,
    val fr: LangLocalization? = null,
    val de: LangLocalization? = null,
    val sv: LangLocalization? = null,
    val el: LangLocalization? = null,
    val et: LangLocalization? = null,
    val hu: LangLocalization? = null,
    val ie: LangLocalization? = null,
    val it: LangLocalization? = null,
    val ja: LangLocalization? = null,
    val lv: LangLocalization? = null,
    val lt: LangLocalization? = null,
    val mt: LangLocalization? = null,
    val nl: LangLocalization? = null,
    val no: LangLocalization? = null,
    val pl: LangLocalization? = null,
    val pt: LangLocalization? = null,
    val ro: LangLocalization? = null,
    val ru: LangLocalization? = null,
    val sk: LangLocalization? = null,
    val sl: LangLocalization? = null,
    val si: LangLocalization? = null,
    val es: LangLocalization? = null,
    val se: LangLocalization? = null,
    val tr: LangLocalization? = null,
    val zh: LangLocalization? = null
)
