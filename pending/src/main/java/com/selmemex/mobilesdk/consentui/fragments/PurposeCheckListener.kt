package com.selmemex.mobilesdk.consentui.fragments

import android.content.Context
import android.widget.CompoundButton
import com.selmemex.mobilesdk.ConsentStore

internal class PurposeCheckListener(context: Context, private val fragment: VendorDetailsFragment) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (fragment.vendorId == -5) {
            ConsentStore.setLegIntConsentGiven(isChecked)
            if (isChecked) fragment.addConsentPurposes(-5)
            fragment.reloadSwitches()
        } else if (isChecked) {
            if (!ConsentStore.getVendorLegIntAllowed().contains(fragment.vendorId)) {
                ConsentStore.getVendorLegIntAllowed().add(fragment.vendorId)
                fragment.addConsentPurposes(fragment.vendorId)
                fragment.loadLegInt(fragment.vendorId)
            }
        } else if (ConsentStore.getVendorLegIntAllowed().contains(fragment.vendorId)) {
            ConsentStore.getVendorLegIntAllowed().remove(fragment.vendorId)
        }
    }
}
