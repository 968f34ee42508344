/*
 * Runs the given action once, right away, in the calling coroutine.
 */
package com.seltemex.picturekeeperlibrary.utils

internal suspend fun startCoroutineTimerAction(action: () -> Unit) {
    action.invoke()
}
