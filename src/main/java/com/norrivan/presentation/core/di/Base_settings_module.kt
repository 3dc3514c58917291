/*
 * Registers a Koin module that wires the settings screens together. View models are declared with
 * factory, so each request builds a new instance. Repositories, interactors, use cases,
 * Retrofit-generated data sources and the preferences repository are declared with single, so one
 * instance is shared once it is first resolved. Koin fills each get() from the type of the
 * matching constructor parameter, so the order of the definitions here does not matter. Every
 * requested type, including Retrofit, must be registered in this or another loaded module before
 * resolution.
 */
package com.norrivan.presentation.core.di

import com.norrivan.data.repository.DevicesDataRepository
import com.norrivan.data.repository.ParentalLevelDataRepository
import com.norrivan.data.source.DevicesDataSource
import com.norrivan.data.source.ParentalLevelDataSource
import com.norrivan.domain.interactor.ActivateDevice
import com.norrivan.domain.interactor.ActivateDeviceImpl
import com.norrivan.domain.interactor.ChangePassword
import com.norrivan.domain.interactor.ChangePasswordInteractor
import com.norrivan.domain.interactor.GetParentalLevel
import com.norrivan.domain.interactor.GetUserDetails
import com.norrivan.domain.interactor.GetUserDetailsInteractor
import com.norrivan.domain.interactor.ParentalLevelInteractor
import com.norrivan.domain.interactor.SaveApiEnvironment
import com.norrivan.domain.interactor.SaveApiEnvironmentInteractor
import com.norrivan.domain.interactor.UpdateUser
import com.norrivan.domain.interactor.UpdateUserInteractor
import com.norrivan.data.repository.SharedPreferencesDataRepository
import com.norrivan.domain.repository.DevicesRepository
import com.norrivan.domain.repository.SharedPreferencesRepository
import com.norrivan.domain.useCase.ActivateDeviceImpl as ActivateDeviceUseCaseImpl
import com.norrivan.domain.useCase.ActivateDevice as ActivateDeviceUseCase
import com.norrivan.domain.useCase.ChangePasswordImpl
import com.norrivan.domain.useCase.ChangePassword as ChangePasswordUseCase
import com.norrivan.domain.useCase.GetParentalLevelImpl
import com.norrivan.domain.useCase.GetParentalLevel as GetParentalLevelUseCase
import com.norrivan.domain.useCase.GetUserDetailsImpl
import com.norrivan.domain.useCase.GetUserDetails as GetUserDetailsUseCase
import com.norrivan.domain.useCase.UpdateUserImpl
import com.norrivan.domain.useCase.UpdateUser as UpdateUserUseCase
import com.norrivan.domain.repository.ParentalLevelRepository
import com.norrivan.presentation.BaseEpixApp
import com.norrivan.presentationcommon.core.InjectorManager
import com.norrivan.presentation.R
import com.norrivan.presentation.settings.SettingsViewModel
import com.norrivan.presentation.settings.connectYourTV.ActivateDeviceViewModel
import com.norrivan.presentation.settings.parentalControls.ParentalControlsViewModel
import com.norrivan.presentation.settings.profile.ChangeEmailViewModel
import com.norrivan.presentation.settings.profile.ChangePasswordViewModel
import com.norrivan.presentation.settings.profile.PersonalInfoViewModel
import com.norrivan.presentation.settings.profile.ProfileViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit

val baseSettingsModule = module {
    factory {
        // The first argument is true only when the env string resource equals exactly "qa"; any
        // other value, including "QA", gives false.
        SettingsViewModel(androidContext().resources.getString(R.string.env) == "qa", get(), get(), get(), get(), get())
    }

    factory {
        ActivateDeviceViewModel(get(), get(), get())
    }

    factory {
        PersonalInfoViewModel(get(), get(), get())
    }

    factory {
        // Resources are read from the Android context at creation time and passed in directly, not
        // resolved by type.
        ChangeEmailViewModel(get(), androidContext().resources, get(), get())
    }

    factory {
        ChangePasswordViewModel(get(), androidContext().resources, get(), get())
    }

    factory {
        ProfileViewModel(get(), get(), get(), get())
    }

    factory {
        ParentalControlsViewModel(get(), get(), get(), get())
    }

    // Binding to the interface means consumers must request DevicesRepository, since this
    // definition is not registered under the concrete DevicesDataRepository type.
    single<DevicesRepository> {
        DevicesDataRepository(get(), get())
    }

    single<ParentalLevelRepository> {
        ParentalLevelDataRepository(get(), get())
    }

    single<GetUserDetailsInteractor> {
        GetUserDetails(get(), get())
    }

    single<UpdateUserInteractor> {
        UpdateUser(get(), get())
    }

    // This ActivateDevice is the interactor type, while the use case with the same simple name is
    // imported under the alias ActivateDeviceUseCase, so the two registrations use distinct keys.
    single<ActivateDevice> {
        ActivateDeviceImpl(get(), get())
    }

    single<ChangePasswordInteractor> {
        ChangePassword(get(), get())
    }

    single<ParentalLevelInteractor> {
        GetParentalLevel(get(), get())
    }

    // The use cases the interactors above and the current settings view models run.
    single<GetUserDetailsUseCase> { GetUserDetailsImpl(get(), get()) }
    single<UpdateUserUseCase> { UpdateUserImpl(get(), get()) }
    single<GetParentalLevelUseCase> { GetParentalLevelImpl(get(), get()) }
    // The alias ActivateDeviceUseCaseImpl keeps this implementation apart from the
    // interactor-package ActivateDeviceImpl registered above.
    single<ActivateDeviceUseCase> { ActivateDeviceUseCaseImpl(get(), get()) }
    single<ChangePasswordUseCase> { ChangePasswordImpl(get(), get()) }

    single {
        // Retrofit generates an implementation of the DevicesDataSource interface, and single
        // ensures it is created only once.
        get<Retrofit>().create(DevicesDataSource::class.java)
    }

    single {
        get<Retrofit>().create(ParentalLevelDataSource::class.java)
    }

    single<SaveApiEnvironmentInteractor> {
        SaveApiEnvironment(get(), get())
    }

    // The repository is given the Android context directly rather than a resolved dependency.
    single<SharedPreferencesRepository> { SharedPreferencesDataRepository(androidContext()) }

    single<InjectorManager> {
        // The application context is cast to BaseEpixApp, so resolution throws ClassCastException
        // if the running Application is another class.
        androidApplication().applicationContext as BaseEpixApp
    }
}
