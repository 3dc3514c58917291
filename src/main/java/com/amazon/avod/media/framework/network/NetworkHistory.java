package com.amazon.avod.media.framework.network;

import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents saved "history" about a network access point: the bandwidth the annotated network
 * access point has been able to provide previously, as approximate values in bits-per-second,
 * together with opaque heuristics state.
 */
public class NetworkHistory {
    /**
     * All fields are final, but mHeuristicsState is the caller's buffer, not a copy. Its position
     * moves when persistence copies the bytes out of it.
     */
    private final String mNetworkName;
    private final int mContentAccessorAverageBandwidthBps;
    private final ByteBuffer mHeuristicsState;
    private final long mHeuristicAverageBandwidthBps;
    private final long mHeuristicStdevBandwidthBps;


    /**
     * Constructs a NetworkHistory object given a network name, a measured average bandwidth reported by
     * ContentAccessor, a byte buffer of heuristics state reported by CA, and an average and standard
     * deviation calculated by heuristics.
     * 
     * @param networkName Unique name of the network
     * @param averageBandwidthBps Average bandwidth reported by ContentAccessor
     * @param heuristicsState Bytes representing internal ContentAccessor heuristics state
     * @param heuristicAverageBandwidthBps Average bandwidth reported by ContentAccessor's heuristics
     * @param heuristicStdevBandwidthBps Std. Dev. bandwidth reported by ContentAccessor's heuristics
     */
    public NetworkHistory(@Nonnull final String networkName,
                          final int averageBandwidthBps,
                          @Nullable final ByteBuffer heuristicsState,
                          final long heuristicAverageBandwidthBps,
                          final long heuristicStdevBandwidthBps) {
        
        // Only the name is checked, because it becomes the access_point_id key, which the table
        // declares not null. Bandwidth values are kept as given with no range check, so zero or
        // negative values pass through.
        mNetworkName = Preconditions.checkNotNull(networkName);
        mContentAccessorAverageBandwidthBps = averageBandwidthBps;
        // Null means no heuristics state. Persistence then leaves the heuristics_state column out
        // of the values it writes.
        mHeuristicsState = heuristicsState;
        mHeuristicAverageBandwidthBps = heuristicAverageBandwidthBps;
        mHeuristicStdevBandwidthBps = heuristicStdevBandwidthBps;
    }

    /**
     * Gets the unique name of the network described by this object
     * 
     * @return Name of the network
     */
    @Nonnull
    public String getNetworkName() {
        return mNetworkName;
    }

    /**
     * Gets the average measured bandwidth reported by ContentAccessor
     * 
     * @return Average measured bandwidth reported by ContentAccessor in bits per second
     */
    public int getAverageBandwidthBps() {
        return mContentAccessorAverageBandwidthBps;
    }

    /**
     * Returns the heuristics state represented as a byte buffer.
     * 
     * @return ByteBuffer representing opaque heuristics state
     */
    @Nullable
    public ByteBuffer getHeuristicsState() {
        return mHeuristicsState;
    }

    /**
     * Gets the average measured bandwidth reported by ContentAccessor's heuristics
     * 
     * @return Average measured bandwidth reported by ContentAccessor's heuristics in bits per second
     */
    public long getHeuristicAverageBandwidthBps() {
        return mHeuristicAverageBandwidthBps;
    }

    /**
     * Gets the standard deviation of the average measured bandwidth reported by ContentAccessor's
     * heuristics
     * 
     * @return Standard deviation of the average measured bandwidth reported by ContentAccessor's
     *         heuristics in bits per second
     */
    public long getHeuristicStdevBandwidthBps() {
        return mHeuristicStdevBandwidthBps;
    }
}
