/*
 * Instance wrapper around Profiler's static counter reporting call, rejecting a null metric before
 * it reaches Profiler.
 */
package com.amazon.avod.pmet;

import com.amazon.avod.perf.CounterMetric;
import com.amazon.avod.perf.Profiler;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class PMETEventReporter {

    public void reportCounterMetric(@Nonnull final CounterMetric metric) {
        Profiler.reportCounterMetric(Preconditions.checkNotNull(metric, "metric"));
    }
}
