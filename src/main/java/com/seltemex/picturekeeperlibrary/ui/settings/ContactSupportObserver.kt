/*
 * Wraps a Kotlin lambda as a lifecycle Observer that forwards each value to it; equality and hash
 * follow the wrapped lambda, so two wrappers of one lambda count as the same observer.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class ContactSupportObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
    override fun onChanged(value: T) = function.invoke(value)
    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return this.getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int = this.getFunctionDelegate().hashCode()
}
