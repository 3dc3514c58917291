/*
 * Non-suspend function object that calls the view model's onSeriesDataFetched on each call.
 */
package com.norrivan.presentation.details.series

private class SeriesDataFetchedRef(private val receiver: SeriesDetailsViewModel) : () -> Unit {
    override fun invoke() { receiver.onSeriesDataFetched() }
}
