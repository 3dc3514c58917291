/*
 * Hosts the older home and downloads fragments, each in its own Robolectric AppCompatActivity,
 * against a BackendServer. The app starts and its session is awaited first. homeModule is then
 * loaded into Koin before HomeFragment is added, because the fragment resolves its dependencies
 * from it. Home is checked by waiting for a known title in its rendered text. Downloads is checked
 * by waiting for its empty-state view to become visible, then reading the list adapter's item
 * count.
 */
package com.norrivan.presentation

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.GetSession
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.AppHarness.screenText
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.AppHarness.waitForText
import com.norrivan.presentation.home.HomeFragment
import com.norrivan.presentation.home.homeModule
import com.norrivan.presentation.myList.download.DownloadFragment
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

/**
 * The older generation's home and downloads screens (HomeFragment, DownloadFragment, which only MyListFragment's
 * tab adapter builds; no graph or activity hosts any of them), each hosted in an activity of the app: home shows
 * the stand-in home page's collection rows with their titles, downloads its empty state on a device with none.
 * MyListFragment compiles but can't be hosted: its history tab's view model has no GetHistoryInteractor to run on.
 */
@RunWith(AppRunner::class)
@Config(application = EpixApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OlderHomeAndMyListFragmentsTest {

    /**
     * Stops Koin so the loaded homeModule does not carry into another test.
     */
    @After
    fun endProcess() = stopKoin()

    @Test
    fun olderHomeAndDownloadsFragmentsShowTheirContent() {
        // Stopped in the finally block whatever the outcome.
        val backend = BackendServer.start()
        try {
            startApp(backend)
            // The session must exist before the fragments ask the backend for content.
            await("the session") { GlobalContext.get().get<GetSession>()(Unit) }.extractData()
            // The older home screen with the older generation's home module (BaseEpixApp's): its rows are the
            // stand-in home page's collections, each with its items.
            loadKoinModules(homeModule)
            // setup() resumes the bare host before the fragment is added.
            val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            // commitNow inflates the fragment's views at once, so the waits below poll a live
            // layout.
            home.supportFragmentManager.beginTransaction().add(android.R.id.content, HomeFragment()).commitNow()
            // Its first row: the stand-in's "Featured" collection, with its first title.
            val homeText = waitForText(home, "Orbiting Home")
            // Printed so a failure below shows the whole rendered home.
            println("Home:\n" + homeText.joinToString("\n"))
            // The first text line must be the row header, so the header sits above its titles.
            assertEquals("Featured", homeText.first())

            // The older downloads screen: no downloads on the device, so its list has no rows (not even the
            // remove-all footer) and its empty state shows.
            val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            // Committed now, so the empty-state view and list are inflated before the wait.
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, DownloadFragment()).commitNow()
            // findViewById can be null and the view hidden while loading; ?. and takeIf return
            // null in both cases, so waitFor keeps polling until it is visible.
            waitFor("the downloads empty state") { host.findViewById<View>(R.id.empty_state_text)?.takeIf { it.visibility == View.VISIBLE } }
            // Read only after the empty state shows, so the adapter has received its list; zero
            // also rules out a footer row.
            assertEquals(0, host.findViewById<RecyclerView>(R.id.downloads_list)!!.adapter!!.itemCount)
        } finally {
            backend.stop()
        }
    }
}
