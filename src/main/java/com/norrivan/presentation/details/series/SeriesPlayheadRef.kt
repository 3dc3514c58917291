/*
 * Suspend function object that runs the view model's getSeriesPlayhead on each call.
 */
package com.norrivan.presentation.details.series

private class SeriesPlayheadRef(private val receiver: SeriesDetailsViewModel) : suspend () -> Unit {
    override suspend fun invoke() { receiver.getSeriesPlayhead() }
}
