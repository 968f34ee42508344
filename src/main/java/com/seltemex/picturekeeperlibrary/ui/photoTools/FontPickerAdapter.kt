/*
 * A RecyclerView adapter that lists every entry of the shared typefaceOptions list, showing each
 * font's name in its own typeface. The selection callback is handed to each ViewHolder. The
 * ViewHolder remembers the option and position it was last bound to, and on a row tap it passes
 * both back to the caller.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltemex.picturekeeperlibrary.databinding.FontPickerItemLayoutBinding
import com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard.TypefaceOption
import com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard.typefaceOptions

class FontPickerAdapter(private val onTypefaceOptionSelected: (TypefaceOption, Int) -> Unit) :
    RecyclerView.Adapter<FontPickerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val binding = FontPickerItemLayoutBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding, onTypefaceOptionSelected)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The item count and the bound data both come from typefaceOptions, so rows stay in step
        // with that list's order and size.
        holder.bindAsset(typefaceOptions[position], position)
    }
    override fun getItemCount(): Int = typefaceOptions.size

    class ViewHolder(
        val binding: FontPickerItemLayoutBinding,
        val onTypefaceOptionSelected: (TypefaceOption, Int) -> Unit
    ) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        /**
         * Set on each bind so that onClick reports the option currently shown, not the one from an
         * earlier, recycled row.
         */
        private var typefaceOption: TypefaceOption? = null
        private var index: Int = 0

        init {
            binding.root.setOnClickListener(this)
        }

        fun bindAsset(typefaceOption: TypefaceOption, position: Int) {
            this.typefaceOption = typefaceOption
            index = position
            binding.textViewDropdown.text =
                typefaceOptions[position].fontName
            binding.textViewDropdown.typeface =
                typefaceOptions[position].typeface

            // The divider is hidden on the last row only; with five options, lastIndex is 4, so
            // rows 0 to 3 show the line.
            binding.bottomHorizontalLine.visibility =
                if (position != typefaceOptions.lastIndex) View.VISIBLE else View.GONE
        }

        override fun onClick(v: View?) {
            // Reports the option and position recorded by the most recent bindAsset call.
            onTypefaceOptionSelected(typefaceOption!!, index)
        }
    }

}
