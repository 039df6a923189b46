/*
 * Renders the vendor list from VendorAdapterItem rows, with the item's type choosing the row kind:
 * 1 is a title, 2 is a publisher row, 3 is a switch group and 4 is the explanation block. Titles
 * and the legitimate-interest fallback are read from ConsentStore.langLocalization each time a row
 * is bound, not at construction. setItems only swaps the list reference, so the caller must notify
 * the adapter for the change to appear. Type numbers must match between onCreateViewHolder and
 * onBindViewHolder, because binding casts each holder to its class.
 */
package com.selmemex.mobilesdk.consent.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.ConsentStore
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.consent.ui.list.GroupBinder
import com.selmemex.mobilesdk.consent.ui.list.VendorSwitchViewHolder
import com.selmemex.mobilesdk.consent.ui.list.ItemSelectionListener
import com.selmemex.mobilesdk.consent.ui.list.ConsentPanelListener
import com.selmemex.mobilesdk.consent.ui.list.PurposeExplanationBinder
import com.selmemex.mobilesdk.consent.ui.list.PurposeExplanationViewHolder
import com.selmemex.mobilesdk.consent.ui.list.PurposeTitleBinder
import com.selmemex.mobilesdk.consent.ui.list.PurposeTitleHolder
import com.selmemex.mobilesdk.consent.ui.list.VendorGroupBinder
import com.selmemex.mobilesdk.consent.ui.list.PublisherViewHolder
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.model.configuration.UiConfig

internal class VendorAdapter(
    private val context: Context,
    private var items: MutableList<VendorAdapterItem>,
    private val publisherListener: ConsentPanelListener,
    private val switchListener: ItemSelectionListener,
    private val regularFontName: String,
    private val uiConfig: UiConfig
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Does not call any notify method, so rows on screen keep showing the old list until the
     * caller refreshes.
     */
    fun setItems(items: MutableList<VendorAdapterItem>) {
        this.items = items
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // A null type becomes 1, a title row, while ConsentItemAdapter maps null to 0.
        return items[position].type ?: 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            1 -> {
                // A null name falls back to the html_break_point string plus the
                // legitimate-interest note, and the heading falls back to "" when vendorsTitle is
                // missing.
                val htmlText = items[position].name
                PurposeTitleBinder.bindTitle(
                    ConsentStore.langLocalization?.vendorsTitle ?: "",
                    htmlText ?: (context.getString(R.string.html_break_point) + (ConsentStore.langLocalization?.legitimateInterestNote
                    ?: "")),
                    holder as PurposeTitleHolder,
                    regularFontName,
                    uiConfig
                )
            }

            // Switch-group rows get switchListener along with the position.
            3 -> GroupBinder.bindGroup(
                holder as VendorSwitchViewHolder,
                switchListener,
                items[position],
                position,
                context,
                regularFontName
            )

            // Publisher rows get publisherListener, and the context and position are passed in a
            // different order than for GroupBinder.
            2 -> VendorGroupBinder.bindVendorGroup(
                holder as PublisherViewHolder,
                publisherListener,
                items[position],
                context,
                position,
                regularFontName
            )

            // Bound without reading the item, with its last flag fixed to false.
            4 -> PurposeExplanationBinder.bindPurposeExplanation(
                holder as PurposeExplanationViewHolder,
                context,
                regularFontName,
                uiConfig,
                false
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                PurposeTitleHolder(
                    LayoutInflater.from(context).inflate(R.layout.lr_privacy_manager_title_layout, parent, false)
                )
            }

            3 -> {
                VendorSwitchViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.lr_privacy_manager_switch_group_vendors, parent, false)
                )
            }

            2 -> {
                PublisherViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.lr_privacy_manager_publisher_item, parent, false)
                )
            }

            else -> {
                // Covers type 4 and every unknown type, but onBindViewHolder binds only type 4, so
                // other numbers get an unbound explanation layout.
                PurposeExplanationViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.lr_privacy_manager_iab_layout, parent, false)
                )
            }
        }
    }
}
