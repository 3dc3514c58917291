/*
 * Binds the registration screen's dependencies in Koin: a view model whose guest flag is supplied
 * at each lookup while its other seven collaborators come from the container, plus one shared
 * CreateUser instance.
 */
package com.norrivan.presentation.register

import com.norrivan.domain.repository.UserRepository
import com.norrivan.domain.useCase.CreateUser
import com.norrivan.domain.useCase.CreateUserImpl
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetSettings
import com.norrivan.domain.useCase.GoogleSignIn
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.purchase.PurchaseService
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val registerModule = module {
    // isGuest is destructured from the lookup parameters, so callers must pass it via
    // parametersOf; Koin resolves only the get calls by itself.
    viewModel { (isGuest: Boolean) ->
        RegisterViewModel(
            isGuest,
            get<GetSession>(),
            get<TrackEvent>(),
            get<CreateUser>(),
            get<GoogleSignIn>(),
            get<GetSettings>(),
            get<PurchaseService>(),
            get<ErrorHandler>()
        )
    }
    single<CreateUser> { CreateUserImpl(get<UserRepository>(), get<GetSession>()) }
}
