/*
 * Dispatches a two-argument event: dispatch hands both values to every held listener through the
 * invoke lambda.
 */
package com.amazon.sye

internal class TripleEventDispatcher<E, FIRST, SECOND>(private val invoke: (E, FIRST, SECOND) -> Unit):
    ListenerCollection<E>() {
    fun dispatch(first: FIRST, second: SECOND) {
        listeners.forEach {
            invoke(it, first, second)
        }
    }
}
