/*
 * Caches the views of a vendor switch row: the name, the on/off status text, and the container
 * that VendorSwitchBinder makes clickable and tints.
 */
package com.selmemex.mobilesdk.consent.ui.list

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R

internal class GroupSwitchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val groupNameView: TextView = itemView.findViewById(R.id.tvGroupName)
    val statusTextView: TextView = itemView.findViewById(R.id.tvGroupSwitch)
    /**
     * This is a plain LinearLayout, not a switch widget, so the whole container takes the tap that
     * reports a vendor change.
     */
    val parentSwitchLayout: LinearLayout = itemView.findViewById(R.id.parentSwitch)

}
