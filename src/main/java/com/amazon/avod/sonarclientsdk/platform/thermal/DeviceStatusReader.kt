/*
 * Reports device health for the SDK: thermal status, power-save mode, and app and native heap
 * usage in megabytes. Thermal status comes from a ThermalStatusListener that the power manager
 * updates through callbacks. initialize must run with a Context before thermal or power-save
 * readings reflect the device; until then they fall back to NONE and false. Memory readings come
 * straight from DeviceResources and need no initialization.
 */
package com.amazon.avod.sonarclientsdk.platform.thermal

import android.content.Context
import android.os.Build
import android.os.PowerManager
import com.amazon.avod.playback.capability.DeviceResources
import com.amazon.avod.util.DataUnit
import com.amazon.pvsonaractionservice.ThermalStatus

class DeviceStatusReader constructor(private val deviceResources: DeviceResources) {

    /**
     * Created only on API 29 and above, where the thermal listener interface exists; on older
     * releases it stays null.
     */
    private val thermalStatusListener: ThermalStatusListener? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        ThermalStatusListener()
    } else {
        null
    }

    private var powerManager: PowerManager? = null

    fun initialize(context: Context) {
        if (powerManager == null) {
            powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            powerManager?.let {
                thermalStatusListener?.let {
                    powerManager?.addThermalStatusListener(it)
                }
            }
        }
    }

    fun getCurrentThermalStatus(): ThermalStatus {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            thermalStatusListener?.thermalStatus ?: ThermalStatus.THERMAL_STATUS_NONE
        } else {
            ThermalStatus.THERMAL_STATUS_NONE
        }
    }

    fun isPowerSaveMode(): Boolean {
        return powerManager?.isPowerSaveMode ?: false
    }

    fun getAppCurMemoryMB(): Float {
        return deviceResources.currentApplicationMemoryUsageInMB
    }

    fun getAppMaxMemoryMB(): Float {
        return deviceResources.applicationMaxHeapSizeMaxHeapSizeInMB
    }

    fun getNativeCurMemoryMB(): Float {
        return DataUnit.BYTES.toMegaBytes(deviceResources.nativeHeapUsedSizeInBytes.toFloat())
    }

    fun getNativeMaxMemoryMB(): Float {
        return DataUnit.BYTES.toMegaBytes(deviceResources.nativeHeapMaxSizeInBytes.toFloat())
    }
}
