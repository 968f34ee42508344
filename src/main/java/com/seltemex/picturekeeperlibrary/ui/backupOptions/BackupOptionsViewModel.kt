/*
 * Keeps the backup-options screen state in a StateFlow whose starting values come from prefs: the
 * Google Photos connection flag and the last account email and profile picture. Callers change the
 * state through the two setters. Only the connection flag is also written back to prefs.
 */
package com.seltemex.picturekeeperlibrary.ui.backupOptions

import android.net.Uri
import androidx.lifecycle.ViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class BackupOptionsViewModel(): ViewModel() {

    /**
     * Each argument-less instance reads its defaults from prefs. An empty stored email or picture
     * URL becomes null rather than an empty string or Uri.
     */
    data class BackupOptionsState(
        var isConnectedToGooglePhotos: Boolean = prefs.isConnectedToGooglePhotos,
        var googleAccountEmail: String? = prefs.lastGoogleAccountEmailUsed.ifEmpty { null },
        var googleAccountPhotoUri: Uri? = if (prefs.lastGoogleProfilePictureUrlUsed.isEmpty()) null else Uri.parse(prefs.lastGoogleProfilePictureUrlUsed)
    )

    private val _viewState = MutableStateFlow(BackupOptionsState())
    val viewState: StateFlow<BackupOptionsState> = _viewState.asStateFlow()

    init {
        setConnectedToGooglePhotos(viewState.value.isConnectedToGooglePhotos)
        setGoogleAccountEmailAndPhoto(viewState.value.googleAccountEmail, viewState.value.googleAccountPhotoUri)
    }

    fun setConnectedToGooglePhotos(newIsConnectedValue: Boolean) {
        prefs.isConnectedToGooglePhotos = newIsConnectedValue
        _viewState.update { currentState -> currentState.copy(isConnectedToGooglePhotos = newIsConnectedValue) }
    }

    fun setGoogleAccountEmailAndPhoto(email: String?, photoUri: Uri?) {
        // The email and photo live only in the flow, so a new view model starts again from the
        // prefs values.
        _viewState.update { currentState -> currentState.copy(googleAccountEmail = email, googleAccountPhotoUri = photoUri) }
    }
}
