/*
 * Supplies a fixed five-row list for a RecyclerView. Row 0 is an instructions header wired to the
 * help and video-tutorial callbacks, and rows 1 to 4 are step rows. getItemViewType picks the row
 * kind by position, onCreateViewHolder inflates the matching binding, and onBindViewHolder hands
 * the raw position to the holder's bind.
 */
package com.seltemex.picturekeeperlibrary.ui.drivePermissions

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.PermissionStepsItemLayoutBinding
import com.seltemex.picturekeeperlibrary.databinding.PermissionStepsTopInstructionsItemLayoutBinding

class PermissionStepsAdapter(private val helpClickLambda: () -> Unit, private val videoTutorialClickLambda: () -> Unit) : RecyclerView.Adapter<PermissionItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionItemViewHolder {
        // View types are layout resource IDs, so this check must use the same ID that
        // getItemViewType returns for position 0; any other value falls through to a step row.
        return if (viewType == R.layout.permission_steps_top_instructions_item_layout) {
                TopInstructionsHolder(
                    PermissionStepsTopInstructionsItemLayoutBinding.inflate(LayoutInflater.from(parent.context) , parent, false),
                    helpClickLambda,
                    videoTutorialClickLambda
                )
            } else {
                StepViewHolder(
                    PermissionStepsItemLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
            }
    }

    override fun onBindViewHolder(holder: PermissionItemViewHolder, position: Int) {
        // The adapter position is passed unchanged, so step holders receive 1 to 4, not 0 to 3.
        holder.bind(position)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) R.layout.permission_steps_top_instructions_item_layout else R.layout.permission_steps_item_layout
    }

    override fun getItemCount() = 5


}
