package com.amazon.avod.metrics.pmet;

/**
 * Defines components of a service whose operational impacts should be independently traceable.
 */
public enum DownloadMetricComponent implements MetricSource {
    /** Download Metrics */
    DOWNLOADS
}
