/*
 * Mirrors the vendor consent switch for leg-int consent. vendorId -5 sets
 * ConsentStore.legIntConsentGiven and reloads the switch categories, adding purposes only on
 * check. Other ids are added to or removed from ConsentStore.vendorLegIntAllowed.
 */
package com.selmemex.mobilesdk.consentui.fragments

import android.content.Context
import android.widget.CompoundButton
import com.selmemex.mobilesdk.ConsentStore

internal class VendorLegIntCheckListener(context: Context, private val fragment: VendorDetailsFragment) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (fragment.vendorId == -5) {
            ConsentStore.legIntConsentGiven = isChecked
            if (isChecked) fragment.addLegIntPurposes(-5)
            fragment.loadSwitchCategories()
        } else if (isChecked) {
            // Purposes are added and reloaded only the first time an id is checked; unchecking
            // just removes the id.
            if (!ConsentStore.vendorLegIntAllowed.contains(fragment.vendorId)) {
                ConsentStore.vendorLegIntAllowed.add(fragment.vendorId)
                fragment.addLegIntPurposes(fragment.vendorId)
                fragment.loadVendorLegIntPurposes(fragment.vendorId)
            }
        } else if (ConsentStore.vendorLegIntAllowed.contains(fragment.vendorId)) {
            ConsentStore.vendorLegIntAllowed.remove(fragment.vendorId)
        }
    }
}
