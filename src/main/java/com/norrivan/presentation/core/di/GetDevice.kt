/*
 * Builds a fresh Device description on every get() call by reading the market string resource, the
 * injected GUID source, the system settings, the package manager, the injected WindowSize and the
 * display metrics. Nothing is cached, so each call repeats all of these lookups.
 */
package com.norrivan.presentation.core.di

import android.app.Application
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.norrivan.domain.model.Device
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.WindowSize
import com.norrivan.presentationcommon.core.GetGuid

class GetDevice(
    private val context: Context,
    private val application: Application,
    private val windowSize: WindowSize,
    private val getGuid: GetGuid
) {
    fun get(): Device {
        // The market is "car" whenever the market string resource equals "auto"; otherwise it is
        // the lowercased name of the format that getDeviceFormat reports for the application.
        val market = if (context.getString(R.string.market) == "auto") "car" else com.norrivan.presentation.support.Device.getDeviceFormat(application).name.lowercase()
        val openId = getGuid.get()
        val androidDeviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val osVersion = android.os.Build.VERSION.RELEASE
        val appId = "android"
        // This versionName is passed to Device as osVersionName, while osVersion holds the OS
        // release string.
        val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        val manufacturer = android.os.Build.MANUFACTURER
        // Width and height come from the injected WindowSize, while dpi below comes from the
        // resources' display metrics.
        val virtualWidth = windowSize.width
        val virtualHeight = windowSize.height
        val dpi = context.resources.displayMetrics.densityDpi

        return Device(
            openId = openId,
            androidId = androidDeviceId,
            market = market,
            model = Build.MODEL,
            osId = appId,
            osVersion = osVersion,
            osVersionName = appVersion,
            manufacturer = manufacturer,
            virtualWidth = virtualWidth,
            virtualHeight = virtualHeight,
            dpi = dpi
        )
    }
}
