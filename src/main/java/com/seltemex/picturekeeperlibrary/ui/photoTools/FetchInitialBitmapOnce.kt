package com.seltemex.picturekeeperlibrary.ui.photoTools

//Started when the editor view is created.
    internal suspend fun fetchInitialBitmapOnViewCreated(fragment: PhotoEditorFragment) {
        // Runs each time the editor view is created, so a recreated view fetches the bitmap again.
        fragment.fetchInitialBitmap()
    }
