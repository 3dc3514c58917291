/*
 * Runs the download and offline-quality use cases straight from the started app's Koin graph
 * against a BackendServer, without opening any screen. The order matters: server, app start,
 * session, sign-in, then the asset and setting calls, since the assets answer differs for a
 * signed-in viewer. Each suspend use case runs inside AppHarness.await. The unknown title's
 * failure comes out of that call as a thrown ApiError.
 */
package com.norrivan.presentation

import com.norrivan.domain.model.ApiError
import com.norrivan.domain.extractData
import com.norrivan.domain.model.OvxQualityEnum
import com.norrivan.domain.useCase.GetDownloads
import com.norrivan.domain.useCase.GetOVXAssets
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetUserOvxVersion
import com.norrivan.domain.useCase.SetUserOvxVersion
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.AppHarness.startApp
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.backend.BackendServer

/** Downloads and offline watching (jobs 40, 41, 44) from the started app against the backend stand-in. */
@RunWith(AppRunner::class)
@Config(application = EpixApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DownloadJobsTest {

    /**
     * Clears the global Koin context that startApp fills, so the next test's start builds a fresh
     * graph.
     */
    @After
    fun endProcess() = stopKoin()

    /**
     * Jobs 40, 41, 44 from one start. 40: the download's first step (GQL Download) shows the backend's notice for an
     * unknown title, and gives the signed-in viewer the title's manifest, licence server, token and licence
     * end. 41: the downloads list starts empty. 44: the offline-watching setting reads HD and, switched off,
     * SD from the backend.
     */
    @Test
    fun job40_41_44_downloadAssetsDownloadsListAndOfflineQuality() {
        // The server starts before the app because startApp is given it; the finally block stops
        // it even when an assertion throws.
        val backend = BackendServer.start()
        try {
            startApp(backend)
            val koin = GlobalContext.get()
            // The session is fetched and unwrapped first, so every later call runs with a device
            // session in place.
            await("the session") { koin.get<GetSession>()(Unit) }.extractData()
            // A local helper, so each request names its title id in await's description.
            fun assets(id: String) = await("the download answer for $id") { koin.get<GetOVXAssets>()(id) }

            signIn("viewer@example.com", "Watch1234")
            // The details screen shows the notice's text (MovieDetailsViewModel.downloadMovie's onError).
            val notice = runCatching { assets("movie-999") }.exceptionOrNull() as ApiError
            assertEquals(listOf("This title is not available."), notice.messages)
            val movie = assets("movie-101").extractData()
            // Both URLs are built from this server's base URL, so they match only when the app
            // talked to this server.
            assertEquals(backend.baseUrl() + "media/movie-101.mpd", movie.location)
            assertEquals(backend.baseUrl() + "license/widevine", movie.licenseServerUrl)
            // The tokens are only checked for being non-empty, never for a value.
            assertTrue(movie.authToken.isNotEmpty() && movie.heartbeatToken.isNotEmpty())
            // first() takes the flow's current list once instead of collecting it forever; a fresh
            // install holds no downloads.
            assertEquals(emptyList<Any>(), await("the downloads") { koin.get<GetDownloads>()(Unit).first() })

            // Reads again on each call, so the read after the change sees the new setting.
            fun quality() = await("the offline quality") { koin.get<GetUserOvxVersion>()(Unit) }.extractData()
            assertEquals(OvxQualityEnum.HD, quality())
            // false turns HD off; the next read gives SD.
            await("the quality change") { koin.get<SetUserOvxVersion>()(false) }
            assertEquals(OvxQualityEnum.SD, quality())
        } finally {
            backend.stop()
        }
    }
}
