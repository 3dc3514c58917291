/*
 * Decides which player's fragment to fetch next, and at which bitrate, for several players served
 * from one bandwidth estimate. onOrchestratorReady turns the discounted mean bandwidth into a
 * supported swipe rate. getDownloadSequence then orders the upcoming fragments of all registered
 * heuristics by when each is due. getBitrateID runs a depth-first lookahead over that sequence to
 * pick the first fragment's bitrate. Each choice scores log-scaled utility times fragment length,
 * minus a squared buffer-shortfall penalty and a utility-switching penalty, and only heuristics
 * 0's buffer is modelled. Ladders must be ascending for the binary searches and the first()/last()
 * min and max.
 */
package com.amazon.avod.content.dash.quality.heuristic.rover

import kotlin.math.abs
import kotlin.math.ln

object DefaultCentralHeuristicsOrchestrator : AbstractCentralHeuristicsOrchestrator() {
    override fun onOrchestratorReady() {
        val (qualityRequestHeuristicsId, nextFragmentId) = getNextHeuristicsIdAndFragmentId()
        // An id of -1 starts no download on this call.
        if (qualityRequestHeuristicsId != -1) {
            val qualityRequestHeuristics = heuristicsList.getOrNull(qualityRequestHeuristicsId)

            if (qualityRequestHeuristics != null) {
                val bitratesMbps = qualityRequestHeuristics.bitratesMbps(nextFragmentId)
                val adjustedBandwidth = bandwidthEstimatorMbps.mean() * config.bandwidthDiscount
                if (adjustedBandwidth.isNaN()) {
                    // no bandwidth sample, start download with a safe bitrate at or below half of the highest one
                    startDownload(qualityRequestHeuristics, nextFragmentId, bitrateIDBelow(bitratesMbps, (bitratesMbps.lastOrNull() ?: 0.0) / 2.0))
                } else {
                    val supportedSwipeRate = getSupportedSwipeRate(adjustedBandwidth, bitratesMbps)
                    val downloadSequence = getDownloadSequence(supportedSwipeRate)
                    // A swipe rate of 0 makes every ready time infinite, so the sequence is empty
                    // and nothing is downloaded on this call.
                    if (downloadSequence.isNotEmpty()) {
                        // The fragment fetched is the sequence's first entry, which may belong to
                        // a different heuristics than the one returned above.
                        val (requestHeuristicsId, requestFragmentId) = downloadSequence[0]
                        val requestHeuristics = heuristicsList.getOrNull(requestHeuristicsId)
                        if (requestHeuristics != null) {
                            // The returned id indexes the ladder of downloadSequence[0]'s
                            // fragment, the same fragment started on the next line.
                            val bitrateId = getBitrateID(downloadSequence, adjustedBandwidth)
                            startDownload(requestHeuristics, requestFragmentId, bitrateId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns highest bitrate index below or equal bitrate (safe bitrate)
     */
    internal fun bitrateIDBelow(bitratesMbps: List<Double>, bitrateMbps: Double) =
        bitratesMbps.binarySearch(bitrateMbps).let { if (it < 0) (-it - 2).coerceAtLeast(0) else it }

    /**
     * Mirror of bitrateIDBelow that returns the lowest index at or above the target, clamped to
     * the last index. With [1, 2, 4], 3 gives index 2, and 5 also gives 2. For comparison,
     * bitrateIDBelow gives 1 for 3 and 0 for 0.5.
     */
    internal fun bitrateIDAbove(bitratesMbps: List<Double>, bitrateMbps: Double) =
        bitratesMbps.binarySearch(bitrateMbps).let { if (it < 0) (-it - 1).coerceAtMost(bitratesMbps.lastIndex) else it }

    /**
     * Log-scale position between the ladder's lowest and highest bitrates, 0 at min and 1 at max:
     * with [1, 2, 4], 2 Mbps scores ln2/ln4 = 0.5. A flat ladder, a zero minimum or a zero bitrate
     * scores 1.0, and an empty ladder throws from first().
     */
    internal fun utility(bitrateMbps: Double, bitratesMbps: List<Double>) =
        bitratesMbps.run {
            val min = first()
            val max = last()
            if (min == max || min == 0.0 || bitrateMbps == 0.0) 1.0 else ln(bitrateMbps / min) / ln(max / min)
        }

    /**
     * Applies the same scale as utility to every rung; rungs at or below zero score 1.0.
     */
    internal fun utilities(bitratesMbps: List<Double>) =
        bitratesMbps.run {
            val min = first()
            val max = last()
            if (min == max || min == 0.0) {
                List(size) { 1.0 }
            } else {
                val maxLn = ln(max / min)
                map { if (it <= 0.0) 1.0 else ln(it / min) / maxLn }
            }
        }

    /**
     * Squared relative shortfall below the target buffer, zero at or above target: a 10 s target
     * with 5 s buffered costs (1 − 0.5)² = 0.25, and an empty buffer costs 1. A zero target
     * disables the penalty.
     */
    internal fun bufferCost(bufferSeconds: Double) =
        if (config.targetBufferSeconds == 0.0) {
            0.0
        } else {
            (1.0 - bufferSeconds / config.targetBufferSeconds).coerceAtLeast(0.0).let { it * it }
        }

    /**
     * Piecewise in bandwidth and continuous at both breakpoints: it rises from 0 at the lowest
     * bitrate, holds weight/((1 − weight)·target) between min/(1 − weight) and max/(1 − weight),
     * then rises again. With ladder 1–4 Mbps, weight 0.5 and target 10 s, 1.5 Mbps gives 0.05, 2–8
     * Mbps gives 0.1 and 10 Mbps gives 0.15.
     */
    internal fun getSupportedSwipeRate(bandwidthMbps: Double, bitratesMbps: List<Double>) =
        bitratesMbps.run {
            val min = first()
            val max = last()
            if (config.interactivityWeight == 1.0 || config.targetBufferSeconds == 0.0
                || min == 0.0 || max == 0.0 || bandwidthMbps <= min
            ) {
                0.0
            } else if (bandwidthMbps <= min / (1.0 - config.interactivityWeight)) {
                (bandwidthMbps / min - 1.0) / config.targetBufferSeconds
            } else if (bandwidthMbps <= max / (1.0 - config.interactivityWeight)) {
                config.interactivityWeight / ((1.0 - config.interactivityWeight) * config.targetBufferSeconds)
            } else {
                (bandwidthMbps / max - 1.0) / config.targetBufferSeconds
            }
        }

    /**
     * Greedily merges all players' fragment queues into at most windowSize (heuristicsId,
     * fragmentId) pairs, earliest due first.
     */
    internal fun getDownloadSequence(swipeRate: Double): List<Pair<Int, Int>> {
        // Counts the fragments already planned per heuristics; the count is passed to
        // nextFragmentId to get the one after.
        val nextFragments = IntArray(heuristicsList.size) { 0 }
        val nextHeuristicsFragments = IntArray(heuristicsList.size) { index ->
            heuristicsList[index]?.nextFragmentId ?: -1
        }
        // Due time is index / swipeRate + bufferSeconds. With swipe rate 0.1, position 2 with 3 s
        // buffered is due at 23 s. Null entries and players without a next fragment are never
        // picked.
        val readyTime = DoubleArray(heuristicsList.size) { index ->
            heuristicsList[index]?.run {
                if (nextHeuristicsFragments[index] < 0 || swipeRate == 0.0) Double.POSITIVE_INFINITY else
                    index / swipeRate + bufferSeconds
            } ?: Double.POSITIVE_INFINITY
        }
        val result = mutableListOf<Pair<Int, Int>>()
        for (i in 0 until config.windowSize) {
            // pick the player whose next fragment is needed soonest
            val (heuristicsId, ready) = readyTime.withIndex().minBy { it.value }
            // Once every due time is infinite, the sequence ends early.
            if (ready == Double.POSITIVE_INFINITY) return result
            val heuristics = heuristicsList.getOrNull(heuristicsId) ?: break
            result += Pair(heuristicsId, nextHeuristicsFragments[heuristicsId])
            // Each planned fragment pushes its player's due time back by that fragment's duration;
            // minBy breaks ties toward the lower index.
            readyTime[heuristicsId] += heuristics.fragmentSeconds(nextHeuristicsFragments[heuristicsId])
            nextFragments[heuristicsId] += 1
            nextHeuristicsFragments[heuristicsId] = heuristics.nextFragmentId(nextFragments[heuristicsId])
            // A result of -1 means the player has no further fragment, so it drops out.
            if (nextHeuristicsFragments[heuristicsId] == -1) {
                readyTime[heuristicsId] = Double.POSITIVE_INFINITY
            }
        }
        return result
    }

    /**
     * Returns 0 when the sequence is empty or when any entry's duration or ladder cannot be looked
     * up.
     */
    internal fun getBitrateID(downloadSequence: List<Pair<Int, Int>>, bandwidthMbps: Double): Int {
        if (downloadSequence.isEmpty()) return 0
        val fragmentSeconds = downloadSequence.mapNotNull { (heuristicsId, fragmentId) ->
            heuristicsList.getOrNull(heuristicsId)?.fragmentSeconds(fragmentId)
        }
        val bitratesPerFragment = downloadSequence.mapNotNull { (heuristicsId, fragmentId) ->
            heuristicsList.getOrNull(heuristicsId)?.bitratesMbps(fragmentId)
        }
        if (fragmentSeconds.size != downloadSequence.size || bitratesPerFragment.size != downloadSequence.size) {
            return 0
        }
        // The lookahead uses heuristics 0's buffer; without that heuristics, or when it has no
        // next fragment, the result is the highest bitrate not above the bandwidth.
        val firstHeuristics = heuristicsList.getOrNull(0)
        if (firstHeuristics == null) {
            return bitrateIDBelow(bitratesPerFragment[0], bandwidthMbps)
        } else {
            val utilitiesPerFragment = bitratesPerFragment.map { utilities(it) }
            val maxBufferSeconds = firstHeuristics.maxBufferSeconds

            if (firstHeuristics.nextFragmentId == -1) {
                return bitrateIDBelow(bitratesPerFragment[0], bandwidthMbps)
            }
            val bufferSeconds = firstHeuristics.bufferSeconds
            // Missing heuristics yield NaN, which turns off the switching penalty for them.
            val prevBitrateMbps = heuristicsList.map { it?.prevBitrateMbps ?: Double.NaN }
            // first pass
            val (qualityId1, objective1) = optBitrateIdAndObjective(
                downloadSequence, fragmentSeconds, bitratesPerFragment, utilitiesPerFragment,
                bandwidthMbps, maxBufferSeconds, 0, bufferSeconds, prevBitrateMbps, -1
            )
            // -1 means no downward path keeps the buffer from draining before a download
            // completes, or the bandwidth is zero.
            if (qualityId1 == -1) {
                return bitrateIDBelow(bitratesPerFragment[0], bandwidthMbps)
            }
            // second pass
            val (qualityId2, objective2) = optBitrateIdAndObjective(
                downloadSequence, fragmentSeconds, bitratesPerFragment, utilitiesPerFragment,
                bandwidthMbps, maxBufferSeconds, 0, bufferSeconds, prevBitrateMbps, 1
            )

            // Ties keep the downward choice; a failed upward pass carries negative infinity and
            // never wins.
            return if (objective2 > objective1) qualityId2 else qualityId1
        }
    }

    /**
     * Depth-first search from index to the end of the sequence, returning this entry's best
     * bitrate index with the summed objective of its best path, or (-1, −∞) when nothing fits.
     * Work grows with the product of the candidate-range sizes across the window.
     */
    private fun optBitrateIdAndObjective(
        downloadSequence: List<Pair<Int, Int>>, fragmentSeconds: List<Double>, bitratesPerFragment: List<List<Double>>,
        utilitiesPerFragment: List<List<Double>>, bandwidthMbps: Double, maxBufferSeconds: Double, index: Int,
        bufferSeconds: Double, prevBitrateMbps: List<Double>, direction: Int
    ): Pair<Int, Double> {
        val (heuristicsId, _) = downloadSequence[index]
        val fragmentSecond = fragmentSeconds[index]
        val bitratesMbps = bitratesPerFragment[index]
        val utilitiesMbps = utilitiesPerFragment[index]

        // Utility of this player's last bitrate, measured on this fragment's ladder; NaN when the
        // player has none.
        val prevUtility = prevBitrateMbps[heuristicsId].let { if (it.isNaN()) Double.NaN else utility(it, bitratesMbps) }
        // quality gain minus buffer and switching penalties
        val objective: (Int, Double) -> Double = { qualityId, bufferLevel ->
            utilitiesMbps[qualityId] * fragmentSecond -
                    config.bufferCostWeight * bufferCost(bufferLevel) -
                    config.switchingCostWeight * (if (prevUtility.isNaN()) 0.0 else abs(utilitiesMbps[qualityId] - prevUtility))
        }

        var bestQualityId = -1
        var bestObjective = Double.NEGATIVE_INFINITY
        // At the root this is the player's own last bitrate (0 if unknown); deeper down it is the
        // bitrate the caller just chose for the previous entry, written into the copied list.
        val prevBitrate = if (index < 1) prevBitrateMbps[heuristicsId].let { if (it.isNaN()) 0.0 else it } else prevBitrateMbps[downloadSequence[index - 1].first]
        // Direction -1 walks from the highest rung at or below that bitrate down to 0, and
        // direction 1 from the lowest rung at or above it up to the top. With a previous bitrate
        // of 0, the downward pass tries only index 0.
        val ranges = if (direction == -1) bitrateIDBelow(bitratesMbps, prevBitrate) downTo 0 else bitrateIDAbove(bitratesMbps, prevBitrate)..bitratesMbps.lastIndex

        for (bitrateId in ranges) {
            if (bandwidthMbps == 0.0) continue
            // Download time in seconds: a 2 s fragment at 6 Mbps over 4 Mbps takes 3 s, so 5 s
            // buffered leaves 2 s.
            val requestDuration = bitratesMbps[bitrateId] * fragmentSecond / bandwidthMbps
            if (requestDuration > bufferSeconds) continue
            val bufferRemaining = bufferSeconds - requestDuration
            var currentObjective = objective(bitrateId, bufferRemaining)
            // Only heuristics 0's own fragments refill the tracked buffer, capped at
            // maxBufferSeconds; other players' fragments only drain it. Continuing the example
            // above, 2 + 2 = 4 s.
            val nextBufferSeconds = if (heuristicsId == 0) (bufferRemaining + fragmentSecond).coerceAtMost(maxBufferSeconds) else bufferRemaining
            if (index < downloadSequence.lastIndex) {
                // Copied so that sibling candidates at this level each see the original previous
                // bitrates.
                val newPrevBitrateMbps = prevBitrateMbps.toMutableList()
                newPrevBitrateMbps[heuristicsId] = bitratesMbps[bitrateId]
                val (newBitrateId, newObjective) = optBitrateIdAndObjective(
                    downloadSequence, fragmentSeconds, bitratesPerFragment, utilitiesPerFragment, bandwidthMbps,
                    maxBufferSeconds, index + 1, nextBufferSeconds, newPrevBitrateMbps, direction
                )
                // A candidate is discarded when no feasible choice exists further down its path.
                if (newBitrateId == -1) continue
                currentObjective += newObjective
            }
            if (currentObjective > bestObjective) {
                bestObjective = currentObjective
                bestQualityId = bitrateId
            }
        }
        return Pair(bestQualityId, bestObjective)
    }
}
