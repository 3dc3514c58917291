/*
 * Snapshots five bandwidth and latency statistics from a Heuristics engine. It renders them either
 * as a readable string or as JSON.
 */
package com.amazon.avod.content.dash.quality.heuristic;

import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.annotation.Nullable;

/**
 * POJO that contains {@link Heuristics} QoS metrics.
 */
public class HeuristicQosMetrics {
    private long mBandwidthAvgBps;
    private long mBandwidthStdDevBps;
    private long mLatencyAvgMillis;
    private long mLatencyStdDevMillis;
    private long mPredictionErrorAvgBps;

    /**
     * Copies each getter's value once, so the object does not change as the engine updates later.
     * A null engine leaves the fields unchanged, so they stay 0 if this was never called with an
     * engine.
     */
    public void initialize(final @Nullable Heuristics heuristics) {
        if (heuristics != null) {
            this.mBandwidthAvgBps = heuristics.getBandwidthAverageBytesPerSecond();
            this.mBandwidthStdDevBps = heuristics.getBandwidthStandardDeviationBytesPerSecond();
            this.mLatencyAvgMillis = heuristics.getLatencyAverageMillis();
            this.mLatencyStdDevMillis = heuristics.getLatencyStandardDeviationMillis();
            this.mPredictionErrorAvgBps = heuristics.getBandwidthPredictionErrorAvgBytesPerSecond();
        }
    }

    @Override
    public String toString() {
        return "HeuristicQosMetrics{" +
                "bandwidthAvgBps=" + mBandwidthAvgBps +
                ", bandwidthStdDevBps=" + mBandwidthStdDevBps +
                ", ltencyAvgMillis=" + mLatencyAvgMillis +
                ", latencyStdDevMillis=" + mLatencyStdDevMillis +
                ", predictionErrorAvgBps=" + mPredictionErrorAvgBps +
                '}';
    }

    public @Nullable
    String toJsonString() {
        final ObjectMapper objectMapper = new ObjectMapper();
        // Without getters, Jackson would find no properties. Making all fields visible serializes
        // the private fields, using their m-prefixed names as JSON keys.
        objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        try {
            return objectMapper.writeValueAsString(this);
        } catch (final JsonProcessingException e) {
            PlayerDLog.warnf(e.getMessage());
            // A serialization failure is logged and yields null instead of an exception.
            return null;
        }
    }
}
