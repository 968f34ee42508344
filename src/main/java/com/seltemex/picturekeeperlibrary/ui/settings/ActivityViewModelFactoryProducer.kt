package com.seltemex.picturekeeperlibrary.ui.settings

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Supplies the default [ViewModelProvider.Factory] of the activity that hosts the [Fragment].
 */
internal class ActivityViewModelFactoryProducer(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Read from the activity lazily, so it must only be called while the fragment is attached.
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
