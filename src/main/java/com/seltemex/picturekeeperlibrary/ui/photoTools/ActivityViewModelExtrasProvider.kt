package com.seltemex.picturekeeperlibrary.ui.photoTools

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Supplies the producer's CreationExtras, falling back to the hosting activity's default ones.
 */
class ActivityViewModelExtrasProvider(private val extrasProducer: (() -> CreationExtras?)?, private val fragment: Fragment): () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // A null producer, or one that returns null, falls back to the activity's default extras.
        return extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
