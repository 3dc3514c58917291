/*
 * Checks stored downloads from end to end on Robolectric. It enqueues two requests on the shadowed
 * DownloadManager and marks the second as running at 50 of 200 bytes. It saves two download
 * records through the injected DownloadsDataSource and reads the percentage the app's
 * DownloadService publishes. It then follows the notification-click broadcast through
 * DeeplinkActivity and the splash to the downloads list, and taps the complete title's poster with
 * the network lost to check that a new playhead is stored offline. DeviceDownloadManager rebuilds
 * the query cursor the service reads, and the records must be saved before startApp rebuilds the
 * Koin graph.
 */
package com.norrivan.presentation

import android.app.DownloadManager
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.norrivan.data.source.DownloadsDataSource
import com.norrivan.domain.model.DownloadFile
import com.norrivan.domain.repository.OfflineHeartbeatDBRepository
import com.norrivan.domain.model.DownloadItemData
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.AppHarness.splashToMain
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.AppHarness.waitForText
import com.norrivan.presentation.myList.download.DownloadService
import com.norrivan.presentation.player.offline.OfflinePlayerActivity
import com.norrivan.presentation.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDownloadManager
import standin.backend.BackendServer

/**
 * The qualifiers fix the screen size used for layout, and the shadows list makes
 * DeviceDownloadManager answer every DownloadManager query in this test.
 */
