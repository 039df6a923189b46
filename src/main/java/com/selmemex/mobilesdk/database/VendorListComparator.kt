/*
 * Decides whether the vendor list from the server has changed from the stored one and records the
 * result through ConsentStorage. When the configuration names a set of vendor ids, only those
 * vendors are checked, by their names and by their purpose and feature lists. Otherwise only the
 * vendor ids of the two lists are compared. Every comparison uses compareLists.
 */
package com.selmemex.mobilesdk.database

import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.storage.ConsentStorage

class VendorListComparator {
    fun compareVendorLists(
        oldGVL: VendorList?,
        serverList: VendorList,
        storage: ConsentStorage?,
        configuration: Configuration?
    ): Unit {
        // Stays false when there is no stored list, so a first download is recorded as not
        // updated.
        var isGVLUpdated = false

        if (oldGVL != null) {
            val filteredList = configuration?.consentDataConfig?.vendors ?: mutableSetOf()

            // With a configured vendor set only those vendors are compared, otherwise the vendor ids of both lists
            if (filteredList.isNotEmpty()) {
                val oldVendors = oldGVL.vendorsList?.filter { it.id in filteredList }
                val newVendors = serverList.vendorsList?.filter { it.id in filteredList }

                val oldVendorNames = StringBuilder()
                oldVendors?.forEach { oldVendorNames.append(it.name) }
                val newVendorNames = StringBuilder()
                newVendors?.forEach { newVendorNames.append(it.name) }

                // Names are joined in list order with no separator, so a renamed vendor or a
                // reordered list counts as an update.
                isGVLUpdated = if (oldVendorNames.toString() != newVendorNames.toString()) {
                    true
                } else {
                    // Example: purposes [1,2] against [1,3] count as changed, but [1,2] against
                    // [1,2,3] do not, because nothing was removed.
                    oldVendors?.any { vendor1 ->
                        val vendor2 = newVendors?.find { it.id == vendor1.id }
                        if (vendor1.purposes!!.compareLists(
                                vendor2?.purposes!!
                            ) ||
                            vendor1.specialPurposes!!.compareLists(
                                vendor2?.specialPurposes!!
                            ) ||
                            vendor1.features!!.compareLists(
                                vendor2?.features!!
                            ) ||
                            vendor1.specialFeatures!!.compareLists(
                                vendor2?.specialFeatures!!
                            ) ||
                            vendor1.legIntPurposes!!.compareLists(
                                vendor2?.legIntPurposes!!
                            )
                        ) {
                            return@any true
                        }
                        false
                    } == true
                }
            } else {
                val idOfOldList = ArrayList<Int>()
                oldGVL.vendorsList?.forEach {
                    idOfOldList.add(it.id)
                }
                val idOfNewList = ArrayList<Int>()
                serverList.vendorsList?.forEach {
                    idOfNewList.add(it.id)
                }

                // Example: ids [1,2,3] against [1,2,4] mark an update, while [1,2] against [1,2,4]
                // do not.
                isGVLUpdated = idOfOldList.compareLists(idOfNewList)
            }
        }

        // If storage is null, the result is dropped.
        storage?.setGvlUpdated(isGVLUpdated)
    }
}
