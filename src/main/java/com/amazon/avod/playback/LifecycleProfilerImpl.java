/*
 * Times lifecycle stages with one Guava Stopwatch per metric, kept in a concurrent map. start
 * creates and starts a stopwatch, end stops it, reportMetric turns every entry into milliseconds
 * and passes the same map to each reporter, and resetTimer clears everything. A metric can be
 * timed only once until the map is reset.
 */
package com.amazon.avod.playback;

import com.amazon.avod.pmet.ContentTypePivot;
import com.amazon.avod.pmet.LifecycleProfilerMetrics;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * This is a Timer based {@link LifecycleProfiler} implementation that creates a new Timer instance against
 * a lifecycle metric whenever start() method is invoked for that metric and also stops the timer once end()
 * method is invoked with the same metrics.
 */
public class LifecycleProfilerImpl implements LifecycleProfiler {

    /**
     * Stopwatches stay in the map after end, so reportMetric can still read their elapsed time.
     */
    private final ConcurrentMap<LifecycleProfilerMetrics, Stopwatch> mTimerMap = Maps.newConcurrentMap();

    /**
     * Protected, so code outside this package and its subclasses gets instances only through
     * LifecycleProfilerFactory.
     */
    protected LifecycleProfilerImpl() {}

    @Override
    public void start(@Nonnull LifecycleProfilerMetrics metricName)
    {
        // A second start for a metric already in the map is ignored, whether its stopwatch is
        // running or stopped, so the first start time is kept; timing it again needs resetTimer.
        if(mTimerMap.containsKey(metricName)){
            PlayerDLog.warnf("mTimerMap already contains %s", metricName);
            return;
        }

        Stopwatch stopwatch = Stopwatch.createStarted(Tickers.androidTicker());
        mTimerMap.put(metricName, stopwatch);
    }

    @Override
    public void end(@Nonnull LifecycleProfilerMetrics metricName)
    {
        Stopwatch stopwatch = mTimerMap.get(metricName);

        if(stopwatch != null)
        {
            // A repeated end leaves the recorded time unchanged, because only a running stopwatch
            // is stopped.
            if (stopwatch.isRunning()) {
                stopwatch.stop();
            }
        }
        else
        {
            PlayerDLog.warnf("mTimerMap does not contain %s", metricName);
        }
    }

    @Override
    public void reportMetric(@Nonnull List<LifecycleProfilerReporter> lifecycleProfilerReporterList,
                             @Nonnull ContentTypePivot type)
    {
        Map<LifecycleProfilerMetrics, Long> collectedTimeSpanMap = new HashMap<>(lifecycleProfilerReporterList.size());

        for(Map.Entry<LifecycleProfilerMetrics, Stopwatch> entry : mTimerMap.entrySet())
        {
            Stopwatch stopwatch =  entry.getValue();
            // A still-running timer is reported as null, meaning not completed, and a stopped one
            // as whole milliseconds.
            Long result = (stopwatch.isRunning()) ? null : stopwatch.elapsed(TimeUnit.MILLISECONDS);
            collectedTimeSpanMap.put(entry.getKey(), result);
        }

        for(LifecycleProfilerReporter reporter : lifecycleProfilerReporterList)
        {
            // Every reporter receives the same map instance.
            reporter.reportMetric(collectedTimeSpanMap, type);
        }
    }

    @Override
    public void resetTimer()
    {
        // Drops running and stopped timers alike, so each metric can be started again afterwards.
        mTimerMap.clear();
    }
}