@Config(qualifiers = "w411dp-h891dp", shadows = [DeviceDownloadManager::class])
class StartJobs_job43_42_downloadProgressItsNotificationThenOfflinePlayTest : StartJobs() {
    /**
     * Job 43: two downloads stored as the download code stores them (one complete, one whose art file the system's
     * download manager is fetching): the download service started by EpixApp reports the running one's progress;
     * the notification's click opens MY LIST > DOWNLOADS through the downloads link. Job 42: the complete one
     * plays in the offline player; with the backend gone, the next launch goes straight to the downloads.
     */
    @Test
    fun job43_42_downloadProgressItsNotificationThenOfflinePlay() {
        // The server starts first because its baseUrl goes into the enqueued requests and the
        // stored mpd URLs.
        val backend = BackendServer.start()
        try {
            // Stored before the harness points the app at the stand-in (its switch rebuilds the injected graph,
            // while the service EpixApp.onCreate started keeps watching the first graph's database).
            val app = RuntimeEnvironment.getApplication() as EpixApp
            val koin = GlobalContext.get()
            val manager = app.getSystemService(DownloadManager::class.java)!!
            // This spare request takes the first id, so `art` gets an id different from the 0
            // stored in the other DownloadFile entries.
            manager.enqueue(DownloadManager.Request(Uri.parse(backend.baseUrl()))) // a device's ids start at 1, Robolectric's at 0
            val art = manager.enqueue(DownloadManager.Request(Uri.parse(backend.baseUrl() + "images/movie-104/poster.png")))
            // The service turns these shadow numbers into progress: 50 of 200 bytes is 25%, the
            // value asserted below.
            shadowOf(shadowOf(manager).getRequest(art)).apply { status = DownloadManager.STATUS_RUNNING; totalSize = 200; bytesSoFar = 50 }
            // Expiry is in epoch seconds, 7 × 24 × 3600 = 604800 s from now, so it lies a week in
            // the future.
            val expires = System.currentTimeMillis() / 1000 + 7 * 24 * 3600
            // Saves one DownloadItemData through the first graph's DownloadsDataSource and blocks
            // on the suspend call through await; the id also forms the playlist id, mpd URL and
            // heartbeat token.
            fun stored(id: String, title: String, vararg files: DownloadFile) = await("the stored download") { koin.get<DownloadsDataSource>().saveDownloads(DownloadItemData(
                id = id, playlistId = "movie-$id", title = title, expiresDateInSeconds = expires, durationInSeconds = 6480.0,
                mpdUrl = backend.baseUrl() + "media/movie-$id.mpd", wasDownloadedWithMedia3 = true, heartbeatToken = "hb-$id",
                timeAdded = System.currentTimeMillis(), downloadFiles = files.toList())) }
            // Item 101 has a single file flagged true with id 0, while item 104 has its mpd
            // flagged false and its poster tied to the running `art` request, so only 104 can show
            // progress.
            stored("101", "The Quiet Harbor", DownloadFile("movie-101.mpd", "media/downloads", 0, true))
            stored("104", "Orbiting Home", DownloadFile("movie-104.mpd", "media/downloads", 0, false), DownloadFile("poster.png", "art", art, false))
            // EpixApp keeps the service in a private lazy delegate; reading the
            // `downloadService$delegate` field by reflection and taking `value` yields the
            // instance onCreate started, which still watches the first graph's database.
            val service = (EpixApp::class.java.getDeclaredField("downloadService\$delegate").apply { isAccessible = true }.get(app) as Lazy<*>).value as DownloadService
            // Polls until the service's status flow holds an entry for item 104, which it can only
            // build after querying the DownloadManager.
            val running = waitFor("the running download's progress") { service.downloadStatusUpdateFlow.value.firstOrNull { it.id == "104" } }
            println("Progress of ${running.title}: ${running.progress}%")
            assertEquals(25, running.progress)
            // startApp must come after the records are stored because it rebuilds the injected
            // graph; signIn then logs the viewer in.
            startApp(backend)
            signIn("viewer@example.com", "Watch1234")

            // The broadcast is what the system sends when its download notification is tapped; the
            // app is expected to answer with a DeeplinkActivity intent.
            app.sendBroadcast(Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED))
            // nextStartedActivity removes one recorded intent per call, so the poll discards
            // intents until one targets DeeplinkActivity.
            val link = waitFor("the downloads link") { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == DeeplinkActivity::class.java.name } }
            assertEquals("streamingapp://navigate/app_section/downloads", link.dataString)
            // Running DeeplinkActivity with the captured link starts the splash, which
            // splashToMain then carries through to MainActivity.
            Robolectric.buildActivity(DeeplinkActivity::class.java, link).setup()
            val splash = waitFor("the splash") { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == SplashActivity::class.java.name } }
            val main = splashToMain(app, splash)
            println("Downloads:\n" + waitForText(main, "The Quiet Harbor").joinToString("\n"))

            // The poster beside its title (and length) plays it.
            fun says(n: SemanticsNode, text: String) = n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
            // Finds the poster as a sibling of the title: among the title node's parent's
            // children, and only when one of them reads "6480 min", the first child with OnClick
            // and no Text is taken, and its action is invoked as a tap.
            waitFor("the download's poster") {
                AppHarness.semantics(main.window.decorView).filter { says(it, "The Quiet Harbor") }.firstNotNullOfOrNull { n ->
                    n.parent?.children?.takeIf { l -> l.any { says(it, "6480 min") } }
                        ?.firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null && it.config.getOrNull(SemanticsProperties.Text) == null }
                }
            }.config[SemanticsActions.OnClick].action!!.invoke()
            // The tap starts OfflinePlayerActivity from MainActivity; its intent is kept to build
            // the player below.
            val player = waitFor("the offline player") { shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == OfflinePlayerActivity::class.java.name } }
            // Offline, the player keeps its playheads on the device (sent later, job 8).
            val connectivity = app.getSystemService(android.net.ConnectivityManager::class.java)!!
            // Calling onLost with the active network on every registered callback makes the app
            // see no network before the player starts.
            shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork!!) }
            // This zero-argument `stored` coexists with the earlier one by its different parameter
            // list and reads item 101's offline heartbeat.
            fun stored() = await("the playhead") { koin.get<OfflineHeartbeatDBRepository>().getOfflineHeartbeatById("101") }
            // The record found before playing, possibly null, is kept so the poll below waits for
            // a changed one rather than accepting an old record.
            val synced = stored()
            val offline = Robolectric.buildActivity(OfflinePlayerActivity::class.java, player).setup().get()
            val beat = waitFor("the player's stored playhead") { stored()?.takeIf { it != synced } }
            offline.finish()
            println("Stored playhead: before ${synced?.lastPosition} s, after playing ${beat.lastPosition} s")

            // The backend is gone: the next launch, without settings, goes straight to the downloads.
            backend.stop()
            // splashToMain without a splash intent launches afresh; with the server stopped,
            // finding "Orbiting Home" (item 104) shows the app landed on the downloads.
            println("Launch without the backend:\n" + waitForText(splashToMain(app), "Orbiting Home").joinToString("\n"))
        } finally {
            // Stopping again in finally ends the server even when an earlier assertion fails.
            backend.stop()
        }
    }
}

/** The system's download manager answers with a SQLite cursor, whose numbers read as any type (Robolectric's reads no doubles). */
@Implements(DownloadManager::class)
class DeviceDownloadManager : ShadowDownloadManager() {
    /**
     * Replaces the shadow's query so callers get a MatrixCursor holding only the total size, bytes
     * so far and status columns.
     */
    @Implementation
    override fun query(query: DownloadManager.Query): Cursor {
        // The superclass's cursor holds one row for each enqueued shadow request.
        val fake = super.query(query)
        val sizes = listOf(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
        return MatrixCursor((sizes + DownloadManager.COLUMN_STATUS).toTypedArray()).apply {
            // moveToNext walks the rows from before the first one, copying both sizes as longs and
            // the status as an int; the running art request becomes the row [200, 50,
            // STATUS_RUNNING].
            while (fake.moveToNext()) addRow(sizes.map { fake.getLong(fake.getColumnIndex(it)) } + fake.getInt(fake.getColumnIndex(DownloadManager.COLUMN_STATUS)))
        }
    }
}
