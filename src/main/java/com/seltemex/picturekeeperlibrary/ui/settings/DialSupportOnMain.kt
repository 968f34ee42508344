/*
 * Dials support via the hosting activity; the cast throws unless it is a BaseActivity.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.utils.dialSupportNumber

internal fun ContactSupportFragment.dialSupportOnMain() {
    (requireActivity() as BaseActivity).dialSupportNumber()
}
