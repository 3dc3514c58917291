package com.norrivan.presentation

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.GetSession
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.AppHarness.screenText
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.genres.GenreItem
import com.norrivan.presentation.movies.MoviesAdapter
import com.norrivan.presentation.movies.MoviesFragment
import com.norrivan.presentation.originals.OriginalsAdapter
import com.norrivan.presentation.originals.OriginalsFragment
import com.norrivan.presentation.originals.originalsModule
import com.norrivan.presentation.search.SearchAdapter
import com.norrivan.presentation.search.SearchFragment
import com.norrivan.presentation.splash.SplashContract
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.backend.BackendServer
import java.util.concurrent.TimeUnit
import com.norrivan.presentation.home.homeModule as olderHomeModule
import com.norrivan.presentation.movies.moviesModule as moviesFragmentModule

/**
 * The older browse fragments that no graph names, each in an activity of the app as a nav host shows it,
 * against the stand-in backend: the originals screen pages the first genre of the "originals" collection,
 * the movies screen its first genre, All Movies, from the stand-in's search, then the genre picked; opened from a
 * launch intent that names a genre, each pages that genre; the search screen the results of the term its caller passes.
 */
@RunWith(AppRunner::class)
@Config(application = EpixApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OlderBrowseFragmentsTest {

    @After
    fun endProcess() = stopKoin()

    @Test
    fun originalsMoviesAndSearchFragmentsShowTheirTitles() {
        val backend = BackendServer.start()
        try {
            startApp(backend)
            await("the session") { GlobalContext.get().get<GetSession>()(Unit) }.extractData()
            // The originals and movies screens' view models, lists and interactors come from BaseEpixApp's modules (search's from EpixApp's).
            loadKoinModules(listOf(olderHomeModule, originalsModule, moviesFragmentModule))
            val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, OriginalsFragment()).commitNow()
            val grid = host.findViewById<RecyclerView>(R.id.originals)!!
            // The first genre ("thrillers", Edge of Your Seat) pages its titles into the grid.
            val titles = waitFor("the originals grid", { screenText(host) }) {
                (grid.adapter as OriginalsAdapter).snapshot().items.map { it.title }.takeIf { it.isNotEmpty() }
            }
            println("Originals: $titles")
            assertEquals(listOf("Red Line Express", "The Long Fall", "Circuit Breakers"), titles)

            val moviesHost = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            val moviesFragment = MoviesFragment()
            moviesHost.supportFragmentManager.beginTransaction().add(android.R.id.content, moviesFragment).commitNow()
            val movies = moviesHost.findViewById<RecyclerView>(R.id.movies)!!
            val movieTitles = waitFor("the movies grid", { screenText(moviesHost) }) {
                (movies.adapter as MoviesAdapter).snapshot().items.map { it.title }.takeIf { it.isNotEmpty() }
            }
            println("Movies: $movieTitles")
            assertEquals(5, movieTitles.size)
            // Its genre sheet's pick (the stand-in's Thriller genre, by its collection's short name) pages that genre only.
            moviesFragment.onSelectionChanged(GenreItem("Thriller", "genre-thriller"))
            waitFor("the thrillers", { (movies.adapter as MoviesAdapter).snapshot().items.map { it.title } }) {
                (movies.adapter as MoviesAdapter).snapshot().items.map { it.title }.takeIf { it == listOf("Red Line Express", "The Long Fall") }
            }
            // Its view destroyed and made again, as on a return from details: the loading state still reaches the
            // reused layout (the skeleton shows while a page loads).
            moviesHost.supportFragmentManager.beginTransaction().detach(moviesFragment).commitNow()
            moviesHost.supportFragmentManager.beginTransaction().attach(moviesFragment).commitNow()
            waitFor("the movies again") { (movies.adapter as MoviesAdapter).snapshot().items.takeIf { it.isNotEmpty() } }
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS)
            moviesFragment.viewModel.isLoading.set(true)
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            assertEquals(View.VISIBLE, moviesHost.findViewById<View>(R.id.movies_skeleton)!!.visibility)

            // Opened from a launch intent whose payload names a genre: each screen pages that genre, not its first.
            fun linked(genre: String) = Robolectric.buildActivity(AppCompatActivity::class.java,
                Intent().putExtra("screenWithPayLoad", SplashContract.ScreenWithPayLoad(SplashContract.DeeplinkScreen.MOVIES, genre))).setup().get()
            val linkedMovies = linked("genre-thriller").also { it.supportFragmentManager.beginTransaction().add(android.R.id.content, MoviesFragment()).commitNow() }
                .findViewById<RecyclerView>(R.id.movies)!!.adapter as MoviesAdapter
            waitFor("the linked genre's movies", { linkedMovies.snapshot().items.map { it.title } }) {
                linkedMovies.snapshot().items.map { it.title }.takeIf { it == listOf("Red Line Express", "The Long Fall") }
            }
            val linkedOriginals = linked("new-series").also { it.supportFragmentManager.beginTransaction().add(android.R.id.content, OriginalsFragment()).commitNow() }
                .findViewById<RecyclerView>(R.id.originals)!!.adapter as OriginalsAdapter
            waitFor("the linked genre's originals", { linkedOriginals.snapshot().items.map { it.title } }) {
                linkedOriginals.snapshot().items.map { it.title }.takeIf { it == listOf("Circuit Breakers", "Harbor Lights") }
            }

            // The search screen with the term its caller passes (the "searchTerm" extra), as typed into its field.
            val searchHost = Robolectric.buildActivity(AppCompatActivity::class.java, Intent().putExtra("searchTerm", "harbor")).setup().get()
            searchHost.supportFragmentManager.beginTransaction().add(android.R.id.content, SearchFragment()).commitNow()
            val results = searchHost.findViewById<RecyclerView>(R.id.search_items)!!
            val found = waitFor("the search results", { screenText(searchHost) }) {
                (results.adapter as SearchAdapter).snapshot().items.map { it.title }.takeIf { it.isNotEmpty() }
            }
            println("Search: $found")
            assertEquals(listOf("The Quiet Harbor", "Harbor Lights"), found)
        } finally {
            backend.stop()
        }
    }
}
