/*
 * Once registered as a lifecycle observer, it does nothing on start and, on each stop, asks the
 * shared PhoneHomeData instance to send.
 */
package com.seltemex.picturekeeperlibrary

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.seltemex.picturekeeperlibrary.utils.PhoneHomeData

class AppLifecycleListener : LifecycleObserver {
	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	fun onMoveToForeground() {
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	fun onMoveToBackground() {
		PhoneHomeData.getInstance().send()
	}
}
