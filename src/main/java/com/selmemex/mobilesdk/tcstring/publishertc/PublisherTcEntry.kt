/*
 * Holds publisher standard and custom purpose results as a value type. Its equality and hash cover
 * all five fields, so entries built from the same decoded data compare equal.
 */
package com.selmemex.mobilesdk.tcstring.publishertc

/**
 * Holds the publisher's purpose consents and legitimate interests, standard and custom.
 */
class PublisherTcEntry(
        val pubPurposes: Set<Int>,
        val pubPurposesLI: Set<Int>,
        val numOfCustomPurposes: Int,
        val pubCustomPurposes: Set<Int>,
        val pubCustomPurposesLI: Set<Int>) {

    /**
     * Sets compare by content, not by implementation class. numOfCustomPurposes is checked on its
     * own, so equal sets with different counts are still unequal.
     */
    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is PublisherTcEntry -> return false
            pubPurposes != other.pubPurposes -> return false
            pubPurposesLI != other.pubPurposesLI -> return false
            numOfCustomPurposes != other.numOfCustomPurposes -> return false
            pubCustomPurposes != other.pubCustomPurposes -> return false
            pubCustomPurposesLI != other.pubCustomPurposesLI -> return false

            else -> return true
        }
    }

    /**
     * Combines the same five fields that equals compares, using the usual multiply-by-31 chain, so
     * equal entries always hash alike.
     */
    override fun hashCode(): Int {
        var result = pubPurposes.hashCode()
        result = 31 * result + pubPurposesLI.hashCode()
        result = 31 * result + numOfCustomPurposes
        result = 31 * result + pubCustomPurposes.hashCode()
        result = 31 * result + pubCustomPurposesLI.hashCode()
        return result
    }

    override fun toString(): String {
        return "PublisherTCEntry(" +
                "pubPurposes=$pubPurposes, " +
                "pubPurposesLI=$pubPurposesLI, " +
                "numOfCustomPurposes=$numOfCustomPurposes, " +
                "pubCustomPurposes=$pubCustomPurposes, " +
                "pubCustomPurposesLI=$pubCustomPurposesLI)"
    }
}
