/*
 * Carries a notice's nullable title, icon resource, id, listOf and position.
 */
package com.selmemex.mobilesdk.model

data class ConsentNotice(
	val title: String?,
	val iconResource: Int,
	val id: Int,
	val listOf: Int,
	val position: Int
)
