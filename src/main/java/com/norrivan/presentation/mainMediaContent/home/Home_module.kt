/*
 * Wires the home screen's dependencies into a Koin module. Retrofit builds each remote data
 * source, data repositories wrap those sources, and use-case implementations wrap the
 * repositories. The HomeViewModel then receives its inputs by type. Koin resolves every get() from
 * the requested type, so the order of declarations here does not matter, but each requested type,
 * including Retrofit, TrackEvent and SessionDataStore, must be registered in some loaded module.
 */
package com.norrivan.presentation.mainMediaContent.home

import com.norrivan.data.dataStore.PopcornAiDataStore
import com.norrivan.data.dataStore.PopcornAiDataStoreImpl
import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.repository.CollectionDataRepository
import com.norrivan.data.repository.ExtrasDataRepository
import com.norrivan.data.repository.OfflinePlaybackDataRepository
import com.norrivan.data.repository.WidgetDataRepository
import com.norrivan.data.source.CollectionDataSource
import com.norrivan.data.source.ExtrasDataSource
import com.norrivan.data.source.OfflinePlaybackDataSource
import com.norrivan.data.source.WidgetDataSource
import com.norrivan.domain.repository.CollectionRepository
import com.norrivan.domain.repository.ExtrasRepository
import com.norrivan.domain.repository.OfflinePlaybackRepository
import com.norrivan.domain.repository.WidgetRepository
import com.norrivan.domain.useCase.GetCollection
import com.norrivan.domain.useCase.GetCollectionImpl
import com.norrivan.domain.useCase.GetExtrasDetails
import com.norrivan.domain.useCase.GetExtrasDetailsImpl
import com.norrivan.domain.useCase.GetHomeCollections
import com.norrivan.domain.useCase.GetHomeCollectionsImpl
import com.norrivan.domain.useCase.GetMainMediaCollection
import com.norrivan.domain.useCase.GetMainMediaCollectionImpl
import com.norrivan.domain.useCase.GetWidget
import com.norrivan.domain.useCase.GetWidgetImpl
import com.norrivan.domain.useCase.SyncOfflineHeartbeat
import com.norrivan.domain.useCase.SyncOfflineHeartbeatImpl
import com.norrivan.presentation.mainMediaContent.home.paging.HomePagerFlow
import com.norrivan.presentation.mainMediaContent.home.paging.HomePagerFlowImpl
import com.norrivan.presentation.mainMediaContent.paging.MainMediaCollectionPagerFlow
import com.norrivan.presentation.mainMediaContent.paging.MainMediaCollectionPagerFlowImpl
import com.norrivan.presentationcommon.analytics.TrackEvent
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module
import retrofit2.Retrofit

val homeModule = module {

    // A factory builds a new HomeViewModel on every request, while each single below is created
    // lazily once and then shared.
    factory {
        // All sixteen arguments are matched by constructor parameter type, and only the first is
        // pinned to TrackEvent explicitly; if two parameters share a type they receive the same
        // registered instance.
        HomeViewModel(
            get<TrackEvent>(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    single<ExtrasDataSource> {
        // Retrofit generates this interface's implementation at runtime, and the single keeps that
        // one proxy for reuse.
        get<Retrofit>().create(ExtrasDataSource::class.java)
    }
    single<ExtrasRepository> {
        ExtrasDataRepository(get(), get())
    }
    single<GetExtrasDetails> {
        GetExtrasDetailsImpl(get(), get())
    }

    single<GetCollection> {
        GetCollectionImpl(get(), get())
    }
    single<CollectionRepository> {
        CollectionDataRepository(get(), get())
    }
    single<CollectionDataSource> {
        get<Retrofit>().create(CollectionDataSource::class.java)
    }
    single<HomePagerFlow> {
        // Has no dependencies; as a single, every consumer receives the same instance.
        HomePagerFlowImpl()
    }
    single<MainMediaCollectionPagerFlow> {
        MainMediaCollectionPagerFlowImpl()
    }

    single<GetMainMediaCollection> {
        GetMainMediaCollectionImpl(get(), get())
    }

    single<GetHomeCollections> {
        GetHomeCollectionsImpl(get(), get())
    }

    single<WidgetDataSource> {
        get<Retrofit>().create(WidgetDataSource::class.java)
    }

    single<OfflinePlaybackDataSource> {
        get<Retrofit>().create(OfflinePlaybackDataSource::class.java)
    }

    single<SyncOfflineHeartbeat> {
        // Both arguments are inferred from SyncOfflineHeartbeatImpl's constructor parameter types.
        SyncOfflineHeartbeatImpl(get(),get())
    }

    single<OfflinePlaybackRepository> {
        OfflinePlaybackDataRepository(get(),get())
    }

    single<WidgetRepository> {
        // The first argument names SessionDataStore explicitly, and the second is inferred from
        // WidgetDataRepository's constructor.
        WidgetDataRepository(get<SessionDataStore>(), get())
    }

    single<GetWidget> {
        GetWidgetImpl(get(), get())
    }

    // Passing the application context means this long-lived single holds no activity context;
    // androidApplication() fails unless Koin was started with an Android context.
    single<PopcornAiDataStore> { PopcornAiDataStoreImpl(androidApplication().applicationContext) }


}
