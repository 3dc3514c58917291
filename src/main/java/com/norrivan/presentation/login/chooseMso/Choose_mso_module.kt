/*
 * Registers the Koin bindings for choosing a provider: each view model request gets a new
 * instance, while the use case, repository and data source are single shared instances.
 */
package com.norrivan.presentation.login.chooseMso

import com.norrivan.data.repository.MsoDataRepository
import com.norrivan.data.source.MsosDataSource
import com.norrivan.domain.repository.MsoRepository
import com.norrivan.domain.useCase.GetLoginMsos
import com.norrivan.domain.useCase.GetLoginMsosImpl
import com.norrivan.presentation.login.msoLoginWebView.MsoLoginViewModel
import org.koin.dsl.module
import retrofit2.Retrofit

val chooseMsoModule = module {
    factory { ChooseMsoViewModel(get(), get(), get(), get(), get()) }
    factory { MsoLoginViewModel(get(), get()) }
    single<GetLoginMsos> { GetLoginMsosImpl(get(), get()) }
    single<MsoRepository> { MsoDataRepository(get(), get()) }
    // Relies on a Retrofit binding defined elsewhere to generate the data source implementation.
    single<MsosDataSource> { get<Retrofit>().create(MsosDataSource::class.java) }
}
