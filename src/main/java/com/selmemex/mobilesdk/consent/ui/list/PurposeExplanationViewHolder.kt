package com.selmemex.mobilesdk.consent.ui.list

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R

internal class PurposeExplanationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The whole row is this single explanation text.
     */
    val explanationTextView: TextView = itemView.findViewById(R.id.pmPurposeExplanationText)
}
