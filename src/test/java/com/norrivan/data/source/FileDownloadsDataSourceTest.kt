/*
 * Checks that FileDownloadsDataSource keeps every preroll of each saved download, in order, in a
 * Room database.
 */
package com.norrivan.data.source

import android.app.Application
import android.app.DownloadManager
import androidx.room.Room
import com.norrivan.data.core.DataDb
import com.norrivan.domain.model.DownloadItemData
import com.norrivan.domain.model.OVXAsset
import com.norrivan.domain.model.OVXAssetType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The plain platform Application replaces the manifest's, so the app's own start-up does not run
 * in this test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FileDownloadsDataSourceTest {

    @Test
    fun savedDownloadsKeepEveryPreroll() {
        val context = RuntimeEnvironment.getApplication()
        // An in-memory database starts empty and is gone once closed. Main-thread queries are
        // allowed because the test calls the source directly on Robolectric's main thread.
        val db = Room.inMemoryDatabaseBuilder(context, DataDb::class.java).allowMainThreadQueries().build()
        try {
            val source = FileDownloadsDataSource(context.getSystemService(DownloadManager::class.java)!!, db, context)
            source.saveDownloads(DownloadItemData(id = "101", prerolls = listOf(
                OVXAsset(OVXAssetType.VIDEO, "pre/101-a.mp4"), OVXAsset(OVXAssetType.VIDEO, "pre/101-b.mp4"))))
            // A second download with a single preroll checks that each download's prerolls stay
            // with it and are not mixed with another's.
            source.saveDownloads(DownloadItemData(id = "104", prerolls = listOf(OVXAsset(OVXAssetType.VIDEO, "pre/104.mp4"))))

            assertEquals(listOf("pre/101-a.mp4", "pre/101-b.mp4"), runBlocking { source.getDownload("101") }!!.prerolls.map { it.path })
            assertEquals(listOf("pre/104.mp4"), runBlocking { source.getDownload("104") }!!.prerolls.map { it.path })
        } finally {
            // Closed in finally so the database is released even when an assertion fails.
            db.close()
        }
    }
}
