/*
 * Serves Braze's image requests through Coil's shared loader: in-app message and card images are
 * queued straight into their ImageView, while push and in-app bitmaps are loaded synchronously.
 * Every request is built by request, which reads isOffline at that moment.
 */
package com.norrivan.presentation.builders

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap
import coil.Coil
import coil.executeBlocking
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.braze.enums.BrazeViewBounds
import com.braze.images.IBrazeImageLoader
import com.braze.models.cards.Card
import com.braze.models.inappmessage.IInAppMessage

/**
 * Braze image loader backed by the app's image loading library (coil, as used by the Compose
 * screens). Offline mode serves images only from the caches.
 */
class GlideBrazeImageLoader : IBrazeImageLoader {

    /**
     * Changed only by setOffline; requests built afterwards pick up the new value, ones already
     * queued keep theirs.
     */
    private var isOffline = false

    override fun renderUrlIntoInAppMessageView(
        context: Context,
        inAppMessage: IInAppMessage,
        imageUrl: String,
        imageView: ImageView,
        viewBounds: BrazeViewBounds?
    ) {
        renderUrlIntoView(context, imageUrl, imageView)
    }

    override fun renderUrlIntoCardView(
        context: Context,
        card: Card,
        imageUrl: String,
        imageView: ImageView,
        viewBounds: BrazeViewBounds?
    ) {
        renderUrlIntoView(context, imageUrl, imageView)
    }

    /**
     * executeBlocking holds the calling thread until Coil finishes, so calling these bitmap paths
     * on the main thread would freeze the UI for the whole load.
     */
    override fun getPushBitmapFromUrl(
        context: Context,
        extras: Bundle?,
        imageUrl: String,
        viewBounds: BrazeViewBounds?
    ): Bitmap? = getBitmapFromUrl(context, imageUrl)

    override fun getInAppMessageBitmapFromUrl(
        context: Context,
        inAppMessage: IInAppMessage,
        imageUrl: String,
        viewBounds: BrazeViewBounds?
    ): Bitmap? = getBitmapFromUrl(context, imageUrl)

    override fun setOffline(isOffline: Boolean) {
        this.isOffline = isOffline
    }

    /**
     * Offline turns off only network fetching; memory and disk caches stay enabled, so a cached
     * URL still loads and an uncached one fails.
     */
    private fun request(context: Context, imageUrl: String): ImageRequest.Builder =
        ImageRequest.Builder(context)
            .data(imageUrl)
            .networkCachePolicy(if (isOffline) CachePolicy.DISABLED else CachePolicy.ENABLED)

    private fun renderUrlIntoView(context: Context, imageUrl: String, imageView: ImageView) {
        Coil.imageLoader(context).enqueue(request(context, imageUrl).target(imageView).build())
    }

    private fun getBitmapFromUrl(context: Context, imageUrl: String): Bitmap? {
        val result = Coil.imageLoader(context).executeBlocking(request(context, imageUrl).build())
        // Any result that is not a SuccessResult, such as an uncached URL while offline, gives
        // null instead of a bitmap.
        return (result as? SuccessResult)?.drawable?.toBitmap()
    }
}
