/*
 * Holds one process-wide Amazon video PlayerSdk, loaded asynchronously and exposed once the load
 * succeeds. initialize builds the loader config from the app name, package version data and a
 * device GUID. It then registers a listener on a single-thread executor that stores the SDK on
 * success or logs the error code on failure. getPlayerSdk returns null until that listener has
 * stored a result, so callers must call initialize first and handle null.
 */
package com.norrivan.presentation.amazonPlayer

import android.content.Context
import com.amazon.video.sdk.AuthContext
import com.amazon.video.sdk.FailureErrorCode
import com.amazon.video.sdk.InstallationSource
import com.amazon.video.sdk.ObservableFuture
import com.amazon.video.sdk.ObservableFutureCallback
import com.amazon.video.sdk.PlayerLoader
import com.amazon.video.sdk.PlayerSdk
import com.amazon.video.sdk.PlayerSdkConfigData
import com.amazon.video.sdk.player.ApplicationIdentity
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.GetGuid
import java.util.concurrent.Executors

object AmazonPlayerSdk {

    private const val SDK_INIT_ERROR_MESSAGE = "AmazonPlayer SDK Initialization Error"

    private var playerSdk: PlayerSdk? = null

    /**
     * Returns null before initialize, while the load is pending, and after a failed load.
     */
    fun getPlayerSdk(): PlayerSdk? = playerSdk

    fun initialize(context: Context, getGuid: GetGuid, datadogLogger: DatadogLogger) {
        // Skips loading once an SDK is stored; a second call made while the first load is still
        // pending still starts another load.
        if (playerSdk != null) return
        // Both listener callbacks run on this executor's thread, not the caller's.
        val service = Executors.newSingleThreadExecutor()
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val observableFuture: ObservableFuture<PlayerSdk> = PlayerLoader.getSdk(
            PlayerSdkConfigData(
                context = context,
                authContext = object : AuthContext {
                    // No additional auth headers are supplied
                    override fun getHeaders(sessionContext: Map<String, String>?): Map<String, String>? {
                        return emptyMap()
                    }
                },
                route = "mgm-android-player-0",
                deviceId = getGuid.get(),
                applicationIdentity = ApplicationIdentity(
                    context.getString(R.string.app_name),
                    InstallationSource.GOOGLE_PLAY,
                    packageInfo.versionCode,
                    packageInfo.versionCode,
                    packageInfo.versionName
                ),
                deviceTypeId = "A1MPSLFC7L5AFK"
            )
        )
        observableFuture.addListener(object : ObservableFutureCallback<PlayerSdk> {
            override fun onSuccess(sdk: PlayerSdk) {
                // Storing the instance here is what makes getPlayerSdk return non-null.
                playerSdk = sdk
            }

            override fun onFailure(errorThrowable: Throwable, errorCode: FailureErrorCode) {
                // playerSdk stays null on failure, so a later initialize call attempts the load
                // again.
                datadogLogger.logError("$SDK_INIT_ERROR_MESSAGE: ${errorCode.errorCode()}", errorThrowable)
            }
        }, service)
    }
}
