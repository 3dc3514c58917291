/*
 * Read-only settings for constrained variable bitrate content: an integer count of fragments to
 * look ahead, one bitrate variation cost, and a minimum and a maximum bitrate variation penalty
 * factor.
 */
package com.amazon.avod.content.dash.quality.heuristic;

/**
 * Settings of the heuristics' support of constrained variable bitrate (CVBR) content: how many fragments they look ahead and how bitrate variation is penalized.
 */
public interface CVBRSupportConfig {

    int getNumForesightFragments();

    double getBitrateVariationCost();

    double getMinBitrateVariationPenaltyFactor();

    double getMaxBitrateVariationPenaltyFactor();
}
