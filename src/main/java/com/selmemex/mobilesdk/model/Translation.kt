/*
 * Holds three nullable text fields and is both kotlinx-serializable and Java-serializable, with
 * equality, hashing and the string form all built from those same three fields through Commons
 * Lang builders.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder
import org.apache.commons.lang3.builder.ToStringBuilder

@Serializable
data class Translation(
    val name: String?,
    val description: String?,
    val descriptionLegal: String?
) : java.io.Serializable {
    /**
     * An identical reference returns true at once, and any object that is not a Translation,
     * including null, is unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }

        if (other !is Translation) {
            return false
        }

        // Compares the three fields pairwise, so a null field matches only another null.
        return EqualsBuilder()
            .append(name, other.name)
            .append(description, other.description)
            .append(descriptionLegal, other.descriptionLegal)
            .isEquals
    }

    /**
     * Hashes the same three fields that equals compares, so equal objects get equal hash codes.
     */
    override fun hashCode(): Int {
        return HashCodeBuilder()
            .append(name)
            .append(description)
            .append(descriptionLegal)
            .toHashCode()
    }

    /**
     * Renders each field under its own label.
     */
    override fun toString(): String {
        return ToStringBuilder(this)
            .append("name", name)
            .append("description", description)
            .append("descriptionLegal", descriptionLegal)
            .toString()
    }
}
