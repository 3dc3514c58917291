/*
 * Keeps the most recent windowSize doubles in a FIFO queue and reports their mean and sample
 * standard deviation; once the queue is full, each add evicts the oldest value.
 */
package com.amazon.avod.content.dash.quality.heuristic.util

import kotlin.collections.ArrayDeque
import kotlin.math.sqrt

class MovingEstimator(private val windowSize: Int) {
    private val _values = ArrayDeque<Double>()

    init {
        require(windowSize > 0) { "windowSize must be positive" }
    }

    internal val values: List<Double>
        get() = _values.toList()

    fun add(value: Double) {
        _values.addLast(value)
        if (_values.size > windowSize) {
            _values.removeFirst()
        }
    }

    fun clear() {
        _values.clear()
    }

    fun isEmpty(): Boolean = _values.isEmpty()

    /**
     * An empty window yields NaN, since Kotlin's average of an empty collection is NaN.
     */
    fun mean(): Double = _values.average()

    fun std(): Double {
        // Needs at least three samples and divides the squared deviations by n - 1; for example,
        // 2, 3, 4 gives mean 3 and sqrt(2 / 2) = 1.
        if (_values.size <= 2) return Double.NaN

        val mean = mean()
        val dev = _values.fold(0.0) { acc, i -> acc + (i - mean) * (i - mean) }
        return sqrt(dev / (values.size - 1))
    }
}
