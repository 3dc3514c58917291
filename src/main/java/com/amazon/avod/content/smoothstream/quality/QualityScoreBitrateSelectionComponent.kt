package com.amazon.avod.content.smoothstream.quality

import com.amazon.avod.content.ContentSessionContext
import com.amazon.avod.content.config.QualityScoreCappingStrategy
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackConfig
import com.amazon.avod.content.smoothstream.manifest.QualityLevel
import com.amazon.avod.content.smoothstream.manifest.StreamIndex
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel
import com.amazon.avod.util.PlayerDLog
import kotlin.math.abs

/**
 *  Caps the quality level to play based on the target perceptual quality score.
 *  If a quality level of the current chunk has no quality score (negative score), the
 *  current quality level is kept as fallback.
 */
class QualityScoreBitrateSelectionComponent(val heuristicsPlaybackConfig: HeuristicsPlaybackConfig?) :
    StreamingBitrateSelectionComponent {
    private lateinit var contentSessionContext: ContentSessionContext

    /**
     * Without a config the strategy is NO_QUALITY_SCORE and dynamic capping is off, so
     * selectQuality always returns the level it was given.
     */
    private val qualityScoreCappingStrategy = heuristicsPlaybackConfig?.qualityScoreCappingStrategy ?: QualityScoreCappingStrategy.NO_QUALITY_SCORE
    private val targetPerceptualQualityScore = heuristicsPlaybackConfig?.targetPerceptualQualityScore ?: 100.0
    private val shouldEnableDynamicBitrateCapping = heuristicsPlaybackConfig?.shouldEnableDynamicBitrateCapping() ?: false

    override fun initialize(context: ContentSessionContext?) {
        if (context != null) {
            contentSessionContext = context
        }
    }

    /**
     * Select quality level for the media state whose valid chunk hasn't been download
     * @param state The media state that describes the current bitrate selection state.
     * @param currentQualityLevel The currently selected quality level, used as the upper bound.
     * @return The chosen quality level, selected within the provided constraints.
     */
    override fun selectQuality(state: StreamingBitrateSelectionState?, currentQualityLevel: QualityLevel): QualityLevel {
        // A null state means there is nothing to cap against, so the incoming level is kept.
        state ?: return currentQualityLevel
        val stream = state.stream

        // Only video streams are capped, and only when dynamic capping is enabled.
        if (!stream.isVideo || !shouldEnableDynamicBitrateCapping) {
            return currentQualityLevel
        }

        return when (qualityScoreCappingStrategy) {
            QualityScoreCappingStrategy.MAX_QUALITY_SCORE -> selectQualityLevelWithMaxQualityScore(stream, currentQualityLevel, state.chunkIndex)
            QualityScoreCappingStrategy.IDEAL_QUALITY_SCORE -> selectQualityLevelWithIdealQualityScore(stream, currentQualityLevel, state.chunkIndex)
            else -> currentQualityLevel
        }
    }

    /**
     * Chooses the quality level with the highest quality score that does not exceed the target perceptual quality score
     */
    private fun selectQualityLevelWithMaxQualityScore(
        stream: StreamIndex,
        defaultQualityLevel: QualityLevel,
        currentChunkIndex: Int
    ): QualityLevel {
        // Tie-breaking in both strategies depends on the order of this list.
        val sortedQualityLevels = stream.getSortedQualityLevels(currentChunkIndex)
        var maxQualityScore = Double.MIN_VALUE
        var selectedQualityLevel = defaultQualityLevel
        sortedQualityLevels.forEach { level ->
            if (level is VideoQualityLevel) {
                val qualityScore = stream.getChunkQualityScore(level, currentChunkIndex)
                // One level without a score aborts the whole selection, discarding any level
                // already picked.
                if (qualityScore < 0) {
                    // No Quality Score information
                    return defaultQualityLevel
                }
                PlayerDLog.devf(
                    "QualityScore Index " + currentChunkIndex.toString() + " Bitrate " +
                        level.bitrate + " Score " + qualityScore + " TargetScore " + targetPerceptualQualityScore + " "
                )
                // The bitrate bound keeps the result at or below the input bitrate. Because the
                // score test is strict, the first level in sorted order wins a tie. For example,
                // with target 90 and scores 70, 85 and 95, the level scoring 85 is chosen.
                if (qualityScore > maxQualityScore && qualityScore <= targetPerceptualQualityScore &&
                    level.bitrate <= defaultQualityLevel.bitrate
                ) {
                    maxQualityScore = qualityScore
                    selectedQualityLevel = level
                }
            }
        }
        // This compares the level objects themselves, not their bitrates.
        if (defaultQualityLevel != selectedQualityLevel) {
            PlayerDLog.devf(
                "MaxQualityScore: capping InputBitrate " + defaultQualityLevel.bitrate.toString() +
                    " to " + selectedQualityLevel.bitrate
            )
        }
        return selectedQualityLevel
    }

    /**
     * Chooses the quality level whose quality score is closest to the target perceptual quality score
     */
    private fun selectQualityLevelWithIdealQualityScore(
        stream: StreamIndex,
        defaultQualityLevel: QualityLevel,
        currentChunkIndex: Int
    ): QualityLevel {
        val sortedQualityLevels = stream.getSortedQualityLevels(currentChunkIndex)
        var minimumDiff = Double.MAX_VALUE
        var selectedQualityLevel = defaultQualityLevel
        sortedQualityLevels.forEach { level ->
            if (level is VideoQualityLevel) {
                val qualityScore = stream.getChunkQualityScore(level, currentChunkIndex)
                if (qualityScore < 0) {
                    // No Quality Score information
                    return defaultQualityLevel
                }
                // With target 80, scores 75 and 85 both give a difference of 5.
                val qualityScoreDiff = abs(targetPerceptualQualityScore - qualityScore)
                PlayerDLog.devf(
                    "QualityScore Index " + currentChunkIndex.toString() + " Bitrate " +
                        level.bitrate + " Score " + qualityScore + " Target Score " + targetPerceptualQualityScore
                )
                // Because the test uses "<=", a tie goes to the later level in sorted order, so in
                // the 75/85 example the later one wins. Levels above the input bitrate are never
                // chosen.
                if (qualityScoreDiff <= minimumDiff && level.bitrate <= defaultQualityLevel.bitrate) {
                    minimumDiff = qualityScoreDiff
                    selectedQualityLevel = level
                }
            }
        }

        // Only a change in bitrate is logged here, not a change of level object.
        if (defaultQualityLevel.bitrate != selectedQualityLevel.bitrate) {
            PlayerDLog.devf(
                "IdealQualityScore: capping InputBitrate " + defaultQualityLevel.bitrate +
                    " to " + selectedQualityLevel.bitrate
            )
        }
        return selectedQualityLevel
    }
}
