/*
 * Declares the argument keys for a fragment's title and URL strings.
 */
package com.seltemex.picturekeeperlibrary.main

private const val ARG_TITLE_STRING = "ARG_TITLE_STRING"
private const val ARG_URL_STRING = "ARG_URL_STRING"
