/*
 * Wires the settings screens into Koin dependency injection. View models are registered with
 * factory, so each request builds a new instance; use cases, repositories and Retrofit data
 * sources are registered with single, so one instance is created on first use and then shared.
 * Each get() is resolved by the type of the constructor parameter in its position, not by its
 * order in the list. The data sources need a Retrofit instance already in the Koin graph.
 */
package com.norrivan.presentation.settings

import com.norrivan.data.repository.DevicesDataRepository
import com.norrivan.data.repository.ParentalLevelDataRepository
import com.norrivan.data.source.DevicesDataSource
import com.norrivan.data.source.ParentalLevelDataSource
import com.norrivan.domain.repository.DevicesRepository
import com.norrivan.domain.repository.ParentalLevelRepository
import com.norrivan.domain.useCase.ActivateDevice
import com.norrivan.domain.useCase.ActivateDeviceImpl
import com.norrivan.domain.useCase.ChangeEmail
import com.norrivan.domain.useCase.ChangeEmailImpl
import com.norrivan.domain.useCase.ChangePassword
import com.norrivan.domain.useCase.ChangePasswordImpl
import com.norrivan.domain.useCase.GetParentalLevel
import com.norrivan.domain.useCase.GetParentalLevelImpl
import com.norrivan.domain.useCase.GetUserDetails
import com.norrivan.domain.useCase.GetUserDetailsImpl
import com.norrivan.domain.useCase.UpdateUser
import com.norrivan.domain.useCase.UpdateUserImpl
import com.norrivan.presentation.EpixApp
import com.norrivan.presentation.R
import com.norrivan.presentation.settings.connectYourTV.ActivateDeviceViewModel
import com.norrivan.presentation.settings.legal.osm.OsmViewModel
import com.norrivan.presentation.settings.parentalControls.ParentalControlsViewModel
import com.norrivan.presentation.settings.profile.ProfileViewModel
import com.norrivan.presentation.settings.profile.credentialChange.changeEmail.ChangeEmailViewModel
import com.norrivan.presentation.settings.profile.credentialChange.changePassword.ChangePasswordViewModel
import com.norrivan.presentation.settings.profile.personalInfo.ChangePersonalInfoViewModel
import com.norrivan.presentationcommon.core.InjectorManager
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import java.io.InputStream

val settingsModule = module {
    factory {
        // The flag is true only when the env string resource is exactly "qa"; any other value,
        // including different letter case, gives false.
        SettingsViewModel(
            androidContext().resources.getString(R.string.env) == "qa",
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
    factory { ActivateDeviceViewModel(get(), get(), get()) }
    factory { ProfileViewModel(get(), get(), get(), get()) }
    // Callers must pass uDid through parametersOf, for example parametersOf(id); without it,
    // resolving this definition fails.
    factory { (uDid: String) ->
        ChangePasswordViewModel(
            uDid,
            get(),
            get(),
            get()
        )
    }
    factory {
        ChangePersonalInfoViewModel(
            get(),
            get(),
            get()
        )
    }
    // Takes a uDid parameter the same way the ChangePasswordViewModel definition does.
    factory { (uDid: String) ->
        ChangeEmailViewModel(
            uDid,
            get(),
            get(),
            get()
        )
    }
    // The caller supplies the InputStream as a parameter, and it goes straight to the view model.
    factory { (fileProvider: InputStream) ->
        OsmViewModel(
            fileProvider,
            get()
        )
    }
    factory {
        ParentalControlsViewModel(
            get(),
            get(),
            get(),
            get()
        )
    }

    // Bound to the interface type, so get<GetParentalLevel>() returns this one shared
    // implementation.
    single<GetParentalLevel> {
        GetParentalLevelImpl(
            get(),
            get()
        )
    }
    single<ParentalLevelRepository> {
        ParentalLevelDataRepository(
            get(),
            get()
        )
    }

    single<GetUserDetails> {
        GetUserDetailsImpl(
            get(),
            get()
        )
    }
    single<UpdateUser> {
        UpdateUserImpl(
            get(),
            get()
        )
    }

    single<ActivateDevice> {
        ActivateDeviceImpl(
            get(),
            get()
        )
    }

    single<ChangePassword> {
        ChangePasswordImpl(
            get(),
            get()
        )
    }

    single<ChangeEmail> {
        ChangeEmailImpl(
            get(),
            get()
        )
    }

    // Retrofit.create builds a proxy that implements the annotated service interface, and single
    // keeps one proxy for reuse.
    single { get<Retrofit>().create(DevicesDataSource::class.java) }

    single { get<Retrofit>().create(ParentalLevelDataSource::class.java) }

    single<DevicesRepository> { DevicesDataRepository(get(), get()) }

    // Casting the application context to EpixApp throws ClassCastException if the running
    // Application is a different class.
    single<InjectorManager> { androidApplication().applicationContext as EpixApp }
}
