/*
 * Wraps a Delegate for listener registration and exposes value, recomputed by calling closure on
 * each read.
 */
package com.amazon.sye

class StateDelegate<T, F> internal constructor(
    private val delegate: Delegate<F>, private val closure: () -> T
) : Delegate<F> by delegate {
    val value: T
        get() = closure()
}
