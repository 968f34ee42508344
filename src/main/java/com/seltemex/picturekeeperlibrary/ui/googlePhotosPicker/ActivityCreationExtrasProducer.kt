/*
 * Supplies view model CreationExtras, using the given producer when there is one and the host
 * activity's default extras otherwise.
 */
package com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityCreationExtrasProducer(
	private val extrasProducer: (() -> CreationExtras)?,
	private val thisActivityViewModels: Fragment
) : () -> CreationExtras {

	override fun invoke(): CreationExtras {
		// A null producer selects the activity's extras, and requireActivity throws if the
		// fragment is not attached.
		return extrasProducer?.invoke()
			?: thisActivityViewModels.requireActivity().defaultViewModelCreationExtras
	}
}
