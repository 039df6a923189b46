/*
 * View holder for a vendor row with a text status. It uses the same view ids as the switch holder,
 * but here tvGroupSwitch is the status label.
 */
package com.selmemex.mobilesdk.consent.ui.list

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R

/**
 * A vendor list item view holder.
 */
class VendorStatusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val name: TextView = itemView.findViewById(R.id.tvGroupName)
    val statusTextView: TextView = itemView.findViewById(R.id.tvGroupSwitch)
    val layout: LinearLayout = itemView.findViewById(R.id.parentSwitch)
}
