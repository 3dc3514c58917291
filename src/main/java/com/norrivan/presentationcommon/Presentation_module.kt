/*
 * Builds the presentation layer's dependency graph as a Koin module, binding each domain interface
 * to one shared implementation. Use cases receive repositories, repositories receive data sources,
 * and each data source is an HTTP client made from the Retrofit instance resolved from the
 * container. Definitions are built lazily on first request, so declaration order here does not
 * matter, but every get() must find a matching type when it runs.
 */
package com.norrivan.presentationcommon

import com.norrivan.data.repository.SearchDataRepository
import com.norrivan.data.repository.SessionDataRepository
import com.norrivan.data.repository.SettingsDataRepository
import com.norrivan.data.source.SearchDataSource
import com.norrivan.data.source.SessionDataSource
import com.norrivan.data.source.SettingsDataSource
import com.norrivan.domain.repository.SearchRepository
import com.norrivan.domain.repository.SessionRepository
import com.norrivan.domain.repository.SettingsRepository
import com.norrivan.domain.useCase.ChangeMetricsUser
import com.norrivan.domain.useCase.ChangeMetricsUserImpl
import com.norrivan.domain.useCase.ChangePrivacyPolicies
import com.norrivan.domain.useCase.ChangePrivacyPoliciesImpl
import com.norrivan.domain.useCase.DoSearch
import com.norrivan.domain.useCase.DoSearchImpl
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetSessionImpl
import com.norrivan.domain.useCase.GetSettings
import com.norrivan.domain.useCase.GetSettingsImpl
import com.norrivan.domain.useCase.Logout
import com.norrivan.domain.useCase.LogoutImpl
import com.norrivan.presentationcommon.core.ActivityLifecycle
import com.norrivan.presentationcommon.core.ActivityLifecycleCallbacks
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit

val presentationModule = module {
    // The type argument is the key other definitions look up, so consumers must ask for
    // ChangeMetricsUser rather than the Impl class.
    single<ChangeMetricsUser> {
        ChangeMetricsUserImpl(get())
    }
    single<ChangePrivacyPolicies> {
        ChangePrivacyPoliciesImpl(get())
    }
    single<GetSession> {
        // The first argument is read from Koin properties under API_KEY, so that property has to
        // be supplied before GetSession is first resolved; the other seven are matched by type.
        GetSessionImpl(
            getProperty("API_KEY"),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
    single<SessionRepository> {
        SessionDataRepository(
            get(),
            get(),
        )
    }
    // Retrofit's create returns a runtime proxy that turns each annotated interface method into an
    // HTTP call.
    single<SessionDataSource> { get<Retrofit>().create(SessionDataSource::class.java) }
    single<Logout> {
        LogoutImpl(
            get(),
            get(),
            get(),
        )
    }
    single<GetSettings> {
        GetSettingsImpl(
            get(),
            get(),
        )
    }
    single<SettingsRepository> {
        SettingsDataRepository(
            get(),
            get(),
        )
    }
    single<SettingsDataSource> { get<Retrofit>().create(SettingsDataSource::class.java) }
    single<ActivityLifecycle> { ActivityLifecycleCallbacks() }
    single<DoSearch> {
        DoSearchImpl(
            get(),
            get(),
        )
    }
    single<SearchRepository> {
        SearchDataRepository(
            get<SearchDataSource>(),
            get()
        )
    }
    single<SearchDataSource> { get<Retrofit>().create(SearchDataSource::class.java) }

    // With no type argument this single is registered under its concrete class, and
    // androidContext() works only if Koin was started with an Android context.
    single { OTPublishersHeadlessSDK(androidContext()) }
}
