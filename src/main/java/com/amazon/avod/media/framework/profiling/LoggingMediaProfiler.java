/*
 * Logs start and stop events for named metrics, keeping each start time in a concurrent map so
 * that a later stop can log the elapsed time.
 */
package com.amazon.avod.media.framework.profiling;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.collect.Maps;

import java.util.concurrent.ConcurrentMap;

import javax.inject.Singleton;

/**
 *  {@link MediaProfiler} implementation that will log start and stop events, along with computed differences.
 */
@Singleton
public class LoggingMediaProfiler implements MediaProfiler {
    private final ConcurrentMap<String, TimeSpan> mActiveMetrics = Maps.newConcurrentMap();
    
    @Override
    public void start(final String metric) {
        // A repeated start before stop keeps the first start time, so the logged duration runs
        // from the earliest call.
        mActiveMetrics.putIfAbsent(metric, TimeSpan.now());
        PlayerDLog.logf("PROFILING: Start %s", metric);
    }
    
    @Override
    public void stop(final String metric) {
        final TimeSpan startTimeSpan = mActiveMetrics.remove(metric);
        if (startTimeSpan != null) {
            PlayerDLog.logf("PROFILING: Stop %s => %s", metric, TimeSpan.difference(TimeSpan.now(), startTimeSpan));
        }
    }
}
