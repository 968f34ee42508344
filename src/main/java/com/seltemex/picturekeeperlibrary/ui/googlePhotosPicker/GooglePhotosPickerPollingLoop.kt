/*
 * Polls the picker session through the fragment while the shared network flag shows the user is
 * still picking, waiting pollInterval seconds before each poll.
 */
package com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker

import com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi.GooglePhotosPickerNetwork
import kotlinx.coroutines.delay

class GooglePhotosPickerPollingLoop(private val fragment: GooglePhotosPickerInstructionsFragment) {

	suspend fun run() {
		while (true) {
			if (GooglePhotosPickerNetwork.isUserPickingPhotos) {
				// pollInterval must already be set while picking, or the !! throws.
				delay(GooglePhotosPickerNetwork.pollInterval!!.toLong() * 1000)
				fragment.pollPickerSessionForResults()
			} else {
				break
			}
		}
	}
}
