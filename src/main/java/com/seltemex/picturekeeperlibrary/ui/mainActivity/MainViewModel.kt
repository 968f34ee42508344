/*
 * Turns navigation and backup-option requests into events that the main activity and its fragments
 * read from one flow. Each public method starts a coroutine in viewModelScope that sends one event
 * into an unlimited channel. The channel is read through receiveAsFlow, so each event reaches only
 * one collector, and debounce(300) drops any event that another event follows within 300 ms.
 */
package com.seltemex.picturekeeperlibrary.ui.mainActivity

import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import java.util.concurrent.atomic.AtomicBoolean
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class MainViewModel : ViewModel(){
    /**
     * UNLIMITED capacity lets send return without suspending, and events wait in the buffer until
     * a collector reads them.
     */
    private val eventChannel = Channel<MainActivityEvent>(Channel.UNLIMITED)

    /**
     * Debounce keeps only the last event of a quick burst: addFragment followed by
     * removeCurrentFragment 100 ms later delivers only RemoveCurrentFragment.
     */
    @OptIn(FlowPreview::class)
    val eventFlow: Flow<MainActivityEvent> = eventChannel.receiveAsFlow().debounce(300)

    /***
     * ACCESS this through the ViewModel to communicate down to the MainActivity and Fragments
     *
     * use .collect{} inside the Activity or Fragment
     *   to watch for changes
     */
    sealed class MainActivityEvent{
        class AddFragment(val fragment: BaseFragment, val useSlideAnimation : Boolean = true) : MainActivityEvent()
        class ReplaceCurrentFragment(val fragment: BaseFragment): MainActivityEvent()
        data object RemoveCurrentFragment: MainActivityEvent()
        class RemoveTopFragments(val numberToRemove: Int): MainActivityEvent()
        class RemoveTopFragmentsAndReplace(val fragment: BaseFragment, val numberToRemove: Int): MainActivityEvent()
        class ShowBackupOptions(val isInBackupSearcher: Boolean): MainActivityEvent()

    }

    /**
     * The returned Job lets a caller join or cancel the send, and clearing the ViewModel cancels a
     * send that has not yet run.
     */
    fun addFragment(fragment: BaseFragment, useSlideAnimation : Boolean = true): Job = viewModelScope.launch {
        eventChannel.send(MainActivityEvent.AddFragment(fragment, useSlideAnimation))
    }
    fun replaceCurrentFragment(fragment: BaseFragment): Job = viewModelScope.launch {
        eventChannel.send(MainActivityEvent.ReplaceCurrentFragment(fragment))
    }
    fun removeCurrentFragment(): Job = viewModelScope.launch {
        eventChannel.send(MainActivityEvent.RemoveCurrentFragment)
    }
    fun removeTopFragments(numberToRemove: Int): Job = viewModelScope.launch {
        eventChannel.send(MainActivityEvent.RemoveTopFragments(numberToRemove))
    }
    fun removeTopFragmentsAndReplace(newFragment: BaseFragment, numberToRemove: Int): Job = viewModelScope.launch {
        eventChannel.send(MainActivityEvent.RemoveTopFragmentsAndReplace(newFragment, numberToRemove))
    }

    fun changeBackupOptions(isInBackupSearcher: Boolean): Job = viewModelScope.launch {
        eventChannel.send(MainActivityEvent.ShowBackupOptions(isInBackupSearcher))
    }

    /** Set when the drive has no room left; MainActivity shows the prompt once, at USB_READY. */
    val shouldShowNoAvailableSpacePrompt = AtomicBoolean(false)

    /**
     * Only writes a log entry under TAG and leaves shouldShowNoAvailableSpacePrompt as it is.
     */
    fun logNoAvailableSpacePromptShown() {
        logMessage(TAG, "Showed the no available storage space prompt")
    }
}
