/*
 * Registers login bindings in a Koin module; each single builds one shared instance on first
 * request, filling constructor arguments by resolving their types with get().
 */
package com.norrivan.presentation.login

import com.norrivan.data.repository.UserDataRepository
import com.norrivan.data.source.UserDataSource
import com.norrivan.domain.interactor.GetUserOVXVersion
import com.norrivan.domain.interactor.GetUserOvxVersionInteractor
import com.norrivan.domain.interactor.GoogleSignIn
import com.norrivan.domain.interactor.GoogleSignInInteractor
import com.norrivan.domain.interactor.Login
import com.norrivan.domain.interactor.LoginInteractor
import com.norrivan.domain.interactor.SetUserOvxVersion
import com.norrivan.domain.interactor.SetUserOvxVersionInteractor
import com.norrivan.domain.repository.UserRepository
import com.norrivan.domain.useCase.LoginImpl
import com.norrivan.domain.useCase.Login as LoginUseCase
import org.koin.dsl.module
import retrofit2.Retrofit

val baseLoginModule = module {
    single<LoginInteractor> { Login(get(), get()) }
    // Login is aliased to LoginUseCase since the interactor class Login shares that simple name.
    single<LoginUseCase> { LoginImpl(get(), get(), get()) }
    single<UserRepository> { UserDataRepository(get(),get(), get()) }
    // A Retrofit instance must be bound in the same Koin application, or this lookup fails on
    // first resolution.
    single<UserDataSource> { get<Retrofit>().create(UserDataSource::class.java) }
    single<GetUserOvxVersionInteractor> {
        GetUserOVXVersion(get(), get())
    }
    single<SetUserOvxVersionInteractor> {
        SetUserOvxVersion(get(), get())
    }
    single<GoogleSignInInteractor> { GoogleSignIn(get(), get()) }
}
