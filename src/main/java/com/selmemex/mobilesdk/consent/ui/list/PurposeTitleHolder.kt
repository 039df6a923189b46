/*
 * View holder for the purpose list heading. It resolves the title and description views once, at
 * creation, for PurposeTitleBinder to fill.
 */
package com.selmemex.mobilesdk.consent.ui.list

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R

/**
 * A purpose list title item view holder.
 */
class PurposeTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val title: TextView = itemView.findViewById(R.id.pmTitleTv)
    val description: TextView = itemView.findViewById(R.id.pmTitleDescTv)
}
