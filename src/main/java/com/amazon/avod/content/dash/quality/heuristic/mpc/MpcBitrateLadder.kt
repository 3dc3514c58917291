package com.amazon.avod.content.dash.quality.heuristic.mpc

/**
 * Bitrate ladder used by MPC together with its bitrate selection strategy.
 */
class MpcBitrateLadder(val mpcBitrateSelectionStrategy: MpcBitrateSelectionStrategy,
                       val bitrateLadder: Array<MpcBitrateStep>) {

    /**
     * sortedIndex is a position in the sorted ladder, so call this on the result of sort().
     */
    fun getMpcIndexWithSortedIndex(sortedIndex: Int): Int {
        return bitrateLadder[sortedIndex].mpcIndex
    }

    /**
     * Returns a new ladder ordered by MpcBitrateStep's comparison; this one is unchanged.
     */
    fun sort(): MpcBitrateLadder {
        return MpcBitrateLadder(mpcBitrateSelectionStrategy, bitrateLadder.sorted().toTypedArray())
    }
}
