/*
 * Stack is a Room entity and serializable record that holds purpose and special-feature ids plus
 * per-language translations. Equality, hashing and the string form are built field by field with
 * Commons Lang builders. All three cover the same six properties, so equal stacks also hash alike.
 */
package com.selmemex.mobilesdk.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable
import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder
import org.apache.commons.lang3.builder.ToStringBuilder

@Serializable
@Entity(tableName = "stacks")
data class Stack(
    @PrimaryKey var id: Int,
    var purposes: List<Int>? = null,
    var specialFeatures: List<Int>? = null,
    var name: String? = null,
    var description: String? = null,
    var languageMap: MutableMap<String, Translation>? = null,
) {
    /**
     * The no-argument constructor gives id 0, empty lists and empty strings, but a null
     * languageMap, so getTranslated on such an instance keeps the empty name and description.
     */
    constructor() : this(0, emptyList(), emptyList(), "", "", null)

    /**
     * Replaces data-class equality but compares the same six fields; the same instance returns
     * true at once, and any non-Stack, null included, is unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is Stack) {
            return false
        }
        return EqualsBuilder()
            .append(id, other.id)
            .append(purposes, other.purposes)
            .append(specialFeatures, other.specialFeatures)
            .append(name, other.name)
            .append(description, other.description)
            .append(languageMap, other.languageMap)
            .isEquals
    }

    // English is the base language; other languages get a copy with translated name and description.
    fun getTranslated(language: String): Stack =
        if (language != "en") Stack(
            id, purposes, specialFeatures,
            languageMap?.get(language)?.name ?: name,
            languageMap?.get(language)?.description ?: description,
            languageMap
        ) else this

    /**
     * Hashes exactly the fields that equals compares, so stacks that are equal always produce the
     * same hash code.
     */
    override fun hashCode(): Int {
        return HashCodeBuilder()
            .append(id)
            .append(purposes)
            .append(specialFeatures)
            .append(name)
            .append(description)
            .append(languageMap)
            .toHashCode()
    }

    /**
     * Labels each of the six fields by name, using the default ToStringBuilder style.
     */
    override fun toString(): String {
        return ToStringBuilder(this)
            .append("id", id)
            .append("purposes", purposes)
            .append("specialFeatures", specialFeatures)
            .append("name", name)
            .append("description", description)
            .append("languageMap", languageMap)
            .toString()
    }

    companion object
}
