/*
 * Dispatches a three-argument event: dispatch hands all three values to every held listener
 * through the invoke lambda.
 */
package com.amazon.sye

internal class QuadEventDispatcher<E, FIRST, SECOND, THIRD>(private val invoke: (E, FIRST, SECOND, THIRD) -> Unit):
    ListenerCollection<E>() {
    fun dispatch(first: FIRST, second: SECOND, third: THIRD) {
        listeners.forEach {
            invoke(it, first, second, third)
        }
    }
}
