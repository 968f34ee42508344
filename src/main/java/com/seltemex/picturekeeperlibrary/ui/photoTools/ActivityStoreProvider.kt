/*
 * Hands out the host activity's ViewModelStore, so view models made with it are shared at activity
 * scope.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke() = fragment.requireActivity().viewModelStore
}
