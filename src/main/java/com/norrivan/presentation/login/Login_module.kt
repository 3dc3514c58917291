/*
 * Registers the login feature's dependencies with Koin: two view models, plus single-instance use
 * cases, a user repository and a user data source, all resolved by type from the graph.
 * Definitions are built lazily on first request, so their order here does not matter.
 */
package com.norrivan.presentation.login

import com.norrivan.data.dataStore.EnvironmentDataStore
import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.repository.UserDataRepository
import com.norrivan.data.source.UserDataSource
import com.norrivan.domain.LoginWithIntegrityToken
import com.norrivan.domain.LoginWithIntegrityTokenImpl
import com.norrivan.domain.repository.SessionRepository
import com.norrivan.domain.repository.UserRepository
import com.norrivan.domain.useCase.AmazonSignIn
import com.norrivan.domain.useCase.AmazonSignInImpl
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GoogleSignIn
import com.norrivan.domain.useCase.GoogleSignInImpl
import com.norrivan.presentation.login.signInWithApple.SignInWithAppleViewModel
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.purchase.PurchaseService
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit

val loginModule = module {
    // Each get() is matched to its constructor parameter by type; the explicit GoogleSignIn and
    // AmazonSignIn arguments resolve to the singletons declared below.
    viewModel {
        LoginViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            get<GoogleSignIn>(),
            get<AmazonSignIn>(),
            get(),
            get()
        )
    }

    viewModel<SignInWithAppleViewModel>{
        SignInWithAppleViewModel(
            get<SessionDataStore>(),
            get<EnvironmentDataStore>(),
            get<GetSession>(),
            get<PurchaseService>(),
            get<ErrorHandler>()
        )
    }

    single<LoginWithIntegrityToken> { LoginWithIntegrityTokenImpl(get(), get()) }
    single<UserRepository> { UserDataRepository(get(), get(), get()) }
    // Retrofit generates the UserDataSource implementation from the interface's annotations, using
    // the Retrofit instance the graph provides.
    single<UserDataSource> { get<Retrofit>().create(UserDataSource::class.java) }

    // One shared instance serves every caller, including LoginViewModel.
    single<GoogleSignIn> { GoogleSignInImpl(get<SessionRepository>(), get(), get(), get()) }
    single<AmazonSignIn> {
        AmazonSignInImpl(
            get<SessionRepository>(),
            get(),
            get(),
            get<GetSession>()
        )
    }
}
