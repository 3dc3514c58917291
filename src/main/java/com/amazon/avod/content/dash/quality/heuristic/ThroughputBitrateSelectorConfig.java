/*
 * Two integer settings: the number of confidence levels and the minimum confidence score.
 */
package com.amazon.avod.content.dash.quality.heuristic;

/**
 * Settings of the throughput based bitrate selector: the confidence levels of its bandwidth estimates.
 */
public interface ThroughputBitrateSelectorConfig {

    int getConfidenceLevelCount();

    int getMinConfidenceScore();
}
