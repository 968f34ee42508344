/*
 * Returns the host activity's ViewModelStore, so view models kept there outlive the fragment and
 * are shared with the activity.
 */
package com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProducer(
	private val thisActivityViewModels: Fragment
) : () -> ViewModelStore {

	override fun invoke(): ViewModelStore {
		val activity = thisActivityViewModels.requireActivity()
		return activity.viewModelStore
	}
}
