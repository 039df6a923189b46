/*
 * View holder for a vendor row with a consent switch. It resolves the name, switch, switch text
 * and clickable parent row once, at creation; GroupBinder styles and wires them on each bind.
 */
package com.selmemex.mobilesdk.consent.ui.list

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R

/**
 * A vendor group list item view holder.
 */
class VendorSwitchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val groupName: TextView = itemView.findViewById(R.id.tvGroupName)
    val groupSwitchText: TextView = itemView.findViewById(R.id.tvGroupSwitch)
    val groupSwitch: SwitchCompat = itemView.findViewById(R.id.swGroup)
    /**
     * The whole row, whose click selects the vendor separately from the switch's own click.
     */
    val parentSwitch: LinearLayout = itemView.findViewById(R.id.parentSwitch)
}
