/*
 * Wires a Koin module that turns the Lumina HTTP API into a Retrofit-backed LuminaDataSource, then
 * builds InPlaybackRatingRepository and GetInPlaybackRatingV3 on top of it. Each binding is a
 * singleton whose dependencies come from get(). Koin creates a singleton on its first request, so
 * the HTTP client is only built when something first asks for one of these types.
 */
package com.norrivan.presentationcommon

import com.norrivan.data.api.lumina.LuminaDataSource
import com.norrivan.data.repository.InPlaybackRatingDataRepository
import com.norrivan.domain.repository.InPlaybackRatingRepository
import com.norrivan.domain.useCase.GetInPlaybackRatingV3
import com.norrivan.domain.useCase.GetInPlaybackRatingV3Impl
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

private const val LUMINA_BASE_URL_PROPERTY = "LUMINA_BASE_URL"

val luminaModule = module {
    single<LuminaDataSource> {
        // Connecting, reading and writing each time out after 20 seconds, and the call then fails
        // with an exception.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .addInterceptor(
                HttpLoggingInterceptor().apply {
                    // BODY logs the headers and full bodies of every request and response.
                    level = HttpLoggingInterceptor.Level.BODY
                }
            )
            .build()

        val gson = GsonBuilder().create()

        // Retrofit rejects a base URL whose path does not end in "/". The Koin property LUMINA_BASE_URL,
        // when set (e.g. a local stand-in), replaces the default host.
        val baseUrl = getPropertyOrNull<String>(LUMINA_BASE_URL_PROPERTY)?.takeIf { it.isNotBlank() }
            ?.let { if (it.endsWith("/")) it else "$it/" } ?: "https://lumina.example/"
        // Retrofit generates the LuminaDataSource implementation, and Gson converts the JSON
        // bodies.
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(LuminaDataSource::class.java)
    }

    single<InPlaybackRatingRepository> {
        // Koin fills get() by the constructor's parameter type, and resolution fails at first use
        // if that type is not registered.
        InPlaybackRatingDataRepository(
            get()
        )
    }

    single<GetInPlaybackRatingV3> {
        GetInPlaybackRatingV3Impl(
            get()
        )
    }
}
