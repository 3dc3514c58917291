/*
 * Koin module that wires the menu data path and the main screen's view models. MenuRepository and
 * GetMenu are singletons, and GetMenu reads menus through that repository and the session. Each
 * view model is built through Koin's viewModel factory. Types used here but not declared, such as
 * GetSession and ErrorHandler, must come from other loaded modules, or resolution fails when the
 * instance is created.
 */
package com.norrivan.presentation.main

import com.norrivan.data.EpixApolloClient
import com.norrivan.data.repository.menu.MenuDataRepository
import com.norrivan.domain.dataStore.SettingsDataStore
import com.norrivan.domain.di.NetworkStatusTracker
import com.norrivan.domain.repository.MenuRepository
import com.norrivan.domain.useCase.GetMenu
import com.norrivan.domain.useCase.GetMenuImpl
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetSettings
import com.norrivan.domain.useCase.HandleDownloadsOnUserChanged
import com.norrivan.domain.useCase.SyncDownloadEvents
import com.norrivan.domain.useCase.SyncOfflineHeartbeat
import com.norrivan.domain.useCase.SyncTrackDownloadEvents
import com.norrivan.domain.useCase.UpdateDownloadedContentPlayhead
import com.norrivan.presentation.core.di.supportedAppSections
import com.norrivan.presentation.main.topAppBar.TopAppBarViewModel
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.ErrorHandler
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val mainModule = module {
    // The repository gets the Apollo client and the supportedAppSections list.
    single<MenuRepository> { MenuDataRepository(get<EpixApolloClient>(), supportedAppSections) }
    single<GetMenu> { GetMenuImpl(get<MenuRepository>(), get<GetSession>()) }
    viewModel {
        // The eleven arguments are passed by position, so their order must match MainViewModel's
        // constructor.
        MainViewModel(
            get<GetSession>(),
            get<SettingsDataStore>(),
            get<HandleDownloadsOnUserChanged>(),
            get<GetMenu>(),
            get<ErrorHandler>(),
            get<DatadogLogger>(),
            get<UpdateDownloadedContentPlayhead>(),
            get<NetworkStatusTracker>(),
            get<SyncTrackDownloadEvents>(),
            get<SyncDownloadEvents>(),
            get<SyncOfflineHeartbeat>()
        )
    }
    viewModel { TopAppBarViewModel(get<GetSession>(), get<GetSettings>(), get<ErrorHandler>()) }
}
