/*
 * Dispatches a one-argument event: dispatch passes the argument to every held listener through the
 * invoke lambda.
 */
package com.amazon.sye

internal class PairEventDispatcher<E, FIRST>(private val invoke: (E, FIRST) -> Unit):
    ListenerCollection<E>() {

    fun dispatch(first: FIRST) {
        listeners.forEach {
            invoke(it, first)
        }
    }
}
