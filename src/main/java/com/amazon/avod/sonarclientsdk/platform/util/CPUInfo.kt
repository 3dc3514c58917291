package com.amazon.avod.sonarclientsdk.platform.util

import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarMetricReporter
import com.amazon.avod.util.DLog
import com.google.common.annotations.VisibleForTesting
import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.io.RandomAccessFile
import java.util.regex.Pattern

/**
 * Retrieves the CPU aggregate and per core utilization of a device.
 */
internal open class CPUInfo {
    /**
     * Set on every deprecated-path read: the aggregate /proc/stat line parsed last time, compared
     * against on the next call. Stays null until a line parses.
     */
    private var previousAggregateCoreStat: CoreStat? = null
    /**
     * One slot per core index, padded with nulls up to coreCount before parsing so that per-core
     * indexing never goes past the end.
     */
    private var previousPerCoreStats: ArrayList<CoreStat?>? = null
    internal val coreCount: Int

    internal var coreFrequencies: List<CoreFrequency>

    val cpuUsage: CPUUsage
        get() = getCPUUsage()

    @get:VisibleForTesting
    val procStatPath: String
        get() = PROC_STAT_FILEPATH

    init {
        // Must be assigned before initCoreFrequencies() runs, because that loop reads coreCount.
        // Swapping these two lines would build an empty frequency list.
        coreCount = coreCountFromDirectory
        coreFrequencies = initCoreFrequencies()
    }

    internal val coreCountFromDirectory: Int
        get() {
            // Falls back to a single core when the directory can't be listed. listFiles() then
            // returns null and the !! throws inside the try below.
            var coreCount = 1
            val path = coresDirectoryPath
            // Pattern.matches needs the whole name to match, so sibling entries such as "cpufreq"
            // or "cpuidle" are not counted.
            val cpuRegEx = "cpu[0-9]+"

            // Accepts only the per-core directories (cpu0, cpu1, ...)
            class CpuFilter : FileFilter {
                override fun accept(pathname: File): Boolean {
                    return Pattern.matches(cpuRegEx, pathname.name)
                }
            }

            try {
                coreCount = File(path).listFiles(CpuFilter())!!.size
            } catch (e: Exception) {
                DLog.errorf("Error reading directory $path")
            }
            return coreCount
        }

    @get:VisibleForTesting
    val coresDirectoryPath: String
        get() = CORE_DIRECTORY_PATH

    /**
     * Creates a list of the initialized CoreFrequencies
     *
     * @return a list of the initialized CoreFrequencies
     */
    @VisibleForTesting
    fun initCoreFrequencies(): List<CoreFrequency> {
        val coreFrequencies = ArrayList<CoreFrequency>()
        for (coreIndex in 0 until coreCount) {
            coreFrequencies.add(getCoreFrequency(coreIndex))
        }

        return coreFrequencies
    }

    private fun getCoreFrequency(coreIndex: Int) : CoreFrequency {
        return CoreFrequency(coreIndex)
    }

    /**
     * Retrieves the CPU utilization.
     *
     * @return The CPUUsage of the device, returns 0 when CPU information is not accessible or
     * does not exist.
     */
    private fun getCPUUsage(): CPUUsage {
        // shouldUseDeprecated always returns false, so the frequency-inference path is the one
        // taken.
        if (shouldUseDeprecated) {
            return getCPUUsageDeprecated()
        }

        return getCoresUsageInferenceFromFrequency()

    }

    /**
     * Calculates the average Core Usage across cores that report frequency values.
     * @return The average and per-core frequency usage.
     */
    private fun getCoresUsageInferenceFromFrequency(): CPUUsage {
        // Cores with no readable frequency files are left out, so the average and the array cover
        // only enabled cores.
        val cores = coreFrequencies.filter { core -> core.isEnabled() }

        var totalUsage = 0
        val usagePerCore = Array(cores.size) {0}
        for ((index, core) in cores.withIndex()) {
            val coreUsage: Int = core.currentUsage
            totalUsage += coreUsage
            usagePerCore[index] = coreUsage
        }

        // Integer average, e.g. per-core 50 and 25 gives 37. With no enabled cores the aggregate
        // is 0 and the per-core array is empty.
        return CPUUsage(if (usagePerCore.count() > 0) totalUsage / usagePerCore.count() else totalUsage, usagePerCore)
    }

