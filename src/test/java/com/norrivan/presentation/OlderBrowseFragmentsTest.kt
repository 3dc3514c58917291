package com.norrivan.presentation

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.GetSession
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.AppHarness.screenText
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.originals.OriginalsAdapter
import com.norrivan.presentation.originals.OriginalsFragment
import com.norrivan.presentation.originals.originalsModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.backend.BackendServer
import com.norrivan.presentation.home.homeModule as olderHomeModule

/**
 * The older browse fragments that no graph names, each in an activity of the app as a nav host shows it,
 * against the stand-in backend: the originals screen pages the first genre of the "originals" collection.
 */
@RunWith(AppRunner::class)
@Config(application = EpixApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OlderBrowseFragmentsTest {

    @After
    fun endProcess() = stopKoin()

    @Test
    fun originalsFragmentShowsItsGenresTitles() {
        val backend = BackendServer.start()
        try {
            startApp(backend)
            await("the session") { GlobalContext.get().get<GetSession>()(Unit) }.extractData()
            // Its view model, adapter and the collections interactor come from BaseEpixApp's modules.
            loadKoinModules(listOf(olderHomeModule, originalsModule))
            val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, OriginalsFragment()).commitNow()
            val grid = host.findViewById<RecyclerView>(R.id.originals)!!
            // The first genre ("thrillers", Edge of Your Seat) pages its titles into the grid.
            val titles = waitFor("the originals grid", { screenText(host) }) {
                (grid.adapter as OriginalsAdapter).snapshot().items.map { it.title }.takeIf { it.isNotEmpty() }
            }
            println("Originals: $titles")
            assertEquals(listOf("Red Line Express", "The Long Fall", "Circuit Breakers"), titles)
        } finally {
            backend.stop()
        }
    }
}
