/*
 * Fetches a Widevine offline license for a DASH stream and collects the stream's track URLs. A
 * DownloadHelper is prepared so that the manifest loads. The DRM init format of the first period
 * then drives an OfflineLicenseHelper, whose HTTP callback sends the auth token with each key
 * request. The same period's adaptation sets supply the video, audio and subtitle URLs. The result
 * is built into an OVXLicense, and its key set id is stored under the playlist id.
 */
package com.norrivan.presentation.myList.download

import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.dash.DashUtil
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.OfflineLicenseHelper
import androidx.media3.exoplayer.offline.DownloadHelper
import com.norrivan.domain.model.OVXLicense
import com.norrivan.domain.model.Track
import com.norrivan.domain.repository.UserAgentRepository
import com.norrivan.domain.useCase.DownloadOVXLicense
import com.norrivan.domain.useCase.DownloadOVXLicenseParams
import com.norrivan.domain.useCase.UseCaseImpl
import com.norrivan.presentation.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class DownloadOVXLicenseImpl(
    private val context: Context,
    private val userAgentRepository: UserAgentRepository,
) : UseCaseImpl<DownloadOVXLicenseParams, OVXLicense>(), DownloadOVXLicense {

    override suspend fun execute(params: DownloadOVXLicenseParams): OVXLicense {
        // This is set only inside the video branch below, so a period with no video adaptation set
        // makes the read at OVXLicense construction throw; with several video sets the last one
        // wins.
        lateinit var videoUrl: String

        val userAgent = userAgentRepository.getUserAgent()
        val dataSourceFactory = DefaultHttpDataSource.Factory().setUserAgent(userAgent)

        // Builds the helper on the IO dispatcher because it is given the media item and the
        // user-agent-bearing data source factory.
        val downloadHelper = withContext(Dispatchers.IO) {
            DownloadHelper.forMediaItem(
                context,
                MediaItem.fromUri(params.location),
                DefaultRenderersFactory(context),
                dataSourceFactory
            )
        }
        // Turns the callback-based prepare into a suspension: it resumes with the prepared helper,
        // or throws the IOException to the caller; tracksInfoAvailable is ignored.
        val dashPlan = suspendCancellableCoroutine<DownloadHelper> { continuation ->
            downloadHelper.prepare(object : DownloadHelper.Callback {
                override fun onPrepared(helper: DownloadHelper, tracksInfoAvailable: Boolean) {
                    continuation.resume(helper)
                }

                override fun onPrepareError(helper: DownloadHelper, e: IOException) {
                    continuation.resumeWithException(e)
                }
            })
        }

        // The cast assumes a DASH manifest, and only period 0 is used, both for DRM init data and
        // for the track list.
        val dashManifest = dashPlan.manifest as DashManifest
        val period = dashManifest.getPeriod(0)
        // This can yield null, which becomes an IOException when the license download is
        // attempted.
        val drmInitFormat =
            DashUtil.loadFormatWithDrmInitData(dataSourceFactory.createDataSource(), period)

        // Key requests go to licenseUrl with the auth token set as a request header whose name
        // comes from a string resource.
        val drmCallback = HttpMediaDrmCallback(params.licenseUrl, dataSourceFactory).let {
            it.setKeyRequestProperty(
                context.getString(R.string.drm_key_request_property_name),
                params.authToken
            )

            it
        }

        val drmSessionManager: DefaultDrmSessionManager =
            DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(
                    C.WIDEVINE_UUID,
                    FrameworkMediaDrm.DEFAULT_PROVIDER
                )
                .build(drmCallback)

        val offlineLicenseHelper =
            OfflineLicenseHelper(
                drmSessionManager,
                DrmSessionEventListener.EventDispatcher()
            )

        // downloadLicense blocks while the key request runs, so it is moved to IO; it returns the
        // key set id bytes.
        val data = withContext(Dispatchers.IO) {
            offlineLicenseHelper.downloadLicense(
                drmInitFormat ?: throw IOException("Failed to load DRM init data")
            )
        }

        // This returns a pair of remaining license and playback durations in seconds, passed on as
        // first and second.
        val licenseDurationRemainingSec = offlineLicenseHelper.getLicenseDurationRemainingSec(data)

        val audioTracks = mutableListOf<Track>()
        val subtitleTracks = mutableListOf<Track>()

        // Each adaptation set contributes only its first representation's first base URL; first()
        // throws on an empty list.
        period.adaptationSets.forEach {
            when (it.type) {
                C.TRACK_TYPE_VIDEO -> {
                    videoUrl = it.representations.first().baseUrls.first().url
                }
                C.TRACK_TYPE_AUDIO -> {
                    audioTracks.add(
                        Track(
                            name = it.representations.first().format.label ?: Locale(it.representations.first().format.language ?: "").displayLanguage,
                            url = it.representations.first().baseUrls.first().url
                        )
                    )
                }
                C.TRACK_TYPE_TEXT -> {
                    subtitleTracks.add(
                        Track(
                            name = it.representations.first().format.label ?: Locale(it.representations.first().format.language ?: "").displayLanguage,
                            url = it.representations.first().baseUrls.first().url
                        )
                    )
                }
            }
        }

        val ovxLicense = OVXLicense(
            data,
            licenseDurationRemainingSec.first,
            licenseDurationRemainingSec.second,
            videoUrl,
            audioTracks,
            subtitleTracks
        )

        // Stores the key set id on disk under the playlist id so that playback can find the
        // offline license later.
        withContext(Dispatchers.IO) {
            OvxFileUtils.writeKeySetId(
                context,
                params.playlistId,
                ovxLicense.data,
                DownloadPreferences()
            )
        }

        return ovxLicense
    }
}
