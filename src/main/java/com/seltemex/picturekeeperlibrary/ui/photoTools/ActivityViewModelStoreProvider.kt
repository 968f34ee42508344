package com.seltemex.picturekeeperlibrary.ui.photoTools

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Supplies the ViewModelStore of the fragment's hosting activity.
 */
class ActivityViewModelStoreProvider(private val fragment: Fragment): () -> ViewModelStore {
    /**
     * Uses requireActivity, so this throws if the fragment is not attached to an activity.
     */
    override fun invoke() = fragment.requireActivity().viewModelStore
}
