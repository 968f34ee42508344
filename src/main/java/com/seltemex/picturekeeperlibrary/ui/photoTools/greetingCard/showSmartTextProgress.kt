/*
 * Shows the Smart Text progress overlay; the error and response handlers hide it again.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.view.View

fun CardDesignerFragment.showSmartTextProgress() {
    binding.textEditorLayout.constraintLayoutSmartTextProgressBarContainer.visibility = View.VISIBLE
}
