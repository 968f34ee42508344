/*
 * Subclasses supply bind, which receives only a position, so each row type derives its whole
 * content from that number.
 */
package com.seltemex.picturekeeperlibrary.ui.drivePermissions

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of the drive-permission walkthrough. Rows have no backing list: each renders itself from
 * its adapter position.
 */
abstract class PermissionItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(position: Int)
}
