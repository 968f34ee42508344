package com.seltemex.picturekeeperlibrary.utils

/**
 * Runs the timer's action.
 */
fun runCoroutineTimerAction(
    delayAction: () -> Unit
) {
    // Runs the action at once on the calling thread, with no delay.
    delayAction.invoke()
}
