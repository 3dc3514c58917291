package com.amazon.avod.perf;

/**
 * A metric driven by the markers fired through {@link Profiler#trigger(Marker)}.
 */
public interface MarkerMetric extends Metric {
    /**
     * Called for every marker fired.
     *
     * @return true when this marker changed the metric's value
     */
    boolean onMarker();

    /**
     * Clears the metric's state.
     */
    void reset();
}
