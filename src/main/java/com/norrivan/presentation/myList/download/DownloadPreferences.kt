/*
 * Resolves the app's external movies directory, creating it when it is absent.
 */
package com.norrivan.presentation.myList.download

import android.content.Context
import android.os.Environment
import java.io.File

class DownloadPreferences {
    fun getExternalMovieFileDirectory(context: Context): File {
        val externalFilesDir = File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "")
        // mkdir creates only the last path level, and its result is not checked.
        if(!externalFilesDir.exists()) externalFilesDir.mkdir()
        return externalFilesDir
    }
}
