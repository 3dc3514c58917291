/*
 * Declares the app's Koin module, binding interfaces to implementations whose constructor
 * arguments are resolved by type through get(). Each single is built lazily on first request and
 * then shared by every consumer in the container, so declaration order here does not matter. Types
 * requested but not declared here, such as Retrofit, TrackEvent, OTPublishersHeadlessSDK and the
 * useCase PlayFlow and GetSession, must come from another module loaded into the same container,
 * or resolution throws at first use. androidContext() and androidApplication() work only if the
 * container was started with an Android context.
 */
package com.norrivan.presentation.core.di

import com.braze.Braze
import com.norrivan.data.dataStore.EnvironmentDataStore
import com.norrivan.data.dataStore.EnvironmentDataStoreImpl
import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.dataStore.SessionDataStoreImpl
import com.norrivan.data.dataStore.SettingsDataStoreImpl
import com.norrivan.data.repository.BelsarioTokenDataRepository
import com.norrivan.data.source.BelsarioTokenDataSource
import com.norrivan.domain.dataStore.SettingsDataStore
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.di.DeviceProvider
import com.norrivan.domain.interactor.GetSessionInteractor
import com.norrivan.domain.interactor.GetPreferences
import com.norrivan.domain.interactor.GetPreferencesInteractor
import com.norrivan.domain.interactor.GetSettingsInteractor
import com.norrivan.domain.interactor.PlayFlowInteractor
import com.norrivan.domain.interactor.PlayFlowInteractorImpl
import com.norrivan.domain.interactor.SaveMgmPlusLogo
import com.norrivan.domain.interactor.SaveMgmPlusLogoInteractor
import com.norrivan.domain.interactor.GetSettings as GetSettingsRx
import com.norrivan.domain.interactor.GetSession as GetSessionRx
import com.norrivan.domain.di.NetworkStatusTracker
import com.norrivan.domain.di.PlayAgeSignalsProvider
import com.norrivan.domain.repository.MetricsRepository
import com.norrivan.domain.repository.BelsarioTokenRepository
import com.norrivan.domain.useCase.GenerateBelsarioToken
import com.norrivan.domain.useCase.GenerateBelsarioTokenImpl
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetSettings
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.domain.useCase.PrivacyPoliciesRepository
import com.norrivan.presentation.MetricsBrazeRepository
import com.norrivan.presentation.R
import com.norrivan.presentation.BelsarioAdapter
import com.norrivan.presentation.core.MgmIntegrityTokenProvider
import com.norrivan.presentation.core.RxSchedulerProvider
import com.norrivan.presentation.core.MgmIntegrityTokenProviderImpl
import com.norrivan.presentation.core.SmartPlayAdapter
import com.norrivan.presentation.core.TenantErrorHandler
import com.norrivan.presentation.startup.StartupTopAppBarViewModel
import com.norrivan.presentationcommon.OneTrustRepository
import com.norrivan.presentationcommon.WindowSize
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.DatadogLoggerImpl
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.GetGuid
import com.norrivan.presentationcommon.networkMonitor.NetworkStatusTrackerImpl
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit

val appModule = module {

    single<GetGuid> { GetGuid(get()) }

    // The Rx generation's interactors and view models: their schedulers and their session.
    single<SchedulerProvider> { RxSchedulerProvider() }
    // GetSessionRx and GetSettingsRx are import aliases for the interactor classes, needed because
    // the useCase package's GetSession and GetSettings are imported under the same simple names.
    single<GetSessionInteractor> { GetSessionRx(get(), get(), get()) }
    single<GetSettingsInteractor> { GetSettingsRx(get(), get()) }
    single<GetPreferencesInteractor> { GetPreferences(get(), get()) }
    single<SaveMgmPlusLogoInteractor> { SaveMgmPlusLogo(get(), get()) }
    single<PlayFlowInteractor> { PlayFlowInteractorImpl(get(), get()) }

    single<PlayAgeSignalsProvider> {
        PlayAgeSignalsProviderImpl(
            androidContext(),
            get()
        )
    }

    single<DeviceProvider> {
        DeviceProviderImpl(
            androidContext(),
            androidApplication(),
            get(),
            get()
        )
    }

    // Passing applicationContext rather than the injected context keeps these long-lived data
    // stores from holding an Activity.
    single<SessionDataStore> { SessionDataStoreImpl(androidApplication().applicationContext) }

    single<SettingsDataStore> { SettingsDataStoreImpl(androidApplication().applicationContext) }

    single<EnvironmentDataStore> { EnvironmentDataStoreImpl(androidApplication().applicationContext) }

    single<DatadogLogger> {
        DatadogLoggerImpl()
    }

    single<ErrorHandler> {
        // SupervisorJob lets one failed child coroutine fail without cancelling the others in the
        // scope. Main.immediate runs work at once when already on the main thread instead of
        // posting it. The scope is built inside the definition, so the singleton handler gets
        // exactly one.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

        TenantErrorHandler(
            androidContext(),
            get(),
            scope
        )
    }

    single<Braze> {
        // Koin exposes the instance returned by Braze.getInstance so that MetricsBrazeRepository
        // below can receive it by type.
        Braze.getInstance(androidContext())
    }

    single<PrivacyPoliciesRepository> {
        OneTrustRepository(
            context = androidContext(),
            oTPublishersHeadlessSDK = get(),
            logger = get(),
            domainIdentifier = androidContext().resources.getString(R.string.one_trust_domain_identifier),
        )
    }

    single<MetricsRepository> {
        // The single get() here resolves to the Braze binding above.
        MetricsBrazeRepository(get())
    }

    single<WindowSize> {
        WindowSize(androidContext())
    }

    // Builds the Retrofit service interface from the Retrofit binding. It is created once, at
    // first injection, and reused by BelsarioTokenDataRepository.
    single { get<Retrofit>().create(BelsarioTokenDataSource::class.java) }

    single<BelsarioTokenRepository> {
        // The two arguments are resolved by type, one of them presumably the service interface
        // built just above, so that binding and this one share a single instance.
        BelsarioTokenDataRepository(get(), get())
    }

    single<GenerateBelsarioToken> { GenerateBelsarioTokenImpl(get()) }

    single<SmartPlayAdapter> {
        // Named arguments make the mapping explicit. ErrorHandler resolves to TenantErrorHandler,
        // and GenerateBelsarioToken resolves to GenerateBelsarioTokenImpl, which in turn wraps
        // BelsarioTokenRepository.
        BelsarioAdapter(
            context = androidContext(),
            playFlow = get(),
            errorHandler = get(),
            getSession = get(),
            generateBelsarioToken = get(),
            trackEvent = get()
        )
    }

    single<MgmIntegrityTokenProvider> {
        // Takes the application context, as the data stores do, because this singleton outlives
        // any screen.
        MgmIntegrityTokenProviderImpl(
            androidContext().applicationContext,
            get()
        )
    }

    single<NetworkStatusTracker> { NetworkStatusTrackerImpl(androidContext()) }

    // Unlike the singles, a viewModel definition creates one instance per ViewModelStoreOwner,
    // retained across configuration changes. Its three dependencies are still the shared
    // singletons.
    viewModel { StartupTopAppBarViewModel(get(), get(), get()) }
}
