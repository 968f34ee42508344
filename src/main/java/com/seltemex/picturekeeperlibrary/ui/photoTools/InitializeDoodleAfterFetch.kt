/*
 * Delegates to the fragment so that it initializes its doodle drawing view.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

internal suspend fun initializeDoodleAfterFetch(
    fragment: MagicEraseFragment
) {
    fragment.initializeDoodleView()
}
