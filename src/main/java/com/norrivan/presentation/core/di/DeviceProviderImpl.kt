/*
 * Builds a Device record describing this install: a guid, the Android ID, a form factor, the build
 * model and OS release, the app version, the manufacturer, and the display size and density. The
 * get() method itself keeps no cache, so each call reads these sources again.
 */
package com.norrivan.presentation.core.di

import android.app.Application
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.norrivan.domain.di.DeviceProvider
import com.norrivan.domain.model.Device
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.WindowSize
import com.norrivan.presentationcommon.core.GetGuid

class DeviceProviderImpl(
    private val context: Context,
    private val application: Application,
    private val windowSize: WindowSize,
    private val getGuid: GetGuid,
) : DeviceProvider {

    override fun get(): Device {
        // When the market string resource is exactly "auto", the format is forced to "car".
        // Otherwise it is the device format enum name in lowercase, such as "PHONE" becoming
        // "phone".
        val appId = if (context.getString(R.string.market) == "auto") "car"
        else com.norrivan.presentation.support.Device.getDeviceFormat(application).name.lowercase()
        // The pair's first element becomes displayWidth and its second becomes displayHeight.
        val displayMode = windowSize.getSupportedDisplayModes()

        return Device(
            guid = getGuid.get(),
            vendorId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID),
            format = appId,
            model = Build.MODEL,
            os = "android",
            osVersion = Build.VERSION.RELEASE,
            appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty(),
            manufacturer = Build.MANUFACTURER,
            displayWidth = displayMode.first,
            displayHeight = displayMode.second,
            dpi = context.resources.displayMetrics.densityDpi,
        )
    }
}
