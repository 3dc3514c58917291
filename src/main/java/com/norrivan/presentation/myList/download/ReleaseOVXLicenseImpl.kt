/*
 * Releases the offline Widevine license for a downloaded playlist, then removes the local key set
 * ID and deletes the license through LicenseRepository. execute reads the stored key set ID and
 * asks a one-off OfflineLicenseHelper to release it. The helper is always freed afterwards, and a
 * DRM session failure is only logged. The key set file is then deleted whatever the release
 * outcome. If the repository call fails with a NetworkError, a RELEASE_OVX offline event is queued
 * and success is returned; any other result is passed back unchanged.
 */
package com.norrivan.presentation.myList.download

import android.content.Context

import androidx.media3.common.C
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.LocalMediaDrmCallback
import androidx.media3.exoplayer.drm.OfflineLicenseHelper

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.download.OfflineDownloadEvent
import com.norrivan.domain.model.download.OfflineDownloadEventType
import com.norrivan.domain.repository.LicenseRepository
import com.norrivan.domain.repository.OfflineDownloadEventRepository
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.ReleaseOVXLicense
import com.norrivan.domain.useCase.ReleaseOVXLicenseParam
import com.norrivan.domain.useCase.UseCaseImpl
import com.norrivan.presentationcommon.core.DatadogLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics

class ReleaseOVXLicenseImpl(
    private val context: Context,
    private val licenseRepository: LicenseRepository,
    private val datadogLogger: DatadogLogger,
    private val offlineDownloadEventRepository: OfflineDownloadEventRepository,
    getSession: GetSession
) : UseCaseImpl<ReleaseOVXLicenseParam, ApiResult<Unit>>(getSession), ReleaseOVXLicense {

    override suspend fun execute(params: ReleaseOVXLicenseParam): ApiResult<Unit> {
        // A missing or unreadable key file becomes an empty array, so the release below still
        // runs, just with no stored key set ID.
        val keySetId = OvxFileUtils.readKeySetId(
            context = context,
            movieIdentifier = params.playlistId,
            downloadPreferences = DownloadPreferences()
        ) ?: ByteArray(0)
        // LocalMediaDrmCallback answers key requests with the stored bytes instead of contacting a
        // license server, and the session manager is set up for Widevine through the framework
        // MediaDrm.
        OfflineLicenseHelper(
            DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(
                    C.WIDEVINE_UUID,
                    FrameworkMediaDrm.DEFAULT_PROVIDER
                )
                .build(LocalMediaDrmCallback(keySetId)),
            DrmSessionEventListener.EventDispatcher()
        ).run {
            try {
                releaseLicense(keySetId)
            } catch (e: DrmSession.DrmSessionException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                datadogLogger.logWarn(throwable = e)
            } finally {
                // Frees the helper's DRM resources whether releaseLicense succeeded or threw.
                release()
            }
        }
        // Runs even when the release failed, because a DrmSessionException is swallowed above, so
        // the local key set ID is always removed.
        OvxFileUtils.deleteKeySetId(
            context = context,
            movieIdentifier = params.playlistId,
            downloadPreferences = DownloadPreferences()
        )
        val res = licenseRepository.delete(playlistId = params.playlistId)

        when (res) {
            is ApiResult.Success -> return res
            is ApiResult.Error -> {
                // Offline: queue the release so it is sent later, and report success
                if (res.throwable is NetworkError) {
                    offlineDownloadEventRepository.addEvent(
                        offlineEvent = OfflineDownloadEvent(
                            playlistId = params.playlistId,
                            eventName = OfflineDownloadEventType.RELEASE_OVX
                        )
                    )
                    return ApiResult.Success(Unit)
                }
            }
        }

        // Reached only for errors other than NetworkError, which are returned to the caller
        // without queuing an offline event.
        return res
    }
}
