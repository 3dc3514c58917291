/*
 * Registers the analytics pipeline and the tracking repositories and use cases as Koin singletons.
 * The consumer reads the store's flow and passes each event to TrackEvent. The data source is
 * created from a Retrofit instance, which must be resolvable from Koin.
 */
package com.norrivan.presentationcommon.analytics

import com.norrivan.data.repository.TrackDataRepository
import com.norrivan.data.repository.TrackOfflineDataEventRepository
import com.norrivan.data.source.TrackDataSource
import com.norrivan.domain.repository.TrackOfflineEventRepository
import com.norrivan.domain.repository.TrackRepository
import com.norrivan.domain.useCase.SyncTrackDownloadEvents
import com.norrivan.domain.useCase.SyncTrackDownloadEventsImpl
import com.norrivan.domain.useCase.TrackDownloadEvent
import com.norrivan.domain.useCase.TrackDownloadEventImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.koin.dsl.module
import retrofit2.Retrofit

val trackModule = module {
    // The consumer gets its own IO scope. The get() calls resolve EventStore, TrackEvent and
    // ErrorHandler by constructor position.
    single<EventConsumer> { MaukaEventConsumer(get(), CoroutineScope(Dispatchers.IO),get(), get()) }
    // The store must be a single instance so that callers of log and the consumer share one flow.
    single<EventStore> { MaukaEventStore() }
    single<TrackEvent> { TrackEventImpl(get(),get(),get()) }
    single<TrackRepository> { TrackDataRepository(get(), get()) }
    single<TrackDataSource> { get<Retrofit>().create(TrackDataSource::class.java) }
    single<TrackDownloadEvent> {
        TrackDownloadEventImpl(
            get(),
            get(),
            get()
        )
    }
    single<SyncTrackDownloadEvents> {
        SyncTrackDownloadEventsImpl(
            get(),
            get()
        )
    }
    single<TrackOfflineEventRepository> {
        TrackOfflineDataEventRepository(
            get()
        )
    }
}
