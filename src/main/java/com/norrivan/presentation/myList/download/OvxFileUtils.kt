/*
 * Stores, reads and removes a per-movie DRM key set ID as a raw byte file, named from the movie
 * identifier plus a fixed extension, inside the directory that DownloadPreferences reports. Each
 * operation rebuilds the same path, so write, read and delete reach the same file only when given
 * the same identifier and preferences. A read reports a missing or unreadable file to Crashlytics
 * and Datadog and then returns null. Writes and deletes are not wrapped in any error handling.
 */
package com.norrivan.presentation.myList.download

import android.content.Context

import com.norrivan.presentationcommon.core.DatadogLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

import kotlin.io.readBytes
import kotlin.io.writeBytes

import org.koin.java.KoinJavaComponent

object OvxFileUtils {
    private const val KEY_SET_ID_EXTENSION = ".keysetid"

    /**
     * Resolved lazily from Koin on first use, which happens only inside readKeySetId's catch
     * blocks, so Koin must be started before a read can fail.
     */
    private val datadogLogger: DatadogLogger by KoinJavaComponent.inject(DatadogLogger::class.java)

    fun readKeySetId(
        context: Context,
        movieIdentifier: String,
        downloadPreferences: DownloadPreferences
    ): ByteArray? {
        return try {
            val file = File(
                getExternalMovieFileDirectory(
                    context,
                    downloadPreferences
                ),
                "$movieIdentifier$KEY_SET_ID_EXTENSION"
            )
            // Reads the whole file; a missing file throws FileNotFoundException, which is caught
            // before the broader IOException because it is a subclass of it.
            file.readBytes()
        } catch (e: FileNotFoundException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            datadogLogger.logWarn(throwable = e)
            null
        } catch (e: IOException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            datadogLogger.logWarn(throwable = e)
            null
        }
    }

    fun writeKeySetId(
        context: Context,
        movieIdentifier: String,
        keySetId: ByteArray,
        downloadPreferences: DownloadPreferences
    ) {
        val keySetIdFile = File(
            getExternalMovieFileDirectory(context, downloadPreferences),
            "$movieIdentifier$KEY_SET_ID_EXTENSION"
        )
        // Removes any existing key set ID file so the new bytes fully replace the stored value.
        keySetIdFile.delete()
        keySetIdFile.writeBytes(keySetId)
    }

    fun deleteKeySetId(
        context: Context,
        movieIdentifier: String,
        downloadPreferences: DownloadPreferences
    ) {
        val file = File(
            getExternalMovieFileDirectory(context, downloadPreferences),
            "$movieIdentifier$KEY_SET_ID_EXTENSION"
        )
        // A missing file is not treated as an error, and the result of delete is ignored.
        if (file.exists()) file.delete()
    }

    private fun getExternalMovieFileDirectory(
        context: Context,
        downloadPreferences: DownloadPreferences
    ): File {
        return downloadPreferences.getExternalMovieFileDirectory(context)
    }
}
