/*
 * Binds the publisher header row. Text, visibility and click wiring are set only when localization
 * is loaded, and colours only when uiConfig is loaded, while fonts are always applied. Taps are
 * sent to ConsentPanelListener: the switch reports onSwitchTapped, the row reports
 * onPublisherSelected with the bound position, and the consent-all text flips its own label before
 * it reports onAllConsentChanged. The consent-all state starts from
 * ConsentStore.allVendorsConsented() on every bind.
 */
package com.selmemex.mobilesdk.consent.ui.list

import android.content.Context
import android.view.View
import com.selmemex.mobilesdk.ConsentStore
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.styling.ViewStyler

internal object VendorGroupBinder {
    fun bindVendorGroup(holder: PublisherViewHolder,
                        publisherListener: ConsentPanelListener,
                        vendorAdapterItem: VendorAdapterItem,
                        ctx: Context,
                        position: Int,
                        regularFontName: String) {
        // Without localization, a recycled holder keeps the visibility, texts and click listeners
        // of its previous bind.
        ConsentStore.langLocalization?.let { langLocalization ->
            val groupsVisibility = if (vendorAdapterItem.isCustom == true) View.VISIBLE else View.GONE
            // A missing vendor list maps to -1, so both a missing list and an empty one hide the
            // heading; a list of 3 vendors shows it.
            val thirdPartyVisibility = if ((ConsentStore.vendorList?.vendorsList?.size ?: -1) > 0) View.VISIBLE else View.GONE

            holder.groupNameView.visibility = groupsVisibility
            holder.groupSwitchView.visibility = groupsVisibility
            holder.thirdPartyView.visibility = thirdPartyVisibility
            holder.groupSwitchToggle.visibility = groupsVisibility

            // The closure below captures this local variable, so each click flips it. For example,
            // true shows the revoke text, a click makes it false, shows the give text and reports
            // false, and a second click reports true again.
            var revoked = ConsentStore.allVendorsConsented()
            ViewStyler.applyText(holder.consentAllView, if (revoked) {
                langLocalization.revokeConsentToAll
            } else {
                langLocalization.giveConsentToAll
            })

            holder.consentAllView.setOnClickListener {
                revoked = !revoked
                ViewStyler.applyText(holder.consentAllView, if (revoked) {
                    langLocalization.revokeConsentToAll
                } else {
                    langLocalization.giveConsentToAll
                })
                publisherListener.onAllConsentChanged(revoked)
            }
            // The switch label is cleared, so only the toggle itself shows the group state.
            holder.groupSwitchView.text = ""
            holder.groupSwitchToggle.setOnClickListener {
                publisherListener.onSwitchTapped()
            }
            holder.groupSwitchToggle.visibility = groupsVisibility
            // The shared move-consuming listener keeps the toggle from being dragged; a tap still
            // reaches onSwitchTapped.
            holder.groupSwitchToggle.setOnTouchListener(MoveTouchListener)

            // A null isTurned shows the switch as off.
            holder.groupSwitchToggle.isChecked = vendorAdapterItem.isTurned ?: false
            ViewStyler.styleSwitch(holder.groupSwitchToggle, ViewStyler.isDarkMode(ctx), ctx)


            // The row shows the publisher name from the configuration and not the adapter item's
            // name.
            holder.groupNameView.text = ConsentStore.configuration?.consentDataConfig?.publisher?.name

            holder.publisherLayout.setOnClickListener {
                publisherListener.onPublisherSelected(position)
            }

            holder.thirdPartyView.text = langLocalization.thirdPartyVendors
        }
        ConsentStore.uiConfig?.let{ uiConfig ->
            ViewStyler.applyTint(holder.consentAllView, uiConfig.accentFontColor)
            ViewStyler.applyTextColor(holder.groupNameView, uiConfig.paragraphFontColor)
            ViewStyler.applyTint(holder.publisherLayout,
                uiConfig.paragraphFontColor
            )
            // This clears start and end padding and keeps the top and bottom padding as they are.
            holder.groupNameView.setPaddingRelative(0, holder.groupNameView.paddingTop, 0, holder.groupNameView.paddingBottom)
            ViewStyler.applyTextColor(holder.thirdPartyView, uiConfig.tabTitleFontColor)
        }
        ViewStyler.applyFont(holder.consentAllView, regularFontName)
        ViewStyler.applyFont(holder.groupNameView, regularFontName)
        ViewStyler.applyFont(holder.groupSwitchView, regularFontName)
        ViewStyler.applyFont(holder.thirdPartyView, regularFontName)
    }

}
