/*
 * Sets up the post-processing chain as a fixed worker list of two entries, and keeps the Context
 * it was built with for getContext.
 */
package tv.belsario.metrics.workers.postprocessing;

import android.content.Context;

import java.util.ArrayList;

import tv.belsario.metrics.workers.MetricsDirector;
import tv.belsario.metrics.workers.MetricsWorker;
import tv.belsario.metrics.workers.actionrules.dedup.MetricsDedupWorker;
import tv.belsario.metrics.workers.disable.MetricsDisableWorker;

/**
 * The checks an event passes before it is sent: the disable switch, then de-duplication.
 */
public class MetricsPostProcessingDirector extends MetricsDirector {

    private final Context context;

    public MetricsPostProcessingDirector(Context context) {
        this.context = context;
        workers = new ArrayList<MetricsWorker>();
        // The disable check is put first, ahead of de-duplication.
        workers.add(new MetricsDisableWorker());
        // The dedup worker comes from its getInstance rather than being built here.
        workers.add(MetricsDedupWorker.getInstance());
    }

    public Context getContext() {
        return context;
    }
}
