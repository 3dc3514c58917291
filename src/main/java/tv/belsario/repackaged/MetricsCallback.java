/*
 * Callback that receives one set of metrics properties per call.
 */
package tv.belsario.repackaged;

import tv.belsario.metrics.MetricsProperties;

public interface MetricsCallback {
    void onMetrics(MetricsProperties responseProps);
}
