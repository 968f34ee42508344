/*
 * Opens the greeting card share menu for a single output file.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import java.io.File

fun CardDesignerFragment.shareOutputFile(outputFile: File) {
    showShareMenuForGreetingCardMaker(requireActivity(), listOf(outputFile))
}
