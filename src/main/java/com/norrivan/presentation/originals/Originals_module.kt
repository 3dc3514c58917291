/*
 * Registers the originals dependencies with Koin: the view model gets its interactors by
 * injection, each adapter request creates a new OriginalsAdapter, and one OriginalsPagerFlowImpl
 * instance is shared by every view model.
 */
package com.norrivan.presentation.originals

import com.norrivan.domain.interactor.GetCollectionsInteractor
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.core.ErrorHandler
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val originalsModule = module {

    viewModel {
        OriginalsViewModel(
            getCollectionsInteractor = get(),
            originalsPagerFlow = get(),
            trackEventInteractor = get(),
            errorHandler = get(),
            playFlowInteractor = get(),
            schedulerProvider = get()
        )
    }
    factory { OriginalsAdapter() }

    single<OriginalsPagerFlow> { OriginalsPagerFlowImpl() }
}
