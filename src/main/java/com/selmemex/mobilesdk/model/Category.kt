/*
 * Expandable RecyclerView group: name and childItems go to the ExpandableGroup constructor as its
 * title and children, while the other fields carry notices, flags and nested stack categories.
 */
package com.selmemex.mobilesdk.model

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

data class Category(
    val name: String,
    val iconResource: Int,
    val childItems: List<Description>,
    val noticeList: List<ConsentNotice> = ArrayList(),
    val isAudit: Boolean = false,
    val isExpanded: Boolean = false,
    val isStack: Boolean = false,
    val stackDetailsList: List<Category> = ArrayList()
) : ExpandableGroup<Description>(name, childItems)
