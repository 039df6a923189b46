/*
 * Caches the views of a purpose detail row, looked up once when the holder is created: the title,
 * a divider, the description, legal text with its description, and two label-and-switch pairs, one
 * for purpose consent and one for legitimate interest.
 */
package com.selmemex.mobilesdk.consent.ui.list

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R

internal class PurposeDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each property is non-null, so the inflated layout must contain every one of these ids.
     */
    val titleTextView: TextView = itemView.findViewById(R.id.pmPdTitleTv)
    val dividerView: View = itemView.findViewById(R.id.dividerView)
    val descView: TextView = itemView.findViewById(R.id.pmPdDescTv)
    val legalTextView: TextView = itemView.findViewById(R.id.pmPdPurposeLegalTv)
    val legalDescView: TextView = itemView.findViewById(R.id.lpmPdLegalDescTv)
    val purposeConsentView: TextView = itemView.findViewById(R.id.pmPdPurposeConsentTv)
    val purposeConsentSwitch: SwitchCompat = itemView.findViewById(R.id.pmPdPurposeConsentSwitch)

    /**
     * The legitimate-interest views have their own status text view as well as a switch, unlike
     * the consent pair, which has only a label and a switch.
     */
    val legitimateInterestView: TextView = itemView.findViewById(R.id.pmPdLegitimateInterestTv)
    val legitimateInterestOnView: TextView = itemView.findViewById(R.id.pmPdLegitimateInterestOnTv)
    val legitimateInterestSwitch: SwitchCompat = itemView.findViewById(R.id.pmPdLegitimateInterestSwitch)
}
