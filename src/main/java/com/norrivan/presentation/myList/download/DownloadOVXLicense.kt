/*
 * Fetches an offline Widevine license for a DASH stream and collects the stream's video, audio and
 * caption URLs, returning them together as an OVXLicense. The Rx chain gets a user agent and
 * builds an HTTP data source factory with it. It then creates and prepares a DownloadHelper on the
 * post-execution scheduler. A PublishSubject carries the prepared helper back, and zipWith joins
 * it with the factory. The license download and manifest parsing run on the execution scheduler,
 * and the key set id is saved for the playlist before the license is emitted.
 */
package com.norrivan.presentation.myList.download

import android.content.Context
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.DownloadOVXLicenseInteractor
import com.norrivan.domain.interactor.DownloadOVXLicenseParams
import com.norrivan.domain.interactor.GetUserAgentInteractor
import com.norrivan.domain.interactor.UseCase
import com.norrivan.domain.model.OVXLicense
import com.norrivan.domain.model.Track
import com.norrivan.presentation.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.OfflineLicenseHelper
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.source.dash.DashUtil
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.IOException

class DownloadOVXLicense(
    private val context: Context,
    private val getUserAgent: GetUserAgentInteractor,
    private val schedulerProvider: SchedulerProvider
) : UseCase<OVXLicense, DownloadOVXLicenseParams>(
    schedulerProvider.executionScheduler
),
    DownloadOVXLicenseInteractor {
    override fun observable(params: DownloadOVXLicenseParams): Observable<OVXLicense> {
        // zipWith subscribes to this subject as soon as the chain is subscribed, before prepare is
        // called below, so the helper emitted from the callback is not lost; a prepare error fails
        // the whole chain through it.
        val downloadHelperSubject = PublishSubject.create<DownloadHelper>()
        return getUserAgent.execute(Unit)
            .switchMap { userAgent ->
                Observable.just(DefaultHttpDataSource.Factory().setUserAgent(userAgent))
            }
            .observeOn(schedulerProvider.postExecutionScheduler)
            .switchMap { dataSourceFactory ->
                Observable.just(
                    Pair(
                        DownloadHelper.forMediaItem(
                            context,
                            MediaItem.fromUri(params.location),
                            DefaultRenderersFactory(context),
                            dataSourceFactory
                        ),
                        dataSourceFactory
                    )
                )
            }
            .switchMap {
                // prepare works asynchronously, so this step emits the data source factory right
                // away while the helper arrives later through the subject, where zipWith pairs the
                // two.
                it.first.prepare(object : DownloadHelper.Callback {
                    override fun onPrepared(helper: DownloadHelper) {
                        downloadHelperSubject.onNext(helper)
                    }

                    override fun onPrepareError(helper: DownloadHelper, e: IOException) {
                        downloadHelperSubject.onError(e)
                    }
                })

                Observable.just(it.second)
            }
            .zipWith(downloadHelperSubject) { dataSourceFactory, downloadHelper ->
                Observable.fromCallable {
                    // Only the first period of the DASH manifest is used, both for the license and
                    // for the track URLs.
                    val dashManifest = downloadHelper.manifest as DashManifest;
                    val period = dashManifest.getPeriod(0)

                    val drmCallback =
                        HttpMediaDrmCallback(
                            params.licenseUrl,
                            dataSourceFactory
                        )

                    // Every license request carries the auth token as a header whose name comes
                    // from a string resource.
                    drmCallback.setKeyRequestProperty(
                        context.getString(R.string.drm_key_request_property_name),
                        params.authToken
                    )

                    // Uses the Widevine scheme through the platform MediaDrm.
                    val drmSessionManager = DefaultDrmSessionManager
                        .Builder()
                        .setUuidAndExoMediaDrmProvider(
                            C.WIDEVINE_UUID,
                            FrameworkMediaDrm.DEFAULT_PROVIDER
                        )
                        .build(drmCallback)

                    val offlineLicenseHelper = OfflineLicenseHelper(
                        drmSessionManager,
                        DrmSessionEventListener.EventDispatcher()
                    )

                    // download license
                    val drmInitData = DashUtil.loadFormatWithDrmInitData(
                        dataSourceFactory.createDataSource(),
                        period
                    )

                    // downloadLicense blocks on the network, which is why this callable is
                    // subscribed on the execution scheduler; the returned bytes are the offline
                    // key set id that is persisted in the last step.
                    val ovxLicenseData = offlineLicenseHelper.downloadLicense(drmInitData!!)
                    // The pair holds the remaining license duration and the remaining playback
                    // duration, both in seconds, which become the two numeric OVXLicense fields.
                    val licenseDurationRemainingSec =
                        offlineLicenseHelper.getLicenseDurationRemainingSec(ovxLicenseData)

                    // retrieving segments
                    lateinit var videoUrl: String
                    lateinit var audioUrl: String
                    lateinit var captionUrl: String
                    // Each adaptation set overwrites the URL for its type, so with two audio sets
                    // the first base URL of the second one is kept; other track types are ignored.
                    period.adaptationSets.forEach { adaptationSet ->
                        when (adaptationSet.type) {
                            C.TRACK_TYPE_VIDEO -> videoUrl =
                                adaptationSet.representations.first().baseUrls.first().url

                            C.TRACK_TYPE_AUDIO -> audioUrl =
                                adaptationSet.representations.first().baseUrls.first().url

                            C.TRACK_TYPE_TEXT -> captionUrl =
                                adaptationSet.representations.first().baseUrls.first().url
                        }
                    }

                    // Audio and captions are each wrapped as a single unnamed track.
                    OVXLicense(
                        ovxLicenseData,
                        licenseDurationRemainingSec.first.toLong(),
                        licenseDurationRemainingSec.second.toLong(),
                        videoUrl,
                        listOf(Track(name = "", url = audioUrl)),
                        listOf(Track(name = "", url = captionUrl)),
                    )
                }.subscribeOn(schedulerProvider.executionScheduler)
            }
            .switchMap { it }
            .switchMap { ovxLicense ->
                Observable.fromCallable {
                    // Persists the license's key set id under the playlist id on the execution
                    // scheduler, then passes the same license on.
                    OvxFileUtils.writeKeySetId(
                        context,
                        params.playlistId,
                        ovxLicense.data,
                        DownloadPreferences()
                    )

                    ovxLicense
                }.subscribeOn(schedulerProvider.executionScheduler)
                    .map { ovxLicense }
            }
    }
}
