package com.seltemex.picturekeeperlibrary.main.viewPrint

/**
 * Process-wide flag, reset only when the process restarts, so the rating banner stays hidden for
 * the rest of the session once either answer is tapped.
 */
var wasRatingPrompted = false
