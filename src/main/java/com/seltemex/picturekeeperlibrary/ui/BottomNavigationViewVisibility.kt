/*
 * The three choices a screen gives through bottomNavigationViewVisibility.
 */
package com.seltemex.picturekeeperlibrary.ui

/** What MainActivity does with its bottom navigation bar when a screen becomes visible. */
enum class BottomNavigationViewVisibility {
    VISIBLE,
    GONE,
    UNCHANGED
}
