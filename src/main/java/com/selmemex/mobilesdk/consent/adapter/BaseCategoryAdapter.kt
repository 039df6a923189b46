/*
 * Base for expandable category adapters. It can rebuild the library's expanded-group flags from
 * each Category's own isExpanded value, so open and closed groups match the model.
 */
package com.selmemex.mobilesdk.consent.adapter

import com.selmemex.mobilesdk.model.Category
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

internal abstract class BaseCategoryAdapter<GVH: GroupViewHolder, CVH: ChildViewHolder>(
    groups: List<ExpandableGroup<*>>
) : ExpandableRecyclerViewAdapter<GVH, CVH>(groups) {

    /**
     * synchronize category expand/collapse state as we expect that
     */
    fun syncExpandedState() {
        // Replacing the array sizes it to the current group list, so every group gets a slot; each
        // slot starts false.
        expandableList.expandedGroupIndexes = BooleanArray(groups.size)
        for ((index, group) in groups.withIndex()) {
            // The cast throws ClassCastException if any group is not a Category.
            expandableList.expandedGroupIndexes[index] = (group as Category).isExpanded
        }
    }
}
