/*
 * Gives subclasses one shared reporting step: a new HeuristicQosMetrics is built for each fragment
 * and initialized from that fragment's heuristics.
 */
package com.amazon.avod.qos.listeners.fragmentreporter;

import com.amazon.avod.content.dash.quality.heuristic.HeuristicQosMetrics;
import com.amazon.avod.content.event.ContentEventFragmentDownloaded;

public abstract class FragmentReporterBase implements FragmentReporter {

    protected void reportFragment(final ContentEventFragmentDownloaded fragment) {
        new HeuristicQosMetrics().initialize(fragment.getHeuristics());
    }

}
