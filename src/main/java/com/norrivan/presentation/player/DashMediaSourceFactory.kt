/*
 * Builds a DRM-protected DASH media source for the one EpixStream given at construction, so the
 * playContent argument is not read. One lazily built HTTP data source factory, with a user agent
 * taken from the app flavour string, serves both media requests and licence requests. Each
 * createVideoMediaSource call makes a new DRM session manager, bound to the stream's licence
 * server URL and authentication token, and hands it to the DASH factory.
 */
package com.norrivan.presentation.player

import android.content.Context
import androidx.annotation.OptIn
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallback
import androidx.media3.exoplayer.source.MediaSource
import com.norrivan.domain.playFlowActions.EpixStream
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.presentationcommon.R
import java.util.UUID

internal class DashMediaSourceFactory(
    private val context: Context,
    private val stream: EpixStream
) : MediaSourceFactory() {

    @OptIn(UnstableApi::class)
    override val dataSourceFactory: HttpDataSource.Factory by lazy {
        DefaultHttpDataSource.Factory()
            .setUserAgent(Util.getUserAgent(context, context.getString(R.string.app_flavour)))
    }

    override fun createVideoMediaSource(playContent: PlayContent): MediaSource {
        val mediaDrmCallback = createMediaDrmCallback(stream.licenseServerUrl, stream.authenticationToken)
        // UUID.fromString throws IllegalArgumentException if the string resource is not a valid
        // UUID.
        val drmSessionManager: DrmSessionManager = DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(
                UUID.fromString(context.getString(R.string.widevine_key)),
                FrameworkMediaDrm.DEFAULT_PROVIDER
            ).build(mediaDrmCallback)
        return DashMediaSource.Factory(dataSourceFactory)
            .setDrmSessionManagerProvider { drmSessionManager }
            .createMediaSource(MediaItem.fromUri(stream.playlistUrl.toUri()))
    }

    /**
     * The second parameter receives the authentication token, not a URL; it is sent as a header on
     * every licence request, and the header name comes from a string resource.
     */
    private fun createMediaDrmCallback(licenseUrl: String, tokenUrl: String): MediaDrmCallback {
        val drmCallback = HttpMediaDrmCallback(licenseUrl, dataSourceFactory)
        drmCallback.setKeyRequestProperty(context.getString(R.string.drm_key_request_property_name), tokenUrl)
        return drmCallback
    }
}
