/*
 * Supplies view model creation extras: a given producer wins, otherwise the host activity's
 * defaults are used, which requires an attached fragment.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityExtrasProvider(private val extrasProducer: (() -> CreationExtras)?,
                             private val fragment: Fragment
) : () -> CreationExtras {
    override fun invoke() = extrasProducer?.invoke() ?:
    fragment.requireActivity().defaultViewModelCreationExtras
}
