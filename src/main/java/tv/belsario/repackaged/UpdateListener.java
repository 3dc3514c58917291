/*
 * Declares a single callback that receives a MetricsCallback on each update.
 */
package tv.belsario.repackaged;

public interface UpdateListener {

    void onUpdate(MetricsCallback metrics);
}
