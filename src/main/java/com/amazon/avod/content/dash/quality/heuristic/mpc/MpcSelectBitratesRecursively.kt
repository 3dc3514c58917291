package com.amazon.avod.content.dash.quality.heuristic.mpc

import kotlin.math.abs
import kotlin.math.log
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * Class implementing Model Predictive Control (MPC) algorithm. MPC function estimates a bitrate that
 * maximizes quality and minimizes the amount of times the user experiences rebuffering.
 */
class MpcSelectBitratesRecursively (
    private val avgBandwidthBytesPerSecond: Double,
    private val fragmentDurationTimeMs: Int,
    private val maxAvailableBufferDurationMs : Double,
    private val mpcBitrateLadderSorted: MpcBitrateLadder,
    private val mpcHeuristicsConfig: MPCHeuristicsConfigInterface
) {

    /**
     * Estimated bandwidth in bits per second, scaled by the configured safety factor.
     */
    private val estimatedBandwidthBitsPerSecond: Double = avgBandwidthBytesPerSecond * BITS_IN_A_BYTE * mpcHeuristicsConfig.estimatedBandwidthSafetyFactor

    /**
     * Utility table storing the utility scores for each bitrate
     */
    private val utilityTable : Array<Double>

    /**
     * Validates the inputs and configuration values
     */
    init {
        // Property initializers and init blocks run in declaration order, so
        // estimatedBandwidthBitsPerSecond is already set when these checks run. The empty-ladder
        // check comes before first() and last(), which would throw on an empty array. The first
        // failing condition throws.
        if(mpcBitrateLadderSorted.mpcBitrateSelectionStrategy == MpcBitrateSelectionStrategy.PERCEPTUAL_QUALITY) {
            when {
                estimatedBandwidthBitsPerSecond <= 0.0 -> throw IllegalArgumentException("estimatedBandwidthKbps must be greater than 0")
                mpcBitrateLadderSorted.bitrateLadder.isEmpty() -> throw IllegalArgumentException("mpcLadderSorted array must not be empty")
                mpcHeuristicsConfig.targetBufferDurationMs <= 0 -> throw IllegalArgumentException("TargetBufferDurationMs must be greater than 0. ")
                mpcBitrateLadderSorted.bitrateLadder.last().mpcValue <= 0.0 -> throw IllegalArgumentException("value must be greater than 0. ")
                mpcBitrateLadderSorted.bitrateLadder.first().mpcValue <= 0.0 -> throw IllegalArgumentException("value must be greater than 0. ")
            }
        } else {
            when {
                // Zero bandwidth is rejected because the download-time estimate divides by it.
                estimatedBandwidthBitsPerSecond <= 0.0 -> throw IllegalArgumentException("estimatedBandwidthKbps must be greater than 0")
                mpcBitrateLadderSorted.bitrateLadder.isEmpty() -> throw IllegalArgumentException("mpcLadderSorted array must not be empty")
                mpcHeuristicsConfig.targetBufferDurationMs <= 0 -> throw IllegalArgumentException("TargetBufferDurationMs must be greater than 0. ")
                mpcBitrateLadderSorted.bitrateLadder.last().mpcValue <= 0.0 -> throw IllegalArgumentException("maxBitrateKbps must be greater than 0. ")
                mpcBitrateLadderSorted.bitrateLadder.first().mpcValue <= 0.0 -> throw IllegalArgumentException("minBitrateKbps must be greater than 0. ")
                // Equal end values would make the utility log base 1, and kotlin.math.log returns
                // NaN for base 1.
                mpcBitrateLadderSorted.bitrateLadder.last().mpcValue == mpcBitrateLadderSorted.bitrateLadder.first().mpcValue -> throw IllegalArgumentException("maxBitrateKbps must not be equal to minBitrateKbps. ")
            }
        }
        utilityTable = createUtilityTable(mpcBitrateLadderSorted.bitrateLadder)
    }

    /**
     * Creates a utility table given the values in mpcLadderSorted.
     * If values = [400,600,800], then the utility table will be
     * [-1.0, -0.415037, 0.0]
     */
    internal fun createUtilityTable(mpcLadderSorted: Array<MpcBitrateStep>): Array<Double> {
        // first() and last() are the lowest and highest values because the ladder arrives sorted.
        return mpcLadderSorted.map { item ->
            getUtilityScore(item.mpcValue, mpcLadderSorted.first().mpcValue, mpcLadderSorted.last().mpcValue)
        }.toTypedArray()
    }

    /**
     * Calculates the utility score of a bitrate. The utility score is the logarithm of the ratio of
     * currentValue to maxValue, in base maxValue / minValue. Values less than 1 are replaced by 1
     * for currentValue and minValue.
     *
     * @param currentValue The value of a bitrate
     * @param minValue The minimum bitrate of all bitrates available
     * @param maxValue The value of the maximum bitrate
     *
     * @return The utility score for currentValue
     */
    internal fun getUtilityScore(currentValue: Double, minValue: Double, maxValue : Double): Double {
        // Scores run from -1 at the lowest step to 0 at the top. A value above the top, such as a
        // target score, scores above 0.
        return log(max(currentValue, 1.0) / maxValue, maxValue / max(minValue, 1.0))
    }

    /**
     * Gets rebuffer cost, there is a cost applied when buffered value is less than
     * targetBufferDurationMs. The cost is calculated
     * by the ratio of the buffered and targetBufferDurationMs squared.
     *
     * @param bufferDurationMs This a predicted buffer value
     *
     * @return Rebuffer cost of the predicted bufferedDurationMs
     */
    internal fun getRebufferCost(bufferDurationMs: Double): Double {
        // Example with a 10,000 ms target: 5,000 ms costs 0.25, 10,000 ms or more costs 0, and
        // -5,000 ms costs 2.25, so a predicted stall costs more than 1.
        return max(1.0 - bufferDurationMs / mpcHeuristicsConfig.targetBufferDurationMs, 0.0).pow(2.0)
    }

    /**
     * Deviation cost based on the symmetrical distance between currentUtilityScore and targetPerceptualUtilityScore.
     * If the currentUtilityScore is equal to the target, then deviationCost is equal to zero.
     *
     * @param currentUtilityScore the utility value for the current predicted bitrate.
     * @param targetPerceptualUtilityScore the utility value for the target perceptual quality.
     *
     * @return Deviation cost value.
     */
    internal fun getSymmetricalDeviationCost(currentUtilityScore: Double, targetPerceptualUtilityScore: Double): Double {
        // The target utility is 0 when, for example, the target score equals the top ladder value;
        // returning DEFAULT_DEVIATION_COST avoids dividing by zero.
        if(targetPerceptualUtilityScore == 0.0) {
            return DEFAULT_DEVIATION_COST
        }

        // For example, a current of -0.5 against a target of -1.0 costs 0.5, and a current of 0
        // costs 1.0.
        return abs(1.0 - currentUtilityScore / targetPerceptualUtilityScore)
    }

    /**
     * Deviation cost based on the asymmetrical distance between currentUtilityScore and targetPerceptualUtilityScore.
     * If the ratio of currentUtilityScore to the target is equal or less than one, then deviationCost is equal to zero.
     * On the other hand, it is positive when the ratio is greater than one.
     *
     * @param currentUtilityScore the utility value for the current predicted bitrate.
     * @param targetPerceptualUtilityScore the utility value for the target perceptual quality.
     *
     * @return Deviation cost value.
     */
    internal fun getAsymmetricalDeviationCost(currentUtilityScore: Double, targetPerceptualUtilityScore: Double): Double {
        if(targetPerceptualUtilityScore == 0.0) {
            return DEFAULT_DEVIATION_COST
        }

        // The inner max floors the result at zero. With a target utility of -0.5, a current of
        // -1.0 costs 1.0 and a current of 0 costs 0, so only falling below a negative target is
        // penalised.
        return abs(max(currentUtilityScore / targetPerceptualUtilityScore - 1.0, MAX_DEVIATION_COST))
    }

    /**
     * Calculates the objectiveValue. buffer value is given in milliseconds.
     * If a predicted buffer is less than the target buffer duration, the system is penalized by reducing
     * the objectiveValue by some weighted value.
     *
     * @param lastBitrateUtilValue The utility value of the previous predicted bitrate
     * @param currentBitrateUtilValue The utility value for the currently selected
     * bitrate for the predicted fragment
     * @param futureBufferMs The predicted buffer length in millis
     *
     * @return the objectiveValue
     */
    private fun calculateObjectiveValue(lastBitrateUtilValue: Double, currentBitrateUtilValue: Double, futureBufferMs: Double): Double {

        // Example with both cost factors at 1: moving from utility 0 to -0.415 with a rebuffer
        // cost of 0.25 scores -0.415 - (0.25 + 0.415) = -1.08.
        return currentBitrateUtilValue - (
                // penalize predicted futureBufferMs below the target buffer duration
                getRebufferCost(futureBufferMs) * mpcHeuristicsConfig.rebufferingCostFactor
                        // switching cost is the absolute difference in utility values between two selected bitrates
                        + abs(lastBitrateUtilValue - currentBitrateUtilValue) * mpcHeuristicsConfig.switchingCostFactor)
    }

    private fun calculatePerceptualQualityObjectiveValue(lastBitrateUtilValue: Double, currentBitrateUtilValue: Double, futureBufferMs: Double): Double {
        // This depends only on config and the ladder ends, so it is the same for every candidate.
        val maxQualityUtilityScore = getUtilityScore(mpcHeuristicsConfig.targetPerceptualQualityScore.toDouble(), mpcBitrateLadderSorted.bitrateLadder.first().mpcValue, mpcBitrateLadderSorted.bitrateLadder.last().mpcValue)

        // penalize expected bitrate by the deviation of its utility from the target perceptual quality utility.
        val deviationCost : Double

        if(mpcHeuristicsConfig.shouldUseSymmetricalDeviationCost) {
            deviationCost = getSymmetricalDeviationCost(currentBitrateUtilValue, maxQualityUtilityScore)
        } else {
            deviationCost = getAsymmetricalDeviationCost(currentBitrateUtilValue, maxQualityUtilityScore)
        }

        // With shouldCalculateWithNoUtilityScore the base is 0 instead of the candidate's utility.
        // Higher steps then earn no direct reward, and only the rebuffer, switching and deviation
        // costs decide.
        return if(mpcHeuristicsConfig.shouldCalculateWithNoUtilityScore) {
                    //pure objectiveValue calculation with no utility score included
                    NO_UTILITY_SCORE - (
                    getRebufferCost(futureBufferMs) * mpcHeuristicsConfig.rebufferingCostFactorForPerceptualQuality
                    + ((abs(lastBitrateUtilValue - currentBitrateUtilValue) * mpcHeuristicsConfig.switchingCostFactorForPerceptualQuality) + deviationCost)
                )
            } else {
                //regular objectiveValue calculation with utility score
                currentBitrateUtilValue - (
                        getRebufferCost(futureBufferMs) * mpcHeuristicsConfig.rebufferingCostFactorForPerceptualQuality
                                + ((abs(lastBitrateUtilValue - currentBitrateUtilValue) * mpcHeuristicsConfig.switchingCostFactorForPerceptualQuality) + deviationCost)
                        )
            }
    }

    /**
     * Calculate next buffer after the candidate bitrate is selected for the predicted fragment.
     *
     * (1) buffer = past buffer remained when the predicted fragment is given a slot to download (currentBufferDurationMs)
     * (2) fragSize = file size of the predicted fragment
     * (3) throughputSec is estimated downloading time for the predicted fragment.
     *      predicted new buffer after fragment downloading = (1) - (3)
     *
     * @param currentBufferDurationMs buffer remained
     * @param fragmentSizeBytes fragment size
     * @return Next buffer after download
     */
    internal
    fun getNextBufferDurationDuringFragmentDownloadMs(currentBufferDurationMs: Double, fragmentSizeBytes: Double ) : Double {
        // The result is in milliseconds: 500,000 bytes at 2,000,000 bits/s gives 2,000. The
        // bandwidth here is already scaled by the safety factor.
        val throughputSec = fragmentSizeBytes * BITS_IN_A_BYTE * 1000 / estimatedBandwidthBitsPerSecond
        // A negative result means the buffer would empty before this fragment finishes.
        return currentBufferDurationMs - throughputSec
    }

    /**
     * Calculate objective value. This is the total bitrate selection value.
     * Sum of
     * (1) utility score of current bitrate
     * (2) penalty inflicted proportional to rebufferCost
     * (3) loss of quality due to bitrate switching
     */
    internal
    fun getObjectiveValue(previousUtilityScore: Double, currentUtilityScore: Double, nextBufferDurationMs: Double): Double {
        if (mpcBitrateLadderSorted.mpcBitrateSelectionStrategy == MpcBitrateSelectionStrategy.PERCEPTUAL_QUALITY) {
            return calculatePerceptualQualityObjectiveValue(previousUtilityScore, currentUtilityScore, nextBufferDurationMs)
        } else {
            return calculateObjectiveValue(previousUtilityScore, currentUtilityScore, nextBufferDurationMs)
        }

    }

    /**
     * New buffer = buffer during the fragment download + duration of the downloaded fragment,
     * limited to the possible maximum buffer length.
     */
    internal
    fun getNextBufferDurationAfterFragmentDownloadMs(bufferDurationDuringFragmentDownloadMs : Double,
                                                     fragmentDurationTimeMs : Int,
                                                     maxAvailableBufferDurationMs: Double) : Double {
        // For example, 3,000 ms left during the download plus a 2,000 ms fragment gives 5,000 ms,
        // or 4,000 if that is the cap.
        return min(bufferDurationDuringFragmentDownloadMs + fragmentDurationTimeMs , maxAvailableBufferDurationMs)
    }

    /**
     * Returns the number of quality level changes still allowed after moving from
     * lastBitrateLadderSortedIndex to futureBitrateIndex.
     */
    internal
    /**
     * For example, moving from 2 to 4 with a budget of 5 leaves 3. The caller only visits indices
     * within the budget, so a non-negative budget never goes negative. At 0, the next level can
     * only stay on the same index.
     */
    fun getMaxQualityLevelChangeRemained(lastBitrateLadderSortedIndex: Int, futureBitrateIndex: Int, previousMaxQualityLevelChange: Int): Int = previousMaxQualityLevelChange - abs(lastBitrateLadderSortedIndex - futureBitrateIndex)

    /**
     * calculate the (exclusive) end bitrate of prediction.
     * Ex.) If bitIndex = 1 and maxQualityLevelChange = 2, it will be 4 if going up (isIncreasing = true) and the ladder is long enough. It will be -1 if going down.
     */
    internal
        /**
         * Clamping to the ladder length and to -1 keeps the scan inside the array. Going down from
         * 1 with a budget of 2 gives max(-2, -1) = -1, so indices 1 and 0 are visited.
         */
        fun calculateEndBitrateLadderSortedIndex(maxQualityLevelChange: Int, prevBitrateIndex: Int, isIncreasing: Boolean, mpcBitrateLadderLength : Int) =
        if(isIncreasing) min(prevBitrateIndex + maxQualityLevelChange + 1, mpcBitrateLadderLength) else max(prevBitrateIndex - maxQualityLevelChange - 1, -1)

    /**
     * Selects a mpcBitrateStep from the utility table
     * and returns it's associated index. The index can
     * be used to lookup the mpcBitrateStep's value from
     * mpcLadderSorted.
     */
    fun selectBitrateFromMonotonicSequences(
        lookAheadWindowSize: Int,
        maxQualityLevelChange: Int,
        prevBitrateIndex: Int,
        currentBufferDurationMs: Double,
        isIncreasing: Boolean
    ): MpcBitrateSelectionInfo {

        // Negative infinity lets any finite objective win. If no candidate survives,
        // INVALID_BITRATE_INDEX is returned and the caller falls back.
        val selectedBitrateInfo = MpcBitrateSelectionInfo(INVALID_BITRATE_INDEX, Double.NEGATIVE_INFINITY)

        // exclusive end index where we stop selecting from the utilityTable array
        // to find max objectiveValue
        val endBitrateLadderSortedIndex: Int = calculateEndBitrateLadderSortedIndex(
            maxQualityLevelChange,
            prevBitrateIndex,
            isIncreasing,
            mpcBitrateLadderSorted.bitrateLadder.size
        )
        val increment = if (isIncreasing) 1 else -1

        // starting at prev index, we loop through index values
        // in the direction given by the increment.
        var bitrateLadderSortedIndex : Int = prevBitrateIndex

        // The loop stops only on equality, so the end index must lie in the increment direction
        // from prevBitrateIndex, which a non-negative budget ensures.
        while(bitrateLadderSortedIndex != endBitrateLadderSortedIndex) {
            // predicted buffer while downloading this candidate's fragment
            val bufferDurationDuringFragmentDownloadMs =
                getNextBufferDurationDuringFragmentDownloadMs(
                    currentBufferDurationMs,
                    mpcBitrateLadderSorted.bitrateLadder[bitrateLadderSortedIndex].fragmentSizeBytes
                )

            // a negative predicted buffer means the fragment cannot be downloaded in time
            if (bufferDurationDuringFragmentDownloadMs < 0) {
                //If we are going up, then break
                //If we are going down, then continue
                if (isIncreasing) {
                    // Going up, the first candidate that would stall ends the scan in this
                    // direction. Going down, lower steps are still tried.
                    break
                } else {
                    bitrateLadderSortedIndex += increment
                    continue
                }
            }

            // Switching cost is measured against prevBitrateIndex. Rebuffer cost uses the buffer
            // during the download, before this fragment's duration is added.
            var currentObjectiveValue : Double = getObjectiveValue(
                utilityTable[prevBitrateIndex],
                utilityTable[bitrateLadderSortedIndex],
                bufferDurationDuringFragmentDownloadMs
                )

            // The next look-ahead step starts from the buffer after this fragment is added, capped
            // at the available maximum.
            val bufferDurationAfterFragmentDownloadMs = getNextBufferDurationAfterFragmentDownloadMs(
                bufferDurationDuringFragmentDownloadMs,
                fragmentDurationTimeMs,
                maxAvailableBufferDurationMs
                )

            // A window of 1 or less scores only this fragment.
            if (lookAheadWindowSize > 1) {
                val maxQualityLevelChangeRemained : Int = getMaxQualityLevelChangeRemained(prevBitrateIndex, bitrateLadderSortedIndex, maxQualityLevelChange)
                // The recursion keeps the same direction from this candidate, so each scored
                // sequence is monotonic. Its remaining level budget shrinks by the step taken.
                val futureBitrateInfo = selectBitrateFromMonotonicSequences(
                    lookAheadWindowSize - 1,
                    maxQualityLevelChangeRemained,
                    bitrateLadderSortedIndex,
                    bufferDurationAfterFragmentDownloadMs,
                    isIncreasing
                    )

                    //skip this candidate when no valid future sequence exists
                    if (futureBitrateInfo.bitrateIndex == MpcSelectBitratesRecursively.INVALID_BITRATE_INDEX) {
                        // A candidate with no feasible continuation is dropped even if it fits on
                        // its own, so every scored sequence spans the whole window.
                        bitrateLadderSortedIndex += increment
                        continue
                    }

                //recursive condition adds all objectiveValues together
                currentObjectiveValue += futureBitrateInfo.objectiveValue
            }


            //updating the max value
            if (currentObjectiveValue > selectedBitrateInfo.objectiveValue) {
                // Strict comparison keeps the first of equal scores, which is the one nearest
                // prevBitrateIndex.
                selectedBitrateInfo.bitrateIndex = bitrateLadderSortedIndex
                selectedBitrateInfo.objectiveValue = currentObjectiveValue
            }

            // finally assign index to the next iteration of the for loop
            bitrateLadderSortedIndex += increment
        }

        return selectedBitrateInfo
    }

    companion object {
        const val INVALID_BITRATE_INDEX : Int = -1
        private const val NO_UTILITY_SCORE = 0.0 // Do not consider utility score in objective value calculation
        private const val BITS_IN_A_BYTE = 8
        private const val MILLIS_IN_A_SEC = 1000
        private const val MIN_LOG_ARGUMENT = 1.0
        private const val DEFAULT_DEVIATION_COST = 0.0
        private const val MAX_DEVIATION_COST = 0.0
    }
}
