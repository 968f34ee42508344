package com.seltemex.picturekeeperlibrary.ui.photoTools

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Supplies the default ViewModelProvider.Factory of the fragment's hosting activity.
 */
class ActivityViewModelFactoryProvider(private val fragment: Fragment): () -> ViewModelProvider.Factory {
    /**
     * Uses requireActivity, so calling this before the fragment is attached throws.
     */
    override fun invoke() = fragment.requireActivity().defaultViewModelProviderFactory
}
