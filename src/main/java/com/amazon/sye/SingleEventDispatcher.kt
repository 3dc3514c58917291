/*
 * Dispatches an argument-free event by running the invoke lambda on every held listener.
 */
package com.amazon.sye

internal class SingleEventDispatcher<E>(private val invoke: (E) -> Unit) : ListenerCollection<E>() {
    fun dispatch() {
        listeners.forEach {
            invoke(it)
        }
    }
}
