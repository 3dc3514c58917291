/*
 * Suspend function object that runs the view model's getSeasonsData on each call.
 */
package com.norrivan.presentation.details.series

private class SeasonsDataRef(private val receiver: SeriesDetailsViewModel) : suspend () -> Unit {
    override suspend fun invoke() { receiver.getSeasonsData() }
}
