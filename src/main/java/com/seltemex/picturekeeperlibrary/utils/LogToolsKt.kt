/*
 * Declares a top-level mutable Boolean flag that starts as true.
 */
package com.seltemex.picturekeeperlibrary.utils

var shouldCreateNewLogFile: Boolean = true
