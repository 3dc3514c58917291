/*
 * Shares a content item through the system chooser with an image attached. shareWithImage
 * downloads data.image on the IO dispatcher into the cache directory and exposes the file through
 * a FileProvider content URI. It then builds a plain-text ACTION_SEND intent carrying the
 * deeplink. A PendingIntent to ShareIntentReceiver carrying resource id, deeplink and screen is
 * passed to the chooser, which notifies it when the user picks a target.
 */
package com.norrivan.presentation.details

import android.app.PendingIntent
import android.content.ClipData
import android.content.Context
import android.content.Intent

import androidx.core.content.FileProvider

import com.norrivan.domain.model.SocialSharing
import com.norrivan.presentation.ShareIntentReceiver

import java.io.File
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ShareHelper {

    suspend fun shareWithImage(
        context: Context,
        data: SocialSharing,
        resourceId: String,
        screen: String
    ) {
        val imageFile = withContext(Dispatchers.IO) {
            val imageUrl = URL(data.image)
            val stream = imageUrl.openStream()
            // The millisecond timestamp stops successive shares from overwriting each other's
            // image.
            val file = File(context.cacheDir, "share_image_${System.currentTimeMillis()}.png")
            file.outputStream().use { stream.copyTo(it) }
            file
        }
        // The authority must match a declared provider, and the file must sit under one of its
        // configured paths.
        val imageUri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            imageFile
        )
        val shareIntent = Intent().run {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, data.deeplink)
            putExtra(Intent.EXTRA_TITLE, data.cta)
            putExtra(Intent.EXTRA_SUBJECT, data.title)
            clipData = ClipData.newUri(context.contentResolver, "image", imageUri)
            // This flag together with clipData lets the receiving app read the image URI.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            this
        }
        val broadcastIntent = Intent(context, ShareIntentReceiver::class.java).apply {
            putExtra("extra_resource_id", resourceId)
            putExtra("extra_deeplink", data.deeplink)
            putExtra("extra_screen", screen)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes each call replace the extras of the
        // previous PendingIntent. FLAG_MUTABLE lets the system add the chosen component.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            broadcastIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        context.startActivity(
            Intent.createChooser(
                shareIntent,
                data.title,
                pendingIntent.intentSender
            )
        )
    }
}
