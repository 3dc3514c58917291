/*
 * Represents one battery reading as a Battery Sonar event. The Factory builds it either from given
 * values or from the sticky ACTION_BATTERY_CHANGED intent of a Context. The constructors are
 * private, so every instance comes through the Factory; one constructor takes an explicit
 * timestamp and the other omits it. deconstruct reports only BATTERY_PERCENT, and the charging
 * state is held but not emitted.
 */
package com.amazon.avod.sonarclientsdk.platform.event

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.pvsonaractionservice.metricType

/**
 * Contains attributes about the device's [batteryLevel] and [chargingState]
 */
open class BatteryEvent : SonarEvent {
    val batteryLevel: Float
    val chargingState: Boolean

    private constructor(timestampInNanos: Long, batteryLevel: Float, chargingState: Boolean) : super(SonarEventType.Battery, timestampInNanos) {
        this.batteryLevel = batteryLevel
        this.chargingState = chargingState
    }

    private constructor(batteryLevel: Float, chargingState: Boolean) : super(SonarEventType.Battery) {
        this.batteryLevel = batteryLevel
        this.chargingState = chargingState
    }

    override fun deconstruct(): Map<metricType, Any> = hashMapOf<metricType, Any>().apply {
        DEVICE_METRICS.forEach {
            val metricAndValue = when (it) {
                metricType.BATTERY_PERCENT -> batteryLevel
                else -> 0
            }
            // Every metric in DEVICE_METRICS gets an entry, and a metric the when does not match
            // gets 0.
            put(it, metricAndValue)
        }
    }

    /**
     * Factory to construct the appropriate [BatteryEvent] object.
     */
    abstract class Factory {
        companion object {
            fun create(timestamp: Long, batteryLevel: Float, chargingState: Boolean): BatteryEvent {
                return BatteryEvent(timestamp, batteryLevel, chargingState)
            }

            fun create(batteryLevel: Float, chargingState: Boolean): BatteryEvent {
                return BatteryEvent(batteryLevel, chargingState)
            }

            fun create(context: Context): BatteryEvent {
                // With a null receiver, registerReceiver returns the current sticky intent without
                // registering anything; a null result becomes an IllegalStateException.
                val batteryIntent = getBatteryIntent(context) ?: throw IllegalStateException(ERROR_MESSAGE_BATTERY_INTENT)

                val batteryLevel = calculateBatteryPercentage(batteryIntent)
                val isCharging = isCharging(batteryIntent)

                return BatteryEvent(batteryLevel, isCharging)
            }

            fun getBatteryIntent(context: Context): Intent? {
                return context.registerReceiver(null,
                        IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            }

            private fun calculateBatteryPercentage(batteryIntent: Intent): Float {
                // Missing extras read as -1.
                val batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val maxBatteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

                // Only a scale of zero is guarded. Otherwise the integer level times 100 is
                // divided as a float, so level 3 with scale 5 gives 300 / 5.0 = 60.0.
                return if (maxBatteryLevel == 0) {
                    0.0f
                } else batteryLevel * 100 / maxBatteryLevel.toFloat()
            }

            private fun isCharging(batteryIntent: Intent): Boolean {
                val status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                // A full battery also counts as charging; any other status, including the -1
                // default, does not.
                return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL
            }
        }
    }

    companion object : SonarEventCompanionObject {
        private val DEVICE_METRICS: Set<metricType> = setOf(metricType.BATTERY_PERCENT)
        const val ERROR_MESSAGE_BATTERY_INTENT = "Intent.ACTION_BATTERY_CHANGED not registered by Android"
        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> = DEVICE_METRICS
    }
}
