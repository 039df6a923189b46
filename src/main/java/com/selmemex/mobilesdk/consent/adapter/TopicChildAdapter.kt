/*
 * Shows a list of ConsentNotice entries as single tappable TextView rows. Each row carries the
 * notice title in a bold font and the given colour, plus a start icon and a right arrow. Both are
 * tinted with the paragraph colour from ConsentStore when one is set. setNotices replaces the list
 * and rebinds every row. A tap reports the notice's own position, listOf and id fields to the
 * TopicListener.
 */
package com.selmemex.mobilesdk.consent.adapter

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
import com.selmemex.mobilesdk.model.ConsentNotice
import com.selmemex.mobilesdk.styling.ViewStyler

internal class TopicChildAdapter(
    private val titleColor: String?,
    private val listener: TopicListener,
    private val boldFontName:String
) : RecyclerView.Adapter<TopicChildAdapter.TopicViewHolder>() {

    /**
     * Nullable, but only set to non-null lists here; null counts as zero rows.
     */
    private var notices: List<ConsentNotice>? = ArrayList()

    fun setNotices(notices: List<ConsentNotice>) {
        this.notices = notices
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        notices?.let {
            return it.size
        } ?: run {
            return 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lr_privacy_manager_item_group_child_topics, parent, false)
        return TopicViewHolder(view)
    }

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        var notice: ConsentNotice? = null
        notices?.let {
            notice = it[position]
        }
        // Lets link spans in the title react to taps on this TextView.
        holder.nameView.movementMethod = LinkMovementMethod.getInstance()
        ViewStyler.applyTextColor(holder.nameView, titleColor)
        holder.nameView.text = notice?.title
        ViewStyler.applyFont(holder.nameView, boldFontName)
        notice?.let {
            ViewStyler.applyDrawable(holder.nameView, it.iconResource, R.drawable.lr_privacy_manager_ic_arrow_right)
        }
        // compoundDrawables lists left, top, right and bottom, so index 0 is the icon side and
        // index 2 the arrow side. Each is tinted only for a non-blank paragraphFontColor.
        if (holder.nameView.compoundDrawables.isNotEmpty()) {
            val drawableStart =  holder.nameView.compoundDrawables[0]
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
            val drawableEnd =  holder.nameView.compoundDrawables[2]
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
        // A val copy gives the click lambda a fixed reference to this row's notice; the nullable
        // var would not allow a smart cast there.
        val clickedNotice = notice
        holder.nameView.setOnClickListener {
            clickedNotice?.let{
                // Sends the notice's own position field, not the adapter position of the row.
                listener.onTopicClicked(it.position,it.listOf,it.id)
            }
        }
    }

    class TopicViewHolder(v: View):RecyclerView.ViewHolder(v){
        val nameView: TextView = v.findViewById(R.id.tvGroupName)
    }

    /**
     * listOf and id come straight from the tapped notice.
     */
    interface TopicListener {
        fun onTopicClicked(position: Int, listOf:Int, id: Int)
    }
}
