package com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Supplies the activity's factory so view models created with it match the activity-scoped store.
 */
class ActivityViewModelFactoryProducer(
	private val thisActivityViewModels: Fragment
) : () -> ViewModelProvider.Factory {

	override fun invoke(): ViewModelProvider.Factory {
		val activity = thisActivityViewModels.requireActivity()

		// We use the default view model factory provided by the activity so the view model
		// is shared with the activity.
		return activity.defaultViewModelProviderFactory
	}
}
