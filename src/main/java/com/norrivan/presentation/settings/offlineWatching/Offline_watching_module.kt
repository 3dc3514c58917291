/*
 * Koin module that wires the offline watching settings screen: the view model gets two OVX version
 * use cases, the Wi-Fi-only preference store and an error handler from the graph. The store and
 * both use cases are singletons, while the view model is scoped to its owner. Resolving fails
 * unless ErrorHandler, UserRepository and GetSession are defined in a loaded module.
 */
package com.norrivan.presentation.settings.offlineWatching

import com.norrivan.data.dataStore.DownloadOnlyOnWifiOptionDataStore
import com.norrivan.data.dataStore.DownloadOnlyOnWifiOptionDataStoreImpl
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetUSerOvxVersionImpl
import com.norrivan.domain.useCase.GetUserOvxVersion
import com.norrivan.domain.useCase.SetUserOvxVersion
import com.norrivan.domain.useCase.SetUserOvxVersionImpl
import com.norrivan.domain.repository.UserRepository
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val offlineWatchingModule = module {
    viewModel<OfflineWatchingViewModel> {
        OfflineWatchingViewModel(
            getUserOvxVersion = get(),
            setUserOvxVersion = get(), downloadOnlyOnWifiOptionDataStore = get(), errorHandler = get()
        )
    }

    single<DownloadOnlyOnWifiOptionDataStore> {
        // The application context keeps this long-lived singleton from holding on to a screen's
        // context.
        DownloadOnlyOnWifiOptionDataStoreImpl(androidApplication().applicationContext)
    }

    // The explicit type arguments fix which definitions the repository and session are resolved
    // from.
    single<GetUserOvxVersion> {
        GetUSerOvxVersionImpl(
            userRepository = get<UserRepository>(),
            getSession = get<GetSession>()
        )
    }
    single<SetUserOvxVersion> {
        SetUserOvxVersionImpl(
            userRepository = get<UserRepository>(),
            getSession = get<GetSession>()
        )
    }

}
