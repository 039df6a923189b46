/*
 * Applies a vendor consent switch on VendorDetailsFragment to shared consent state and then
 * refreshes the fragment. Nothing happens while the fragment's sourceId or vendorId is -1. For
 * vendorId -5 it sets ConsentStore.consentGiven and always reloads the switch categories. For any
 * other id it adds the id to, or removes it from, the ConsentSetStore set for the fragment's
 * consentType.
 */
package com.selmemex.mobilesdk.consentui.fragments

import android.content.Context
import android.widget.CompoundButton
import com.selmemex.mobilesdk.ConsentStore
import com.selmemex.mobilesdk.util.ConsentSetStore

internal class VendorCheckListener(context: Context, private val fragment: VendorDetailsFragment) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val pageId = fragment.sourceId
        val vendId = fragment.vendorId
        if (pageId != -1 && vendId != -1) {
            if (vendId == -5) {
                ConsentStore.consentGiven = isChecked
                if (isChecked) fragment.notifyParentScreen(fragment.vendorId)
                fragment.loadSwitchCategories()
            } else if (isChecked) {
                // Adding only when the id is absent keeps a repeated check from notifying and
                // reloading twice. Unchecking removes the id without reloading anything.
                if (!ConsentSetStore.allowedIdsForType(fragment.consentType).contains(
                        fragment.vendorId
                    )
                ) {
                    ConsentSetStore.allowedIdsForType(fragment.consentType).add(fragment.vendorId)
                    fragment.notifyParentScreen(fragment.vendorId)
                    fragment.loadVendorPurposes(fragment.vendorId)
                    fragment.loadVendorFeatures(fragment.vendorId)
                }
            } else if (ConsentSetStore.allowedIdsForType(fragment.consentType)
                    .contains(fragment.vendorId)
            ) {
                ConsentSetStore.allowedIdsForType(fragment.consentType).remove(
                    fragment.vendorId
                )
            }
        }
    }
}
