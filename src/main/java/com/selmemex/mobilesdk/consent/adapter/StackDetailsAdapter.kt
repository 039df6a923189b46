/*
 * Shows one collapsible row per Category. Each row has a bold name header with a leading icon and
 * a trailing arrow, an optional tip, and an HTML description that starts hidden and toggles when
 * the header is tapped. Colors and fonts from the constructor style the name and description,
 * while the tip color and icon tints are read from ConsentStore each time a row is bound. Each
 * category's first child item must be a Description, because binding casts childItems[0].
 */
package com.selmemex.mobilesdk.consent.adapter

import android.content.Context
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.ConsentStore
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.Category
import com.selmemex.mobilesdk.model.Description
import com.selmemex.mobilesdk.styling.ViewStyler
import com.selmemex.mobilesdk.util.HtmlConverter

internal class StackDetailsAdapter(
    private val context: Context,
    private val categories: List<Category>,
    private val titleTextColor: String?,
    private val descTextColor: String?,
    private val regularFontName: String,
    private val boldFontName: String
) :
    RecyclerView.Adapter<StackDetailsAdapter.StackViewHolder>() {
    override fun onBindViewHolder(holder: StackViewHolder, position: Int) {
        val category = categories[position]
        ViewStyler.applyTextColor(holder.nameView, titleTextColor)
        ViewStyler.applyFont(holder.nameView, boldFontName)

        holder.nameView.text = category.name
        // Stacks get 0 instead of their iconResource for the leading slot, while the arrow down
        // drawable is passed for every row.
        ViewStyler.applyDrawable(
            holder.nameView,
            if (category.isStack) 0 else category.iconResource,
            R.drawable.lr_privacy_manager_ic_arrow_down
        )

        // compoundDrawables holds left, top, right and bottom, so index 0 is the leading icon and
        // index 2 is the arrow, and either can be null.
        if (holder.nameView.compoundDrawables.isNotEmpty()) {
            val drawableLeft = holder.nameView.compoundDrawables[0]
            val drawableArrow = holder.nameView.compoundDrawables[2]

            drawableLeft?.let {
                val drawableCompat = DrawableCompat.wrap(drawableLeft)
                // Falls back to white when no UiConfig or paragraph color is set, and parseColor
                // throws IllegalArgumentException on a malformed color string.
                DrawableCompat.setTint(
                    drawableCompat,
                    Color.parseColor(ConsentStore.uiConfig?.paragraphFontColor ?: "#ffffff")
                )
            }

            drawableArrow?.let {
                val drawableCompat = DrawableCompat.wrap(drawableArrow)

                // The arrow uses the accent color with the same fallback as the description links
                // below.
                DrawableCompat.setTint(
                    drawableCompat,
                    Color.parseColor(ConsentStore.uiConfig?.accentFontColor ?: "#ff8b00")
                )
            }
        }

        // Throws ClassCastException if the first child is not a Description, or
        // IndexOutOfBoundsException if there are no children.
        val description: Description = categories[position].childItems[0] as Description
        ViewStyler.applyFont(holder.tipView, regularFontName)

        // The tip is shown only when it is non-null and contains something other than whitespace.
        if (description.tip?.isNotBlank() == true) {
            holder.tipView.visibility = View.VISIBLE

            ViewStyler.applyTextColor(holder.tipView, ConsentStore.uiConfig?.tabTitleFontColor)

            (

                    ConsentStore.langLocalization?.tip + '\n' + description.tip).also {
                        // The localized tip label and the tip text are joined with a newline.
                        holder.tipView.text = it
                    }
        } else {
            // Hidden explicitly because holders are reused, and a row that showed a tip earlier
            // would otherwise keep it.
            holder.tipView.visibility = View.GONE
        }

        ViewStyler.applyTextColor(holder.descView, descTextColor)
        ViewStyler.applyFont(holder.descView, regularFontName)

        holder.descView.setLinkTextColor(
            Color.parseColor(ConsentStore.uiConfig?.accentFontColor ?: "#ff8b00")
        )
        // Needed so links in the converted HTML respond to taps.
        holder.descView.movementMethod = LinkMovementMethod.getInstance()
        holder.descView.text = HtmlConverter.toSpanned(description.text)
        // Collapsed on every bind, so the expanded state is not kept when a row scrolls away and
        // back.
        holder.descView.visibility = View.GONE

        // Only the holder's views change, and the adapter stores no expanded state.
        holder.nameView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (holder.descView.visibility == View.VISIBLE) {
                    holder.descView.visibility = View.GONE
                } else {
                    holder.descView.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    inner class StackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val descView: TextView = itemView.findViewById(R.id.pmGroupDescTv)
        val tipView: TextView = itemView.findViewById(R.id.pmTipTv)
        /**
         * Views are looked up once per holder, not on every bind.
         */
        val nameView: TextView = itemView.findViewById(R.id.tvGroupName)
    }

    /**
     * There is only one view type, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StackViewHolder {
        return StackViewHolder(
            LayoutInflater.from(this.context).inflate(R.layout.lr_privacy_manager_item_stack_details, parent, false)
        )
    }
}
