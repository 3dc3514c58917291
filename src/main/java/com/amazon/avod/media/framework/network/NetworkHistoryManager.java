package com.amazon.avod.media.framework.network;

import java.nio.ByteBuffer;

import javax.annotation.Nullable;

/**
 * Provides methods for accessing and updating network statistics cached by the manager.
 */
public interface NetworkHistoryManager {
    /**
     * Gets the current network's history if available in the record of network statistics.
     * If there is no match for the current network, null is returned.
     *
     * @return NetworkHistory object for the current network, or null if it does not exist.
     * Returns null if the current network has no network name (i.e. no active network.)
     */
    @Nullable
    NetworkHistory getCurrentNetworkHistory();

    /**
     * Gets the name associated with the current network the device is connected to.
     * For WiFi this name contains the SSID and the BSSID of the access point, to account for
     * roaming between access points of the same WiFi network; for mobile networks it contains
     * the network class and the operator name; for ethernet it is a fixed name.
     *
     * @return A string which identifies the current network, or null if there is no active
     * network that can be identified.
     */
    String getCurrentNetworkName();

    /**
     * This method will update the current network's records with the given values. If there is
     * no active network that can be identified, this does nothing.
     * 
     * @param averageBandwidthBps Average bandwidth value recorded by ContentAccessor, or new average
     *        bandwidth value recorded by ContentAccessor
     * @param heuristicsState The most recent byte buffer representing internal heuristics state for
     *        ContentAccessor, or a new byte buffer representing the new internal state
     * @param averageHeuristicBandwidthBps the average bandwidth reported by
     *        HeuristicBandwidthEstimator
     * @param stdevHeuristicBandwidthBps the standard deviation of the bandwidth reported by
     *       HeuristicBandwidthEstimator
     */
    void setNetworkInfo(int averageBandwidthBps, @Nullable ByteBuffer heuristicsState,
            long averageHeuristicBandwidthBps, long stdevHeuristicBandwidthBps);

}
