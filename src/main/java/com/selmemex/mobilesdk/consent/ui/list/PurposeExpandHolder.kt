/*
 * View holder for the expandable header row. It looks up the title text and the tappable layout
 * once, when the holder is created.
 */
package com.selmemex.mobilesdk.consent.ui.list

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R

/**
 * An expandable list item view holder.
 */
class PurposeExpandHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val title: TextView = itemView.findViewById(R.id.pmExpandTitle)
    val expandLayout: ConstraintLayout = itemView.findViewById(R.id.pmPdFirstExpandableTitle)
}
