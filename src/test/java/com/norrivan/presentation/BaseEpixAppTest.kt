/*
 * Boots FlavourApp, a BaseEpixApp subclass, with its own module list plus one module that binds
 * the backend's base URL under the name "baseUrl". The test then resolves every root-scope Koin
 * definition to find any dependency that no module binds. It also checks that the older
 * GetSessionInteractor reports the same session that the current GetSession use case holds. The
 * BackendServer lives in FlavourApp's companion object and starts lazily on first access, from
 * either that module's single or the test's @After, which stops it along with Koin.
 */
package com.norrivan.presentation

import com.norrivan.domain.interactor.GetSessionInteractor
import com.norrivan.domain.useCase.GetSession
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.details.series.seriesDetailsModule
import com.norrivan.presentation.mainMediaContent.home.homeModule
import com.norrivan.presentation.mainMediaContent.series.seriesModule
import com.norrivan.presentation.offers.offersModule
import com.norrivan.presentationcommon.purchase.google.googlePurchaseModule
import com.norrivan.presentationcommon.purchase.purchaseModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.error.NoDefinitionFoundException
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.annotation.Config
import standin.backend.BackendServer

/** A flavour of the older Application: BaseEpixApp's list plus the flavour's own modules, pointed at the stand-in. */
class FlavourApp : BaseEpixApp() {
    // The flavour's own modules and the current ones whose definitions the base list's view models take.
    override val modules = listOf(offersModule, purchaseModule, googlePurchaseModule, homeModule, seriesModule, seriesDetailsModule,
        module { single(named("baseUrl")) { backend.baseUrl() } })

    companion object {
        // The server is created once per class load, whether the first access comes from the
        // baseUrl single or from endProcess.
        val backend: BackendServer by lazy { BackendServer.start() }
    }
}

/** BaseEpixApp starts with a flavour's module list, every definition resolves, the older session is the stand-in's. */
@RunWith(AppRunner::class)
@Config(application = FlavourApp::class)
class BaseEpixAppTest {

    @After
    fun endProcess() {
        // Koin is stopped before the server, so no definition can still be resolving against a
        // stopped backend.
        stopKoin()
        FlavourApp.backend.stop()
    }

    @OptIn(KoinInternalApi::class)
    @Test
    fun flavourModulesResolveAndTheOlderSessionIsTheBackends() {
        // This runs before any definition is resolved.
        AppHarness.onlineDevice()
        val koin = GlobalContext.get()
        // Each root definition, its parameters (an activity, an id...) left empty: only a missing definition fails.
        val missing = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct()
            .filter { it.scopeQualifier == koin.scopeRegistry.rootScope.scopeQualifier }
            .mapNotNull { definition ->
                val error = runCatching {
                    koin.get<Any?>(definition.primaryType, definition.qualifier) { ParametersHolder(MutableList(3) { null }) }
                }.exceptionOrNull()
                // The sequence walks from the error to its cause and onward until null. When
                // resolution succeeded the error is null, the sequence is empty, and mapNotNull
                // drops the definition.
                generateSequence(error) { it.cause }.firstOrNull { it is NoDefinitionFoundException }
                    ?.let { "${definition.primaryType.qualifiedName}: ${it.message}" }
            }
        // All but the offers view model's purchase view model, which only the older purchase module binds (out of the build).
        assertEquals(missing.joinToString("\n"), listOf("OffersViewModel"), missing.map { it.substringBefore(":").substringAfterLast(".") })

        // The older session interactor answers the session the stand-in created for the current use case.
        val session = await("the session") { koin.get<GetSessionInteractor>().executeCoroutine(Unit) }
        println("Session: $session")
        // The comparison uses the flow's current value, so the interactor's answer must equal the
        // session GetSession holds right now.
        assertEquals(koin.get<GetSession>().deviceSessionFlow.value, session)
    }
}
