/*
 * Measures this process's CPU usage as a percentage of all configured cores by comparing
 * cumulative CPU times from /proc/self/stat with the previous sample. getCpuUsage reads one line,
 * parseCoreStat pulls four tick counters plus a wall-clock timestamp, and
 * calculateUsageFromCoreStats turns the differences into a percentage. The previous sample is the
 * only state kept between calls, so the first successful call only records a baseline and returns
 * zero usage. Read, parse and calculation failures each report an APP_CPU_INFO counter and yield
 * zeros instead of throwing.
 */
package com.amazon.avod.sonarclientsdk.platform.util

import android.system.Os
import android.system.OsConstants
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarMetricReporter
import com.google.common.annotations.VisibleForTesting
import java.io.RandomAccessFile
import kotlin.math.roundToInt

open class AppCpuInfo(private val metricReporter: SonarMetricReporter) {
    companion object {
        private const val PROC_STAT_FILEPATH = "/proc/self/stat"
        /**
         * Zero-based positions of utime, stime, cutime and cstime after the stat line is split on
         * spaces.
         */
        private const val USER_TIME_INDEX = 13
        private const val KERNEL_TIME_INDEX = 14
        private const val USER_CHILD_TIME_INDEX = 15
        private const val KERNEL_CHILD_TIME_INDEX = 16
    }

    @VisibleForTesting
    internal var previousStat: CoreStat? = null // previous stat sampled from last time and used as a reference in calculation

    @VisibleForTesting
    data class AppCpuUsage(val usage: Int, val coreCount: Int)

    /**
     * Returns the app's CPU usage and core count
     */
    fun getCpuUsage(): AppCpuUsage {
        /**
         * Stays (0, 0) on the first call, on an invalid parse and on any read failure.
         */
        var appCpuUsage = AppCpuUsage(0, 0)
        try {
            RandomAccessFile(getPidProcStatPath(), "r").use { reader ->
                val line = reader.readLine()!!
                val currentStat = parseCoreStat(line)

                if (currentStat.valid) {
                    previousStat?.let {
                        appCpuUsage = AppCpuUsage(calculateUsageFromCoreStats(it, currentStat).roundToInt(), getTotalCores())
                    }
                    // Only valid samples replace the baseline, so a bad read does not reset the
                    // reference point.
                    previousStat = currentStat
                }
            }
        } catch (e: Exception) {
            metricReporter.reportCounter(SonarCounterMetric.APP_CPU_INFO, ComponentMethod.READ_FILE)
        }

        return appCpuUsage
    }

    internal fun getTotalCores(): Int {
        return getCoreCount()
    }

    @VisibleForTesting
    fun getPidProcStatPath(): String {
        return PROC_STAT_FILEPATH
    }

    data class CoreStat(
        val userTime: Long,
        val kernelTime: Long,
        val userChildTime: Long,
        val kernelChildTime: Long,
        val timestamp: Long,
        val valid: Boolean = true
    )

    @VisibleForTesting
    fun parseCoreStat(line: String):CoreStat {
        try {
            val values = line.split(Regex(" +"))
            val userTime = values[USER_TIME_INDEX].toLong()
            val kernelTime = values[KERNEL_TIME_INDEX].toLong()
            val userChildTime = values[USER_CHILD_TIME_INDEX].toLong()
            val kernelChildTime = values[KERNEL_CHILD_TIME_INDEX].toLong()
            val timestamp = System.currentTimeMillis()

            return CoreStat(userTime, kernelTime, userChildTime, kernelChildTime, timestamp)
        } catch (e: Exception) {
            metricReporter.reportCounter(SonarCounterMetric.APP_CPU_INFO, ComponentMethod.PARSE_FILE)
        }

        /**
         * Zero values with valid set to false tell getCpuUsage to skip this sample.
         */
        return CoreStat(0,0,0,0,0, false)
    }

    private fun calculateUsageFromCoreStats(previousStat: CoreStat, currentStat: CoreStat): Double {
        try {
            val jiffiesPerSecond = getJiffiesPerSecond()
            // Adds the ticks of waited-for child processes to the process's own user and kernel
            // ticks.
            val totalCpuTimeDelta = currentStat.userTime + currentStat.kernelTime + currentStat.userChildTime + currentStat.kernelChildTime -
                    (previousStat.userTime + previousStat.kernelTime + previousStat.userChildTime + previousStat.kernelChildTime)
            val realtimeDelta = currentStat.timestamp - previousStat.timestamp

            val deltaInSeconds = realtimeDelta.toDouble() / 1000

            // Guards against zero elapsed time, a zero clock rate or zero cores before dividing;
            // the thrown exception becomes a counter and a 0.0 result.
            val divisor = realtimeDelta * jiffiesPerSecond * getTotalCores()
            if (divisor == 0L)
                throw Exception("Cannot calculate CPU Usage due to invalid inputs")

            // Example: tick totals of 1000 then 1200 over 1000 ms, at 100 ticks per second on 4
            // cores, give 200 / (100 * 1.0) / 4 * 100 = 50.0.
            return totalCpuTimeDelta / (jiffiesPerSecond * deltaInSeconds) / getTotalCores() * 100.0
        } catch (e: Exception) {
            metricReporter.reportCounter(SonarCounterMetric.APP_CPU_INFO, ComponentMethod.CALCULATE_VALUE)
        }

        return 0.0
    }

    @VisibleForTesting
    fun getCoreCount(): Int {
        return Os.sysconf(OsConstants._SC_NPROCESSORS_CONF).toInt()
    }

    @VisibleForTesting
    fun getJiffiesPerSecond(): Int {
        return Os.sysconf(OsConstants._SC_CLK_TCK).toInt()
    }
}
