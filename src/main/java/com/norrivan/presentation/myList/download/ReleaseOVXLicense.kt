/*
 * Releases the offline Widevine license for a downloaded playlist and removes its stored records,
 * returning an Observable. The code reads the saved key set id, builds a DRM session around it and
 * asks the session to release the license. It then deletes the stored id, deletes the playlist's
 * entry in the license repository and emits Unit. A DrmSessionException during release is logged,
 * and the deletions still run.
 */
package com.norrivan.presentation.myList.download

import android.content.Context
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.GetSessionInteractor
import com.norrivan.domain.interactor.ReleaseOVXLicenseInteractor
import com.norrivan.domain.interactor.ReleaseOVXLicenseParam
import com.norrivan.domain.interactor.UseCase
import com.norrivan.domain.repository.LicenseRepository
import com.norrivan.presentationcommon.core.DatadogLogger
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.LocalMediaDrmCallback
import com.google.android.exoplayer2.drm.OfflineLicenseHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Observable
import kotlinx.coroutines.runBlocking
import com.norrivan.domain.extractData

class ReleaseOVXLicense(
    private val context: Context,
    private val licenseRepository: LicenseRepository,
    getSessionInteractor: GetSessionInteractor,
    private val datadogLogger: DatadogLogger,
    private val schedulerProvider: SchedulerProvider
) : UseCase<Unit, ReleaseOVXLicenseParam>(schedulerProvider.executionScheduler, getSessionInteractor),
    ReleaseOVXLicenseInteractor {

    override fun observable(params: ReleaseOVXLicenseParam): Observable<Unit> {

        return Observable
            .fromCallable {
                // A missing key set id becomes an empty array because fromCallable must not return
                // null.
                OvxFileUtils.readKeySetId(context, params.playlistId, DownloadPreferences()) ?: ByteArray(0)
            }
            .subscribeOn(schedulerProvider.executionScheduler)
            .switchMap { keySetId ->
                val drmManager = DefaultDrmSessionManager
                    .Builder()
                    .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER)
                    .build(LocalMediaDrmCallback(keySetId))

                // The helper is released in the finally block, even when releasing the license
                // fails.
                val helper = OfflineLicenseHelper(drmManager, DrmSessionEventListener.EventDispatcher())

                Observable
                    .fromCallable {

                        try {
                            helper.releaseLicense(keySetId)
                        } catch (e: DrmSession.DrmSessionException) {
                            // Only this exception type is caught and reported. Any other exception
                            // ends the chain before the key set id is deleted.
                            FirebaseCrashlytics.getInstance().recordException(e)
                            datadogLogger.logWarn(throwable = e)
                        } finally {
                            helper.release()
                        }

                        OvxFileUtils.deleteKeySetId(context, params.playlistId, DownloadPreferences())
                    }
                    .subscribeOn(schedulerProvider.executionScheduler)
            }
            .switchMap {
                // runBlocking blocks the execution thread until the suspending delete finishes.
                // The extracted result is then replaced by Unit.
                Observable
                    .fromCallable { runBlocking { licenseRepository.delete(params.playlistId) }.extractData() }
                    .flatMap {
                        Observable.just(Unit)
                    }
            }
    }
}
