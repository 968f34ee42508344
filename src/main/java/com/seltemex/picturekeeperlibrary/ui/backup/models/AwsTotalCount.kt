/*
 * Item totals for photos, videos and contacts, parsed by Gson.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

data class AwsTotalCount(
	val photos: Int,
	val videos: Int,
	val contacts: Int
)
