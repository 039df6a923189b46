/*
 * Caches the views of the publisher header row that VendorGroupBinder fills: the publisher name,
 * the group switch with its label, the consent-to-all text, the third-party heading, and the
 * clickable layout around them.
 */
package com.selmemex.mobilesdk.consent.ui.list

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R

internal class PublisherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val groupNameView: TextView = itemView.findViewById(R.id.tvGroupName)
    val groupSwitchView: TextView = itemView.findViewById(R.id.tvGroupSwitch)
    val groupSwitchToggle: SwitchCompat = itemView.findViewById(R.id.swGroup)
    val consentAllView: TextView = itemView.findViewById(R.id.pmVlConsentAllTv)
    val thirdPartyView: TextView = itemView.findViewById(R.id.pmVlThirdPartyTv)
    /**
     * This layout takes the tap that reports the row's position through
     * ConsentPanelListener.onPublisherSelected.
     */
    val publisherLayout: LinearLayout = itemView.findViewById(R.id.pmVlPublisherLayout)
}
