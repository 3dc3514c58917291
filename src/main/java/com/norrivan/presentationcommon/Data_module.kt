/*
 * Builds the network and storage singletons in dependency order. The base URL feeds both Retrofit
 * and Apollo, which share one OkHttpClient whose interceptor attaches the session token, and the
 * Room database supplies the DAOs bound after it. Every binding is a single, so each is created on
 * first request and then reused.
 */
package com.norrivan.presentationcommon

import androidx.room.Room
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.network.okHttpClient
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.norrivan.data.EpixApolloClient
import com.norrivan.data.EpixApolloClientImpl
import com.norrivan.data.core.DataDb
import com.norrivan.data.dataStore.EnvironmentDataStore
import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.domain.model.Environment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

private const val API_BASE_URL_PROPERTY = "API_BASE_URL"
private const val BASE_URL = "baseUrl"
private const val SESSION_TOKEN_HEADER = "X-Session-Token"
private const val GRAPHQL_PATH = "graphql"
private const val DATABASE_NAME = "data_db"
private const val SECOND_LEVEL_DOMAIN = ".streamsite"
private const val QA_ENVIRONMENT_TLD = ".services"
private const val DEFAULT_TLD = ".com"

/**
 * The backend clients and the local database.
 *
 * The base URL is the Koin property API_BASE_URL when it is set (e.g. a local backend); otherwise
 * it is built from the stored environment: https://{environment.url}.streamsite.com/ for
 * production and .services for the QA environments. REST calls go to the base URL, GraphQL to
 * {base}graphql. Restarting the injector (environment switch) rebuilds the clients.
 */
val dataModule = module {

    // Resolved once, so later changes to the stored environment do not reach clients already built
    // from it.
    single(named(BASE_URL)) { resolveBaseUrl() }

    // Backend JSON is snake_case; fields whose server name differs carry @SerializedName.
    single<Gson> {
        GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create()
    }

    single<OkHttpClient> {
        val sessionDataStore = get<SessionDataStore>()
        OkHttpClient.Builder()
            .addInterceptor(sessionTokenInterceptor(sessionDataStore))
            .build()
    }

    single<Retrofit> {
        Retrofit.Builder()
            .baseUrl(get<String>(named(BASE_URL)))
            .client(get())
            .addConverterFactory(GsonConverterFactory.create(get()))
            .build()
    }

    single<ApolloClient> {
        // The base URL always ends in a slash, so appending the path gives one separator, neither
        // doubled nor missing.
        ApolloClient.Builder()
            .serverUrl(get<String>(named(BASE_URL)) + GRAPHQL_PATH)
            .okHttpClient(get())
            .build()
    }

    single<EpixApolloClient> { EpixApolloClientImpl(get()) }

    single<DataDb> {
        // The migrations list is spread into varargs. No fallback is configured, so an upgrade
        // with no matching migration path fails when the database is opened.
        Room.databaseBuilder(androidContext(), DataDb::class.java, DATABASE_NAME)
            .addMigrations(*DataDb.allMigrations.toTypedArray())
            .build()
    }
    // Each DAO is its own singleton taken from the one database instance, so the first DAO
    // injected also builds the database.
    single { get<DataDb>().downloadItemWithFilesAndOVXsFiles() }
    single { get<DataDb>().trackEventDao() }
    single { get<DataDb>().offlineDownloadEventDao() }
    single { get<DataDb>().offlineOvxTrackingDao() }
}

private fun Scope.resolveBaseUrl(): String {
    // A blank property counts as unset. A set value without a trailing slash gets one, which
    // Retrofit's baseUrl requires.
    getPropertyOrNull<String>(API_BASE_URL_PROPERTY)?.takeIf { it.isNotBlank() }?.let { url ->
        return if (url.endsWith("/")) url else "$url/"
    }
    // Blocks the calling thread until the data store emits its first environment.
    val environment = runBlocking { get<EnvironmentDataStore>().getEnvironment().first() }
    // Any environment whose url differs from production's gets the .services top-level domain;
    // only production gets .com.
    val tld = if (environment.url != Environment.PROD.url) QA_ENVIRONMENT_TLD else DEFAULT_TLD
    return "https://${environment.url}$SECOND_LEVEL_DOMAIN$tld/"
}

/**
 * Adds the stored session token to requests that do not already carry one (the REST data sources
 * pass it themselves; GraphQL requests get it here).
 */
private fun sessionTokenInterceptor(sessionDataStore: SessionDataStore) = Interceptor { chain ->
    val request = chain.request()
    if (request.header(SESSION_TOKEN_HEADER) != null) return@Interceptor chain.proceed(request)
    // The token is read again for each request that lacks the header, and the OkHttp thread blocks
    // until the data store emits.
    val token = runBlocking { sessionDataStore.sessionToken.first() }
    if (token.isNullOrEmpty()) {
        chain.proceed(request)
    } else {
        chain.proceed(request.newBuilder().header(SESSION_TOKEN_HEADER, token).build())
    }
}
