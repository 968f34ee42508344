/*
 * Calls showKeyboard on the text editor's change-text field.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

fun CardDesignerFragment.showKeyboardForEditor() {
    showKeyboard(binding.textEditorLayout.editTextChangeText)
}
