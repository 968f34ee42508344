/*
 * Opens the given picker URI in a Chrome custom tab that is white throughout and has sharing
 * turned off. It also clears the return flag before the tab opens.
 */
package com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker

import android.content.Intent
import android.graphics.Color
import android.net.Uri

import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Opens the Google Photos picker in a white, untitled custom tab.
 */
fun GooglePhotosPickerInstructionsFragment.openPickerInCustomTab(pickerUri: String) {

    // Reset before launching, so the flag stays false until code elsewhere records that the user
    // has returned.
    userHasReturnedFromPicker = false

    GooglePhotosTools.getPackageNameForOpeningCustomTab(requireActivity())

    // Only a default scheme is set, so the same white toolbar, navigation bar and divider apply in
    // both light and dark mode.
    val customTabsIntent: CustomTabsIntent = CustomTabsIntent.Builder()
            .setShowTitle(false)
            .setDefaultColorSchemeParams(
                    CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(Color.WHITE)
                    .setNavigationBarColor(Color.WHITE)
                    .setNavigationBarDividerColor(Color.WHITE)
                    .build()
                )
            .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
            .build()

    /**
     * Hide the download and star buttons of the custom tab.
     */
    customTabsIntent.intent.addFlags(
        Intent.FLAG_ACTIVITY_SINGLE_TOP
    )
    // Browsers that do not recognise these extras ignore them and still open the page.
    customTabsIntent.intent.putExtra(
        "org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_DOWNLOAD_BUTTON",
        true
    )
    customTabsIntent.intent.putExtra(
        "org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_STAR_BUTTON",
        true
    )

    // Uri.parse does not validate its input, so a malformed pickerUri is still handed to the
    // browser.
    customTabsIntent.launchUrl(requireActivity(), Uri.parse(pickerUri))

}
