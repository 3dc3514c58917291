package com.amazon.avod.content.dash.quality.heuristic.mpc

import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackState
import com.amazon.avod.util.PlayerDLog
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Adapter to convert the bitrate selection data model to a unified domain and output, to invoke the original MPC
 * bitrate selector method unchanged (for unit testing)
 */
class MpcQualitySelector(
    private val mpcHeuristicsConfig: MPCHeuristicsConfigInterface) {
    /**
     * Last selected bitrate index, starting at the lowest index
     */
    private var selectedBitrateIndex: Int = 0

    /**
     * Select bitrate for fragment downloading
     *
     * @param[heuristicsContext] Playback state to decide if the QoE should apply on fragments download.
     * @param[avgBandwidthBytesPerSecond] Estimated bandwidth.
     * @param[currentBufferDurationMs] CurrentBufferDurationMs in msec between basePlayhead to end-of-buffered content.
     * @param[mpcBitrateLadder] mpcBitrateLadder bitrate list.
     * @param[maxAvailableBufferDurationMs] Max available buffer duration which can be only adjusted down based on in-app ad time
     * @param[fragmentDurationTimeMs] Fragment duration time in msec
     * @return The selected bitrate index for fragment downloading.
     */
    fun selectBitrate(
        heuristicsContext: HeuristicsContext,
        avgBandwidthBytesPerSecond: Double,
        currentBufferDurationMs: Int,
        mpcBitrateLadder: MpcBitrateLadder,
        maxAvailableBufferDurationMs : Int,
        fragmentDurationTimeMs : Int): Int
    {
        val mpcBitrateLadderSorted : MpcBitrateLadder = mpcBitrateLadder.sort()

        // The previous selection capped to the last index of this ladder, so a ladder shorter than
        // on the last call cannot yield an out-of-range start. Its sorted position is the starting
        // index for select and it is the fallback on failure, so a failure keeps the prior choice rather than
        // jumping to the top.
        val maxSupportedIndex: Int = clampGivenBitrateIndex(mpcBitrateLadderSorted.bitrateLadder.size - 1)

        // Select start up quality if applicable
        if (selectStartupQuality(heuristicsContext, avgBandwidthBytesPerSecond, mpcBitrateLadderSorted)) {
            // selectStartupQuality stores its pick in selectedBitrateIndex, so this returns the
            // startup choice and skips the MPC search.
            return selectedBitrateIndex
        }

        // Building MpcSelectBitratesRecursively validates bandwidth, ladder and config and throws
        // IllegalArgumentException on bad values, so it has to stay inside this try.
        try {
            //steady state
            val mpcSelectBitratesRecursively =
                MpcSelectBitratesRecursively(
                    avgBandwidthBytesPerSecond,
                    fragmentDurationTimeMs,
                    maxAvailableBufferDurationMs.toDouble(),
                    mpcBitrateLadderSorted,
                    mpcHeuristicsConfig
                )
            // select works on sorted positions; the result is mapped back to the ladder's own
            // index before it is stored and returned.
            val previousSortedIndex: Int = (0 until mpcBitrateLadderSorted.bitrateLadder.size)
                .firstOrNull { mpcBitrateLadderSorted.getMpcIndexWithSortedIndex(it) == maxSupportedIndex } ?: maxSupportedIndex
            selectedBitrateIndex = mpcBitrateLadderSorted.getMpcIndexWithSortedIndex(
                select(
                    avgBandwidthBytesPerSecond,
                    currentBufferDurationMs.toDouble(),
                    previousSortedIndex,
                    mpcSelectBitratesRecursively,
                    mpcHeuristicsConfig,
                    mpcBitrateLadderSorted
                )
            )
        } catch (illegalArgumentException : IllegalArgumentException) {
            //this is safe to catch and swallow exception that could be caused by wrong MPC config.
            PlayerDLog.exceptionf(illegalArgumentException, "IllegalArgumentException in MpcQualitySelector#selectBitrate")
            // Any failure logs and keeps the clamped previous index instead of propagating out of
            // fragment selection.
            selectedBitrateIndex = maxSupportedIndex
        } catch (exception : Exception) {
            PlayerDLog.exceptionf(exception, "Generic exception in MpcQualitySelector#selectBitrate")
            selectedBitrateIndex = maxSupportedIndex
        }
        return selectedBitrateIndex
    }

    /**
     * Select start up quality
     *
     * @param[heuristicsContext] Playback state to decide if the QoE should apply on fragments download.
     * @param[avgBandwidthBytesPerSecond] Estimated bandwidth.
     * @param[mpcBitrateLadderSorted] Sorted mpcBitrate bitrate list.
     * @return "True" if QoE is being applied on fragments download.
     *          "False" otherwise.
     */
    private fun selectStartupQuality(
        heuristicsContext: HeuristicsContext,
        avgBandwidthBytesPerSecond: Double,
        mpcBitrateLadderSorted: MpcBitrateLadder): Boolean {

        // Ladder bitrates are compared in bits per second, while the estimate arrives in bytes per
        // second.
        val avgBandwidthBitsPerSec : Double = avgBandwidthBytesPerSecond * BITS_IN_A_BYTE

        return when(heuristicsContext.playbackState) {
            HeuristicsPlaybackState.Seeking -> {
                //startup
                selectStartupQuality(mpcBitrateLadderSorted,
                    mpcHeuristicsConfig.startupBitratePercent,
                    avgBandwidthBitsPerSec,
                    ZERO_BANDWIDTH_BITS_PER_SEC)
                true
            }
            HeuristicsPlaybackState.NotPlaying -> {
                // A missing network history counts as zero, which the coerceAtLeast chain then
                // ignores. Historical bandwidth is only used when
                // useHistoricalBandwidthForStartupQuality is set.
                val avgHistoricalBandwidthBitsPerSec: Double = BITS_IN_A_BYTE * (heuristicsContext.networkHistory?.heuristicAverageBandwidthBps?.toDouble()
                    ?: ZERO_BANDWIDTH_BITS_PER_SEC)

                //startup
                selectStartupQuality(mpcBitrateLadderSorted,
                    mpcHeuristicsConfig.startupBitratePercent,
                    avgBandwidthBitsPerSec,
                    if (mpcHeuristicsConfig.useHistoricalBandwidthForStartupQuality) avgHistoricalBandwidthBitsPerSec else ZERO_BANDWIDTH_BITS_PER_SEC)
                true
            }
            // Both bandwidths are zero, so the target is only the top ladder value scaled by
            // rebufferRecoveryBitratePercent.
            HeuristicsPlaybackState.Buffering -> {
                //rebuffering
                selectStartupQuality(mpcBitrateLadderSorted,
                    mpcHeuristicsConfig.rebufferRecoveryBitratePercent,
                    ZERO_BANDWIDTH_BITS_PER_SEC,
                    ZERO_BANDWIDTH_BITS_PER_SEC)
                true
            }
            else -> false
        }
    }

    /**
     * Select a starting up and rebuffering bitrate index. The goal of this is to do quality selection
     * for bitrates that are impacted by the Time to First Bits (TTFB) metric. For example, MPC goal #1 maximize
     * getting streams started quickly. Therefore, this selects for lower quality streams from the ladder.
     * A similar, but different goal, is MPC's goal #2 maximize quality after rebuffering. This is an
     * important goal because rebuffering results in streams starting from lower quality levels.
     */
    private fun selectStartupQuality(
        mpcBitrateLadderSorted: MpcBitrateLadder,
        startupBitrateScaleFactor: Float,
        avgCurrentBandwidthBitsPerSec: Double,
        avgHistoricalBandwidthBitsPerSec: Double) {
            // The sorted ladder must not be empty, because last() throws NoSuchElementException
            // otherwise.
            val maxAvailableBitrateLevel = mpcBitrateLadderSorted.bitrateLadder.last().mpcValue

        // The estimate is never below the top ladder value, whatever the measured bandwidth. With
        // a top of 8,000,000, current 5,000,000 and historical 0, it is 8,000,000; a factor of 0.5
        // then gives a target of 4,000,000.
        val startupBandwidthEstimate = maxAvailableBitrateLevel.coerceAtLeast(avgCurrentBandwidthBitsPerSec).coerceAtLeast(avgHistoricalBandwidthBitsPerSec)
        val targetBandwidth = startupBandwidthEstimate * startupBitrateScaleFactor
        // In PERCEPTUAL_QUALITY the target is the top ladder value truncated to a whole number, so
        // the bandwidth estimate has no effect. For distinct values, the pick lands one step below
        // the top.
        selectedBitrateIndex = mpcBitrateLadderSorted.getMpcIndexWithSortedIndex(selectQualityBelowTarget(mpcBitrateLadderSorted, targetBandwidth, maxAvailableBitrateLevel.toInt().toDouble()))

        PlayerDLog.logf("MPC startup quality, selecting Index " + selectedBitrateIndex +
                "/" + (mpcBitrateLadderSorted.bitrateLadder.size - 1) + " for maxBitrateMbps " +
                convertMetricFromBitsPerSecToMbps(maxAvailableBitrateLevel) +
                ", curr/historical bwMbps " + convertMetricFromBitsPerSecToMbps(avgCurrentBandwidthBitsPerSec) +
                "/" + convertMetricFromBitsPerSecToMbps(avgHistoricalBandwidthBitsPerSec))
    }

    // We don't need a lot of precision for bitrate calculation (since they are just used in logging), thus 1 decimal place is enough
    private fun convertMetricFromBitsPerSecToMbps(metricBitsPerSecond: Double) : Double {
        // For example, 1,250,000 bits/s gives 1.2, since HALF_EVEN rounds the exact tie 1.25 down.
        // BigDecimal throws NumberFormatException for infinite or NaN input.
        return BigDecimal(metricBitsPerSecond / 1_000_000).setScale(1, RoundingMode.HALF_EVEN).toDouble()
    }

    /**
     * Ensures the previously selected bitrate index never exceeds the given max level.
     *
     * @param[maxAvailableBitrateIndex] Max available bitrate Index.
     */
    internal fun clampGivenBitrateIndex(maxAvailableBitrateIndex: Int): Int {
        return clampBelowMax(maxAvailableBitrateIndex, selectedBitrateIndex)
    }

    /**
     * This method handles logic to find the index of highest quality bitrate has a value below the target.
     */
    internal fun selectQualityBelowTarget(mpcBitrateLadderSorted: MpcBitrateLadder, targetBitrateBitsPerSecond: Double, targetPerceptualQualityScore: Double): Int {

        var qualityIndex: Int

        // binarySearch needs mpcValue ascending, which the sorted ladder supplies. With duplicate
        // values, which matching index comes back is not fixed.
        if (mpcBitrateLadderSorted.mpcBitrateSelectionStrategy == MpcBitrateSelectionStrategy.PERCEPTUAL_QUALITY) {
            qualityIndex = mpcBitrateLadderSorted.bitrateLadder.map { item -> item.mpcValue }.binarySearch(targetPerceptualQualityScore)
        } else {
            qualityIndex = mpcBitrateLadderSorted.bitrateLadder.map { item -> item.mpcValue }.binarySearch(targetBitrateBitsPerSecond)
        }

        // binarySearch returns the match index, or -(insertionPoint) - 1 when absent; this turns a
        // miss into the insertion point. The decrement below then gives one step under an exact
        // match, or the highest entry under the target. For [400, 600, 800], a target of 700 gives
        // 1, 600 gives 0, 900 gives 2, and 300 gives -1, which is clamped to 0.
        qualityIndex = if (qualityIndex < 0) abs(qualityIndex + 1) else qualityIndex

        // always select a quality that is lower than the target bitrate specified
        qualityIndex--

        // make sure we don't pass (below) the bottom of the list
        return max(qualityIndex, 0)
    }

    /**
     * Chooses the highest scored mpcBitrate given the recent quality history
     */
    internal fun select(
        avgBandwidthBytesPerSecond: Double,
        currentBufferDurationMs : Double,
        prevBitrateIndex : Int,
        mpcSelectBitratesRecursively: MpcSelectBitratesRecursively,
        mpcHeuristicsConfig: MPCHeuristicsConfigInterface,
        mpcBitrateLadderSorted: MpcBitrateLadder) : Int {

        // The window is capped at 5 and has no lower bound; a value of 1 or less evaluates only
        // the next fragment.
        val lookAheadWindowSize: Int = clampBelowMax(LOOKAHEAD_WINDOW_SIZE_CEILING, mpcHeuristicsConfig.lookAheadWindowSize)
        val maxQualityLevelChange: Int = calcMaxQualityLevelChange(mpcHeuristicsConfig.maxQualityLevelChange, lookAheadWindowSize)
        // c1 scans downward and c2 upward, both from prevBitrateIndex, so staying on the same step
        // is scored in both.
        val c1 = mpcSelectBitratesRecursively.selectBitrateFromMonotonicSequences(lookAheadWindowSize,
            maxQualityLevelChange,
            prevBitrateIndex,
            currentBufferDurationMs,
            false/*isIncreasing*/)
        val c2 = mpcSelectBitratesRecursively.selectBitrateFromMonotonicSequences(lookAheadWindowSize,
            maxQualityLevelChange,
            prevBitrateIndex,
            currentBufferDurationMs,
            true/*isIncreasing*/)
        val targetPerceptualQualityScore = mpcHeuristicsConfig.targetPerceptualQualityScore.toDouble()

        // Neither direction found a sequence that keeps the buffer non-negative, so this falls
        // back to the highest step below the safety-scaled bandwidth. For example, 250,000 bytes/s
        // with a factor of 0.8 gives a target of 1,600,000 bits/s.
        if (c2.bitrateIndex == MpcSelectBitratesRecursively.INVALID_BITRATE_INDEX
            && c1.bitrateIndex == MpcSelectBitratesRecursively.INVALID_BITRATE_INDEX) {
            //use startup case for low bandwidth
            return selectQualityBelowTarget(mpcBitrateLadderSorted, mpcHeuristicsConfig.estimatedBandwidthSafetyFactorForStartup * (BITS_IN_A_BYTE * avgBandwidthBytesPerSecond), targetPerceptualQualityScore)
        } else if (c1.bitrateIndex == MpcSelectBitratesRecursively.INVALID_BITRATE_INDEX) {
            return c2.bitrateIndex
        } else if (c2.bitrateIndex == MpcSelectBitratesRecursively.INVALID_BITRATE_INDEX) {
            return c1.bitrateIndex
        } else {
            /** compare objective values for c1 and c2 */
            return selectBitrateWithHigherObjectiveValue(c1.bitrateIndex, c1.objectiveValue, c2.bitrateIndex, c2.objectiveValue)
        }
    }

    /**
     * Returns the minimum between maxValue and actualValue
     */
    internal fun clampBelowMax(maxValue : Int, actualValue : Int) : Int {
        return min(maxValue, actualValue)
    }

    /**
     * Clamps maxQualityLevelChange based the value
     * of lookAheadWindowSize
     */
    internal fun calcMaxQualityLevelChange(
        maxQualityLevelChange: Int,
        lookAheadWindowSize: Int
    ): Int {
        // The cap on total level change shrinks as the window grows: 4 allows 6, 5 allows 5, and
        // any smaller window allows 7.
        return when(lookAheadWindowSize) {
            4 -> clampBelowMax(6, maxQualityLevelChange)
            5 -> clampBelowMax(5, maxQualityLevelChange)
            else -> clampBelowMax(7, maxQualityLevelChange)
        }
    }

    /**
     * Choose the bitrate index with the higher objective value of optimalBitrateIndexFromIncreasingSequences and
     * optimalBitrateIndexFromDecreasingSequences. If the objective values of them are equal, return the
     * optimalBitrateIndexFromDecreasingSequences (less aggressive).
     */
    internal fun selectBitrateWithHigherObjectiveValue(
        optimalBitrateIndexFromDecreasingSequences : Int,
        optimalObjectiveValueFromDecreasingSequences: Double,
        optimalBitrateIndexFromIncreasingSequences: Int,
        optimalObjectiveValueFromIncreasingSequences: Double) : Int {

        // Strict comparison: equal objective values favour the decreasing result.
        return if (optimalObjectiveValueFromIncreasingSequences > optimalObjectiveValueFromDecreasingSequences) {
            optimalBitrateIndexFromIncreasingSequences
        } else {
            optimalBitrateIndexFromDecreasingSequences
        }
    }

    companion object {
        private const val ZERO_BANDWIDTH_BITS_PER_SEC = 0.0  // In bits per second
        private const val LOOKAHEAD_WINDOW_SIZE_CEILING : Int = 5 // max look-ahead window size
        private const val BITS_IN_A_BYTE = 8.0
        private const val INVALID_BITRATE_INDEX = -1
    }
}
