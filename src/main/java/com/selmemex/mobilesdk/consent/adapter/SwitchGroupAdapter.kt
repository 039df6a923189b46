/*
 * Binds a list of SwitchCategory rows into a RecyclerView, each row showing a title and either a
 * switch or a text label, styled from the constructor's colour and fonts and from the ConsentStore
 * UI config. setCategories replaces the list and rebinds every row. onBindViewHolder then picks
 * switch or on/off/always-on label per row from showSwitches and the category flags. Row and label
 * taps go to the listener's onCategoryClicked and switch taps to onSwitchToggled, each with the
 * bind-time position, type and id. The adapter never writes back to a category; a switch's checked
 * state is reset from isTurned on every bind.
 */
package com.selmemex.mobilesdk.consent.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.ConsentStore
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.SwitchCategory
import com.selmemex.mobilesdk.styling.ViewStyler

internal class SwitchGroupAdapter(
    private val context: Context,
    private val listener: SwitchItemListener,
    private val textColor: String?,
    private val showSwitches: Boolean = false,
    private val boldFontName: String,
    private val regularFontName: String
) : RecyclerView.Adapter<SwitchGroupAdapter.CategoryViewHolder>() {

    /**
     * Nullable, but only ever set to non-null lists here; getItemCount still treats null as zero
     * rows.
     */
    private var categories: List<SwitchCategory>? = emptyList()

    fun setCategories(categories: List<SwitchCategory>) {
        this.categories = categories
        // Full rebind, so every row's listeners pick up the new category and position.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        categories?.let {
            return it.size
        } ?: run {
            return 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.lr_privacy_manager_switch_group_parent, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories?.let {
            it[position]
        }

        category?.let {
            // Example: type 99 with id 11 is formatted through the asterisk string resource, while
            // type 99 with id 12 keeps its plain name.
            holder.titleView.text = if(isAsteriskCategory(category)){
                context.getString(R.string.asterisk, category.name)
            } else {
                category.name
            }
            if(showSwitches){
                // Switch mode: switchable rows show the switch with no label; other rows hide the
                // switch and show the always-on text only when locked.
                if(category.showSwitch){
                    holder.switchView.visibility = View.VISIBLE
                    // Every branch sets the label text because holders are recycled and may still
                    // carry a previous row's text.
                    holder.switchLabelView.text = ""
                    // Setting isChecked from code does not fire the OnClickListener attached
                    // below, so binding never reports a toggle.
                    holder.switchView.isChecked = category.isTurned
                    holder.switchView.setOnTouchListener(MoveTouchFilter)
                    ViewStyler.styleSwitch(holder.switchView, ViewStyler.isDarkMode(context), context)
                } else {
                    holder.switchView.visibility = View.GONE
                    holder.switchLabelView.text = ""
                    if(category.isLocked){
                        holder.switchLabelView.text = ConsentStore.langLocalization?.alwaysOn
                    }
                }
            } else {
                // Label mode: types 99 and 97 get no label. Otherwise locked or non-switchable
                // rows read always-on, and switchable rows read on or off from isTurned. A missing
                // localization leaves the label empty.
                holder.switchLabelView.text =
                    if (category.type == 99 || category.type == 97) {
                        ""
                    } else {
                        if(category.isLocked){
                            ConsentStore.langLocalization?.alwaysOn
                        } else {
                            if(category.showSwitch) {
                                if(category.isTurned){
                                    ConsentStore.langLocalization?.on
                                } else {
                                    ConsentStore.langLocalization?.off
                                }
                            } else {
                                ConsentStore.langLocalization?.alwaysOn
                            }
                        }
                    }
                holder.switchView.visibility = View.GONE

                // Only label mode wires the label tap, and it reports the same callback as a row
                // tap.
                holder.switchLabelView.setOnClickListener(CategoryValueClickListener(category,this,holder,position))
            }

            ViewStyler.applyTextColor(holder.titleView, textColor)
            ViewStyler.applyTint(holder.rowLayout, textColor)

            // Runs after the mode branches so it overrides them: with purposeOneTreatment on, the
            // category with id 1 and type 96 shows neither switch nor label text.
            if(category.id == 1 && category.type == 96 && ConsentStore.configuration?.purposeOneTreatment == true){
                holder.switchLabelView.text = ""
                holder.switchView.visibility = View.GONE
            }

            ViewStyler.applyDrawable(holder.titleView, category.iconResource, 0)
            // Index 0 of compoundDrawables is the left drawable. It is tinted only when
            // paragraphFontColor is non-blank, and Color.parseColor throws on a string it cannot
            // parse.
            if (holder.titleView.compoundDrawables.isNotEmpty()) {
                val drawableStart =  holder.titleView.compoundDrawables[0]
                drawableStart?.let {
                    ConsentStore.uiConfig?.paragraphFontColor.let {
                        if (!it.isNullOrBlank()) {
                            DrawableCompat.setTint(
                                DrawableCompat.wrap(drawableStart),
                                Color.parseColor(it)
                            )
                        }
                    }

                }
            }

            holder.rowLayout.setOnClickListener(CategoryRowClickListener(category,this,holder,position))
            holder.switchView.setOnClickListener(SwitchClickListener(category, this, holder, position))

            ViewStyler.applyFont(holder.titleView, boldFontName)
            ViewStyler.applyFont(holder.switchLabelView, regularFontName)
            ViewStyler.applyTextColor(holder.switchLabelView, ConsentStore.uiConfig?.paragraphFontColor)
            ViewStyler.applyDrawable(holder.switchLabelView,  0, R.drawable.lr_privacy_manager_ic_arrow_right)
            // Index 2 is the right drawable, which takes the same paragraph colour tint as the
            // title icon.
            if (holder.switchLabelView.compoundDrawables.isNotEmpty()) {
                val drawableEnd =  holder.switchLabelView.compoundDrawables[2]
                drawableEnd?.let {
                    ConsentStore.uiConfig?.paragraphFontColor.let {
                        if (!it.isNullOrBlank()) {
                            DrawableCompat.setTint(
                                DrawableCompat.wrap(drawableEnd),
                                Color.parseColor(it)
                            )
                        }
                    }

                }
            }

        }
    }

    /**
     * True for type 101 only when not custom, for types 96 to 98 when id is below 24, and for
     * types 99 and 100 when id is below 12; every other type gives false.
     */
    private fun isAsteriskCategory(category: SwitchCategory): Boolean {
        if ((category.type == 101 && !category.isCustom)
            || (category.type == 96 && category.id < 24)
            || (category.type == 97 && category.id < 24)
            || (category.type == 98 && category.id < 24)
            || (category.type == 99 && category.id < 12)
            || (category.type == 100 && category.id < 12)) {
            return true
        } else {
            return false
        }
    }

    // Swallows move events so the switch cannot be dragged, only tapped.
    private object MoveTouchFilter : View.OnTouchListener{
        /**
         * Returning true consumes only ACTION_MOVE. Taps and a null event return false, so the
         * switch handles them normally.
         */
        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            return event?.let {
                it.actionMasked == MotionEvent.ACTION_MOVE
            } ?: false
        }
    }

    /**
     * Row and label listeners both report onCategoryClicked with the position, type and id
     * captured at bind.
     */
    private class CategoryRowClickListener(private val category: SwitchCategory,private val adapter: SwitchGroupAdapter,holder: CategoryViewHolder,private val position: Int):
        View.OnClickListener{
        override fun onClick(v: View?) {
            adapter.listener.onCategoryClicked(position,category.type,category.id)
        }
    }

    private class CategoryValueClickListener(private val category: SwitchCategory,private val adapter: SwitchGroupAdapter,holder: CategoryViewHolder,private val position: Int):
        View.OnClickListener{
        override fun onClick(v: View?) {
            adapter.listener.onCategoryClicked(position,category.type,category.id)
        }
    }

    private class SwitchClickListener(private val category: SwitchCategory,private val adapter: SwitchGroupAdapter,holder: CategoryViewHolder,private val position: Int):
        View.OnClickListener{
        /**
         * Reports onSwitchToggled without reading the switch's new checked state.
         */
        override fun onClick(v: View?) {
            adapter.listener.onSwitchToggled(position,category.type,category.id)
        }
    }

    /**
     * Looks up the four views once per inflated layout, so the layout must contain all four ids.
     */
    class CategoryViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val titleView: TextView = v.findViewById(R.id.tvGroupName)
        val switchLabelView: TextView = v.findViewById(R.id.tvGroupSwitch)
        val switchView: SwitchCompat = v.findViewById(R.id.swGroup)
        val rowLayout:ConstraintLayout = v.findViewById(R.id.layoutParentGroup)
    }

    /**
     * Callbacks carry the category's type and id alongside the position, so a receiver can
     * identify the category without holding the list.
     */
    interface SwitchItemListener {
        fun onSwitchToggled(position: Int, type: Int, id: Int)

        fun onCategoryClicked(position: Int, type: Int, id: Int)
    }
}
