/*
 * Declares the single callback that hands each SDK analytics event, as a type plus JSON data, to
 * host code.
 */
package tv.belsario.api.analytics;

import org.json.JSONObject;

/**
 * Receives the SDK's analytics events (the event type and its filtered attributes), for a host
 * app that forwards them to its own analytics.
 */
public interface BelsarioAnalyticsListener {
    void onAnalyticsEvent(BelsarioAnalyticsManager.VZBAnalyticsEventType eventType, JSONObject data);
}