    /**
     * Calculates the device aggregate and per core CPU utilization.  Uses stats from the
     * /proc/stat file in the Linux filesystem to calculate the device CPU utilization
     *
     * @return the aggregate and per core CPUUsage of the device.
     */
    private fun getCPUUsageDeprecated(): CPUUsage {
        val cores = coreCount

        if (previousPerCoreStats == null) {
            previousPerCoreStats = ArrayList()
        }

        // parseProcStatFile indexes previousPerCoreStats by core index, so every index below
        // coreCount must exist, even if only as null.
        while (previousPerCoreStats!!.size < cores) {
            previousPerCoreStats!!.add(null)
        }

        return parseProcStatFile(procStatPath, cores)
    }

    /**
     * Parses an procStatPath and calculates a CPUUsage
     *
     * @param path to the procStatPath
     * @param cores number of possible cpu-cores
     * @return CPU usage
     */
    private fun parseProcStatFile(path: String, cores: Int): CPUUsage {
        var totalCpu = 0
        val perCoreCpu = Array(cores) {0}

        try {
            RandomAccessFile(path, "r").use { reader ->
                var line: String? = reader.readLine()
                // The aggregate line starts with "cpu" followed by a space. Per-core lines ("cpu0
                // ...") follow it and are read in order into consecutive indexes.
                if (line!!.contains("cpu ")) {
                    val coreStats: CoreStat? = readCoreStat(line)
                    if (coreStats != null) {
                        totalCpu = calculateUsageFromCoreStat(coreStats, previousAggregateCoreStat)
                        previousAggregateCoreStat = coreStats
                    }
                    line = reader.readLine()
                }
                for (index in 0 until cores) {
                    // Stops at the first line that is not a cpu line. Cores not reached keep a
                    // usage of 0.
                    if (!line!!.contains("cpu")) {
                        break
                    }

                    val coreStats: CoreStat? = readCoreStat(line)
                    if (coreStats != null) {
                        perCoreCpu[index] = calculateUsageFromCoreStat(coreStats, previousPerCoreStats!![index])
                        previousPerCoreStats!![index] = coreStats
                        line = reader.readLine()
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure, including a missing file or a null line, is only logged. Values parsed
            // before the failure are still returned and the rest stay 0.
            DLog.errorf("Error reading CPU stats in $path")
        }

        return CPUUsage(totalCpu, perCoreCpu)
    }

    /**
     * Calculates percentage usage from provided @see CoreStat and a previous occurrence of an
     * CoreStat
     *
     * @param coreStats a CoreStat to calculate the percentage usage of
     * @param previousCoreStats a previous occurrence of CoreStat, if available
     * @return CPU usage of the provided CoreStat
     */
    private fun calculateUsageFromCoreStat(coreStats: CoreStat, previousCoreStats: CoreStat?): Int {
        var total = coreStats.total

        if (previousCoreStats != null) {
            // The divisor never drops below the previous reading's total. E.g. active 60 with
            // total 100 gives 60, but with a previous total of 200 it gives 30.
            total = total.coerceAtLeast(previousCoreStats.total)
        }

        return (100 * coreStats.active / total).toInt()
    }

    /**
     * Reads a CPU stat line and parses the active and total values into a CoreStat
     *
     * @param line a CPU stat line from the procStatPath
     * @return parsed CoreStat or null if the line is not valid
     */
    @VisibleForTesting
    fun readCoreStat(line: String): CoreStat? {
        var coreStat: CoreStat? = null
        try {
            if (line.startsWith("cpu")) {
                // Strips the "cpu"/"cpuN" label and the spaces after it, e.g. "cpu0 10 20 30 40"
                // becomes "10 20 30 40".
                val linesCoreId = line.replace("cpu[0-9]* +".toRegex(), "")
                val splitStats = linesCoreId.split(" +".toRegex()).toTypedArray()
                // The first three columns (user, nice, system in /proc/stat) count as active. The
                // example above gives active 60 and total 100.
                val active = splitStats.slice(0 until 3).map { it.toLong() }.sum()
                val total = splitStats.map { it.toLong() }.sum()

                coreStat = CoreStat(active, total)
            }
        } catch (e: Exception) {
            DLog.errorf("Error parsing CPU stat \"$line\"")
        }

        return coreStat
    }

    /**
     * Determines whether we should use the cpu core infer method or the deprecated calculation method.
     */
    @get:VisibleForTesting
    val shouldUseDeprecated: Boolean
        get() {
            // Hard-wired, so the /proc/stat path is reached only when this getter is overridden
            // (the class is open).
            return false
        }

    /**
     * Class to represent the aggregate and per core usage.
     */
    @VisibleForTesting
    internal class CPUUsage(val aggregateCPUUsage: Int, val usagePerCore: Array<Int>)

    /**
     * Class to represent the minimum, maximum, and current frequency for a core.
     */
    class CoreFrequency(var coreIndex : Int) {
        private var currentFrequencyFilepath: String? = null
        private var miniumFrequencyFilepath: String? = null
        private var maximumFrequencyFilepath: String? = null

        var current : Int = 0

        var minimum : Int = 0

        var maximum : Int = 0

        private var enabled : Boolean = false

        init {
            // Paths are resolved once per core at construction. A core whose files are missing
            // stays disabled for the object's lifetime.
            initializeCoreFrequency()
        }

        internal fun initializeCoreFrequency() {
            initializeFrequencyFiles()

            updateCurrentFrequency()
        }

        fun isEnabled(): Boolean {
            return enabled
        }

        internal fun initializeFrequencyFiles() {
            try {
                // The first missing path throws and skips the lines after it. The core is enabled
                // only when all three paths resolve.
                currentFrequencyFilepath = initializeCurrentCpuFrequencyPath()
                miniumFrequencyFilepath = initializeMinimumCpuFrequencyPath()
                maximumFrequencyFilepath = initializeMaximumCpuFrequencyPath()
                enabled = true
            } catch (e: IOException) {
                enabled = false
            }
        }

        /**
         * Updates the current CPU frequency based off of the interface found during initializeFrequencyFiles()
         */
        fun updateCurrentFrequency() {
            current = getCurrentCpuFrequency()

            // A minimum or maximum is re-read only while it is still 0, so once a non-zero value
            // is read it is cached. The current value is read on every call.
            if (minimum == 0) {
                minimum = getMinimumCpuFrequency()
            }

            if (maximum == 0) {
                maximum = getMaximumCpuFrequency()
            }
        }

        /**
         * Reads an integer from a file
         *
         * @return the integer value found in the file
         */
        @VisibleForTesting
        fun readIntegerFile(path: String): Int {
            // 0 doubles as "unknown". Callers treat 0 as unread (minimum and maximum are retried)
            // or as no usage (current).
            var integerValue = 0
            try {
                RandomAccessFile(path, "r").use { file ->
                    val line = file.readLine()
                    integerValue = Integer.parseInt(line)
                }
            } catch (e: Exception) {
                DLog.errorf("Error reading Integer file $path")
            }

            return integerValue
        }

        /**
         * Iterates over a provided list of file paths and returns the first instance of a file that
         * exists and is readable
         * @param fileList - List of file paths to check
         * @return The filepath to a readable file
         * @throws IOException if unable to find a readable file from a provided file list
         */
        @VisibleForTesting
        @Throws(IOException::class)
        fun getFirstReadableFile(fileList: Collection<String>): String {
            // Order matters: the first readable path wins, so the scaling_* files take precedence
            // over the cpuinfo_* files in the suffix arrays.
            for(filePath in fileList) {
                try {
                    val file = File(filePath)

                    if (file.isFile() && file.canRead()) {
                        return file.getPath()
                    }
                } catch(e: IOException) {
                }
            }

            throw IOException("At least one of the files provided must exist and be readable");
        }

        /**
         * Finds the current frequency file for the CPU core
         *
         * @return filepath for the current frequency file
         * @throws IOException if no suitable file can be found
         */
        @VisibleForTesting
        @Throws(IOException::class)
        fun initializeCurrentCpuFrequencyPath(): String {
            val filepathOptions = CORE_CURRENT_FREQ_FILEPATH_SUFFIXES.map{ suffix -> CORE_FILEPATH_PREFIX + coreIndex + suffix}

            try {
                val filepath = getFirstReadableFile(filepathOptions)

                // Found a readable file path
                SonarMetricReporter.getInstance().reportCounter(SonarCounterMetric.CPU_INFO, ComponentMethod.GET_CURRENT_FREQUENCY_FILE)
                return filepath
            } catch (e: IOException) {
                // Failed to find a readable file path
                SonarMetricReporter.getInstance().reportCounter(SonarCounterMetric.CPU_INFO, ComponentMethod.GET_CURRENT_FREQUENCY_FILE_ERROR)
                // The IOException is rethrown after the error metric is counted, so
                // initializeFrequencyFiles marks the core disabled.
                throw e
            }
        }

        /**
         * Fetches the current frequency value of the CPU core
         *
         * @return the frequency value found in the file, 0 when the current CPU frequency was unable to be determined.
         */
        private fun getCurrentCpuFrequency(): Int {
            return if (currentFrequencyFilepath != null) {
                readIntegerFile(currentFrequencyFilepath!!)
            } else {
                0
            }
        }

        /**
         * Finds the minimum frequency file for the CPU core
         *
         * @return filepath for the minimum frequency file
         * @throws IOException if no suitable file can be found
         */
        @VisibleForTesting
        @Throws(IOException::class)
        fun initializeMinimumCpuFrequencyPath(): String {
            val filepathOptions = CORE_MINIMUM_FREQ_FILEPATH_SUFFIXES.map{ suffix -> CORE_FILEPATH_PREFIX + coreIndex + suffix}

            try {
                val filepath = getFirstReadableFile(filepathOptions)

                // Found a readable file path
                SonarMetricReporter.getInstance().reportCounter(SonarCounterMetric.CPU_INFO, ComponentMethod.GET_MINIMUM_FREQUENCY_FILE)
                return filepath
            } catch (e: IOException) {
                // Failed to find a readable file path
                SonarMetricReporter.getInstance().reportCounter(SonarCounterMetric.CPU_INFO, ComponentMethod.GET_MINIMUM_FREQUENCY_FILE_ERROR)
                throw e
            }
        }

        /**
         * Fetches the minimum frequency value of the CPU core
         *
         * @return the frequency value found in the file, 0 when the minimum CPU frequency was unable to be determined.
         */
        private fun getMinimumCpuFrequency(): Int {
            return if (miniumFrequencyFilepath != null) {
                readIntegerFile(miniumFrequencyFilepath!!)
            } else {
                0
            }
        }

        /**
         * Finds the maximum frequency file for the CPU core
         *
         * @return filepath for the maximum frequency file
         * @throws IOException if no suitable file can be found
         */
        @VisibleForTesting
        @Throws(IOException::class)
        fun initializeMaximumCpuFrequencyPath(): String {
            val filepathOptions = CORE_MAXIMUM_FREQ_FILEPATH_SUFFIX.map { suffix -> CORE_FILEPATH_PREFIX + coreIndex + suffix}

            try {
                val filepath = getFirstReadableFile(filepathOptions)

                // Found a readable file path
                SonarMetricReporter.getInstance().reportCounter(SonarCounterMetric.CPU_INFO, ComponentMethod.GET_MAXIMUM_FREQUENCY_FILE)
                return filepath
            } catch (e: IOException) {
                // Failed to find a readable file path
                SonarMetricReporter.getInstance().reportCounter(SonarCounterMetric.CPU_INFO, ComponentMethod.GET_MAXIMUM_FREQUENCY_FILE_ERROR)
                throw e
            }
        }

        /**
         * Fetches the maximum frequency value of the CPU core
         *
         * @return the frequency value found in the file, 0 when the maximum CPU frequency was unable to be determined.
         */
        private fun getMaximumCpuFrequency(): Int {
            return if (maximumFrequencyFilepath != null) {
                readIntegerFile(maximumFrequencyFilepath!!)
            } else {
                0
            }
        }

        /**
         * Calculates the current core usage based off the minimum, maximum, and current frequency.
         * @return The current core usage based off the minimum, maximum, and current frequency.
         */
        val currentUsage: Int
            get() {
                if (!isEnabled()) {
                    return 0;
                }

                // Refreshes the current frequency on every read, so each access does file I/O.
                updateCurrentFrequency()

                val minCpuFrequency = maximum - minimum
                // Needs maximum strictly above minimum to avoid dividing by zero. A current of 0
                // means the read failed and gives 0.
                if (minCpuFrequency > 0 && maximum > 0) {
                    if (current > 0) {
                        // E.g. minimum 300000, maximum 1800000, current 1050000 gives 750000 * 100
                        // / 1500000 = 50.
                        return  ((current - minimum) * 100) / (maximum - minimum)
                    }
                }

                return 0
            }
    }

    /**
     * Class to represent the active and total time for a given core found in the /proc/stat file
     * of the Operating System.
     */
    class CoreStat(var active: Long, var total: Long)

    /**
     * CPUInfo's static fields.
     */
    companion object {
        private const val PROC_STAT_FILEPATH = "/proc/stat"
        private const val CORE_FILEPATH_PREFIX = "/sys/devices/system/cpu/cpu"
        private const val CORE_DIRECTORY_PATH = "/sys/devices/system/cpu"
        private val CORE_CURRENT_FREQ_FILEPATH_SUFFIXES = arrayOf("/cpufreq/scaling_cur_freq", "/cpufreq/cpuinfo_cur_freq")
        private val CORE_MINIMUM_FREQ_FILEPATH_SUFFIXES = arrayOf("/cpufreq/scaling_min_freq", "/cpufreq/cpuinfo_min_freq")
        private val CORE_MAXIMUM_FREQ_FILEPATH_SUFFIX = arrayOf("/cpufreq/scaling_max_freq", "/cpufreq/cpuinfo_max_freq")
    }
}
