package com.selmemex.mobilesdk.consentui.fragments

import android.content.Context
import android.widget.CompoundButton
import com.selmemex.mobilesdk.ConsentStore

internal class PurposeCheckListener(context: Context, private val fragment: VendorDetailsFragment) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (fragment.vendorId == -5) {
            ConsentStore.legIntConsentGiven = isChecked
            if (isChecked) fragment.addConsentPurposes(-5)
            fragment.loadSwitchCategories()
        } else if (isChecked) {
            if (!ConsentStore.vendorLegIntAllowed.contains(fragment.vendorId)) {
                ConsentStore.vendorLegIntAllowed.add(fragment.vendorId)
                fragment.addConsentPurposes(fragment.vendorId)
                fragment.loadVendorLegIntPurposes(fragment.vendorId)
            }
        } else if (ConsentStore.vendorLegIntAllowed.contains(fragment.vendorId)) {
            ConsentStore.vendorLegIntAllowed.remove(fragment.vendorId)
        }
    }
}
