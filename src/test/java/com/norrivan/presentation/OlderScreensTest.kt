/*
 * Opens the older screen generation's activities from explicit intents with the extras their
 * callers pass. Each is built with Robolectric against a BackendServer, and the test waits until
 * each shows its content. The session is awaited first. The Choreographer is then paused before
 * any activity is built, so an endless loading animation cannot keep frame work running during
 * setup. collectionModule is loaded into Koin before CollectionActivity is built. The live TV
 * fragment is last, hosted in a bare activity.
 */
package com.norrivan.presentation

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.GetSession
import com.norrivan.presentation.AppHarness.await
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.norrivan.presentation.AppHarness.screenText
import com.norrivan.presentation.AppHarness.semantics
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.AppHarness.waitForText
import com.norrivan.presentation.collection.CollectionActivity
import com.norrivan.presentation.collection.collectionModule
import com.norrivan.presentation.details.movie.MovieDetailsActivity
import com.norrivan.presentation.details.series.SeriesDetailsActivity
import com.norrivan.presentation.liveTV.LiveTVFragment
import com.norrivan.presentation.search.SearchActivity
import com.norrivan.presentationcommon.DetailsType
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import standin.backend.BackendServer

/**
 * The manifest's activities of the older screen generation open from the intents their callers build
 * (NavigateToDetailsKt, HomeScreenKt, the search extra) against the stand-in backend, each showing its
 * layout: the details screens their content, search its field with the term, the collection its toolbar
 * and the collection's title from the stand-in; the older live TV screen its channels.
 */
@RunWith(AppRunner::class)
@Config(application = EpixApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OlderScreensTest {

    /**
     * Stops Koin, clearing collectionModule along with the rest of the graph.
     */
    @After
    fun endProcess() = stopKoin()

    @Test
    fun detailsCollectionAndSearchActivitiesShowTheirScreens() {
        val backend = BackendServer.start()
        try {
            // The app object returned by startApp is used as the context of every explicit intent.
            val app = startApp(backend)
            // The session the splash creates before any screen opens (anonymous).
            await("the session") { GlobalContext.get().get<GetSession>()(Unit) }.extractData()
            // The details screens show an endless skeleton shimmer while they load; frames then run only as
            // waitFor advances the clock, not all at once inside the activities' start.
            ShadowChoreographer.setPaused(true)

            // The "id" and "type" extras select the title and tell the screen it is a movie.
            val movie = Robolectric.buildActivity(MovieDetailsActivity::class.java,
                Intent(app, MovieDetailsActivity::class.java).putExtra("id", "101").putExtra("type", DetailsType.MOVIE)).setup().get()
            // The details screens draw their content (the loading skeleton until the title arrives).
            waitFor("the movie details content") { semantics(movie.window.decorView).takeIf { it.size > 1 } }

            // A series opens with a "season" extra of 0.
            val series = Robolectric.buildActivity(SeriesDetailsActivity::class.java,
                Intent(app, SeriesDetailsActivity::class.java).putExtra("id", "201").putExtra("season", 0)).setup().get()
            // More than one semantics node means something beyond the root is drawn; the loading
            // skeleton already counts.
            waitFor("the series details content") { semantics(series.window.decorView).takeIf { it.size > 1 } }

            // The term goes in under SearchActivity.SEARCH_TERM, the key the activity declares.
            val search = Robolectric.buildActivity(SearchActivity::class.java,
                Intent(app, SearchActivity::class.java).putExtra(SearchActivity.SEARCH_TERM, "harbor")).setup().get()
            // The search screen's text field, holding the term its caller passed.
            waitFor("the search field", { screenText(search) }) {
                // Stays null until some node's editable text equals the passed term, so the wait
                // ends only once the field holds it.
                semantics(search.window.decorView).firstOrNull { it.config.getOrNull(SemanticsProperties.EditableText)?.text == "harbor" }
            }
            // The collection screen's view model and adapter come from BaseEpixApp's collection module.
            loadKoinModules(collectionModule)
            // Built after loadKoinModules, since the activity resolves its view model and adapter
            // when it is created.
            val collection = Robolectric.buildActivity(CollectionActivity::class.java,
                Intent(app, CollectionActivity::class.java).putExtra("id", "featured")).setup().get()
            // The toolbar is in the layout itself, so it is checked right after setup with no
            // wait.
            assertNotNull(collection.findViewById(R.id.collection_toolbar))
            // The collection's title from the backend appears only after its request answers,
            // hence the wait.
            println("Collection:\n" + waitForText(collection, "Featured").joinToString("\n"))

            // The older live TV screen in an activity of the app, as a nav host shows it: its first row is the stand-in's first channel, with the title it plays now.
            val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            // commitNow adds the fragment at once, so its channel list is polled as soon as it
            // inflates.
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, LiveTVFragment()).commitNow()
            // The first channel's name must appear on screen.
            println("Live TV:\n" + waitForText(host, "Stand-in Hits").joinToString("\n"))
        } finally {
            // Stops the server whatever the outcome.
            backend.stop()
        }
    }
}
