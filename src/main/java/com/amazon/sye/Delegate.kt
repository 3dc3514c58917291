/*
 * Listener registration contract: implementers supply the += and -= operators, and addListener and
 * removeListener only forward to them.
 */
package com.amazon.sye

interface Delegate<F> {
    operator fun plusAssign(closure: F)

    operator fun minusAssign(closure: F)

    fun addListener(closure: F) {
        plusAssign(closure)
    }

    fun removeListener(closure: F) {
        minusAssign(closure)
    }
}
