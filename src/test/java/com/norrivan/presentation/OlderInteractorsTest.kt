/*
 * Builds the Rx interactors of the older screens by hand from Koin parts of the started app and
 * runs each through executeCoroutine inside AppHarness.await, against a BackendServer. The steps
 * form a chain, and each one depends on the state the previous one left on the backend and in the
 * session. The order is: the session, then a guest's user details (an ApiError), then a login
 * through the Login interactor, then the user's details and a session that has a user. Last comes
 * the queue, which must equal what the GetMyList use case answers for the same page. One
 * RxSchedulerProvider is shared by all interactors.
 */
package com.norrivan.presentation

import com.norrivan.domain.dataStore.SettingsDataStore
import com.norrivan.domain.di.DeviceProvider
import com.norrivan.domain.repository.UserRepository
import com.norrivan.domain.useCase.GetMyList
import com.norrivan.domain.useCase.GetMyListParams
import com.norrivan.domain.useCase.LoginImpl
import com.norrivan.domain.extractData
import com.norrivan.domain.interactor.GetQueue
import com.norrivan.domain.interactor.GetQueueParams
import com.norrivan.domain.interactor.GetSession
import com.norrivan.domain.interactor.GetUserDetails
import com.norrivan.domain.interactor.Login
import com.norrivan.domain.interactor.LoginParams
import com.norrivan.domain.model.ApiError
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.core.RxSchedulerProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import standin.backend.BackendServer
import com.norrivan.domain.useCase.GetSession as GetSessionUseCase
import com.norrivan.domain.useCase.GetUserDetails as GetUserDetailsUseCase

/**
 * The Rx interactors of the older screens, built from the use cases and device
 * provider of EpixApp's Koin as BaseEpixApp's modules bind them, against the backend stand-in.
 */
@RunWith(AppRunner::class)
@Config(application = EpixApp::class)
class OlderInteractorsTest {

    /**
     * Stops Koin after the test so the next start gets a new graph.
     */
    @After
    fun endProcess() = stopKoin()

    @Test
    fun olderInteractorsAnswerWhatTheCurrentUseCasesAnswerAndFailWithTheBackendsError() {
        val backend = BackendServer.start()
        try {
            // Starts the app on the server; no screen is opened, only its Koin graph is used.
            startApp(backend)
            val koin = GlobalContext.get()
            // One scheduler provider serves every interactor built below.
            val schedulers = RxSchedulerProvider()
            // The interactor wraps the use-case GetSession (imported under an alias to tell the
            // two apart) plus the device provider.
            val getSession = GetSession(koin.get<GetSessionUseCase>(), koin.get<DeviceProvider>(), schedulers)
            // The interactor delegates to the use-case GetUserDetails.
            val getUserDetails = GetUserDetails(koin.get<GetUserDetailsUseCase>(), schedulers)

            // The session is the one the current use case holds.
            val session = await("the session") { getSession.executeCoroutine(Unit) }
            // The interactor's answer must equal the value the use case's session flow holds at
            // that moment.
            assertEquals(koin.get<GetSessionUseCase>().deviceSessionFlow.value, session)

            // A guest's user details: the backend's 401 ends the Rx stream with its message.
            val guestError = runCatching { await("a guest's details") { getUserDetails.executeCoroutine(Unit) } }
                .exceptionOrNull()
            // The error goes into the assertion message so a failure shows what was thrown; the is
            // check smart-casts it so messages can be read.
            assertTrue("$guestError", guestError is ApiError && "Please log in first." in guestError.messages)

            // After a log-in through the older Login interactor, the details are the user's.
            await("the log-in") {
                // EpixApp signs in with an integrity token and binds no Login use case: built from its
                // Koin parts, as a module of the older generation binds it.
                val login = LoginImpl(koin.get<UserRepository>(), koin.get<SettingsDataStore>(), koin.get<GetSessionUseCase>())
                // The Login interactor runs the hand-built LoginImpl, so the session use case it
                // was given now holds the user.
                Login(login, schedulers).executeCoroutine(LoginParams("viewer@example.com", "Watch1234"))
            }
            // The same interactor instance now answers with the user, because the session changed
            // underneath it.
            val details = await("the user's details") { getUserDetails.executeCoroutine(Unit) }
            assertEquals("viewer@example.com", details.email)
            // hasUser is true only after the login above.
            assertTrue(await("the new session") { getSession.executeCoroutine(Unit) }.hasUser)

            // The queue is the user's My List; its total is kept under the queue's collection term.
            val getQueue = GetQueue(koin.get<GetMyList>(), schedulers)
            // Page 1 of size 16, the same page the GetMyList call below asks for.
            val queue = await("the queue") { getQueue.executeCoroutine(GetQueueParams(1, 16)) }
            // Same page and size on both sides, so the two lists must be equal element by element.
            assertEquals(await("My List") { koin.get<GetMyList>()(GetMyListParams(1, 16)).extractData() }, queue)
            // With an empty queue the expected total is 0; a missing "queue" key gives null and
            // fails the test.
            assertEquals(queue.firstOrNull()?.totalCount ?: 0, getQueue.totalCount["queue"])
        } finally {
            backend.stop()
        }
    }
}
