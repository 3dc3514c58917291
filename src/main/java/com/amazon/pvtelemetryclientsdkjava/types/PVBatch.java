/*
 * Groups a sequence-numbered list of telemetry events for one app instance and turns them into a
 * nested map for publishing. The constructor keeps the given list as is, so later changes to that
 * list show up in toJSON and getEvents. toJSON stamps the batch with the wall-clock and monotonic
 * times at the moment it runs and hands each event to its own type's toJSON. It drops null events
 * and those whose conversion throws, and adds an auth block only when an auth token was supplied.
 * Progress goes to standard output and problems to standard error.
 */
package com.amazon.pvtelemetryclientsdkjava.types;

import com.amazon.pvtelemetryclientsdkjava.config.SchemaVersions;
import com.amazon.pvtelemetryclientsdkjava.core.ApplicationLoadStateEvent;
import com.amazon.pvtelemetryclientsdkjava.core.ApplicationVisibilityStateEvent;
import com.amazon.pvtelemetryclientsdkjava.core.CrashReportEvent;
import com.amazon.pvtelemetryclientsdkjava.core.ListEditActionEvent;
import com.amazon.pvtelemetryclientsdkjava.core.PageLoadStateEvent;
import com.amazon.pvtelemetryclientsdkjava.core.PlaybackIntentEndEvent;
import com.amazon.pvtelemetryclientsdkjava.core.PlaybackIntentStartEvent;
import com.amazon.pvtelemetryclientsdkjava.core.PlaybackLifecycleEndEvent;
import com.amazon.pvtelemetryclientsdkjava.core.PlaybackLifecycleInitEvent;
import com.amazon.pvtelemetryclientsdkjava.core.PlaybackSurfaceVisibilityEvent;
import com.amazon.pvtelemetryclientsdkjava.types.aloysius.AloysiusEvent;
import com.amazon.pvtelemetryclientsdkjava.types.clickstream.ClickstreamEvent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.fault.RoverFaultEvent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.impression.RoverImpressionEvent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle.RoverLifecycleEvent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage.RoverResourceUsageEvent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction.RoverUiActionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PVBatch {
    private final String appInstanceId;
    private final int seq;
    private final List<PVEvent> events;
    /**
     * Always a PVAuthentication built from constant strings by the constructor; toJSON does not
     * read it and takes its auth block from authToken instead.
     */
    private final PVAuthentication auth;
    /**
     * Set to 0 by the only constructor and exposed through getClockOffset.
     */
    private final int clockOffset;
    private final String authToken;
    private final static int container = 0;
    private static final SchemaVersions schemaVersions = new SchemaVersions();

    /**
     * events must not be null, because toString and toJSON call size() on it; it may hold null
     * entries, which toJSON skips. A null authToken leaves the auth key out of the JSON.
     */
    public PVBatch(String appInstanceId, int seq, List<PVEvent> events, String authToken) {
        this.clockOffset = 0;
        this.appInstanceId = appInstanceId;
        this.seq = seq;
        this.events = events;
        this.auth = new PVAuthentication("stub", "stub", "stub");
        this.authToken = authToken;
    }

    @Override
    public String toString() {
        // Counts the whole stored list, including null entries and events toJSON would drop, so
        // this number can exceed the size of the JSON events array.
        return String.format("PVBatch(seq=%d,events=%d)", seq, events.size());
    }

    public Object toJSON() {
        System.out.println("[Reporting flow] Building JSON for batch with appInstanceId=" + appInstanceId + ", seq=" + seq + ", events=" + events.size());

        Map<String, Object> batchJson = new HashMap<>();
        batchJson.put("appInstanceId", appInstanceId);
        // Both times are read when toJSON runs, not when the batch is built, so serializing the
        // same batch twice gives different values.
        batchJson.put("clientPublishTimestamp", getCurrentTimestamp());
        batchJson.put("clientPublishRelativeTime", getCurrentRelativeTime());
        batchJson.put("seq", seq);
        batchJson.put("dataSource", "PVTelemetryClientSDKJava 3.1");

        List<Object> eventsArray = new ArrayList<>();

        // Each event is converted on its own, and a null entry or a thrown exception drops only
        // that event. For example, four events with one null and one whose toJSON throws yield two
        // entries in the events array.
        for (PVEvent event : events) {
            if (event == null) {
                System.out.println("[Reporting flow] Skipping null event");
                continue;
            }
            try {
                // This map gets every event's timestamp and reltime but reaches the output only in
                // the unknown-type branch; known types contribute whatever their own toJSON
                // returns.
                Map<String, Object> json = new HashMap<>();
                json.put("timestamp", event.getTimestamp());
                json.put("reltime", event.getReltime());

                // The checks run top to bottom and the first match wins, so an event that is an
                // instance of several listed types is serialized by the earliest one.
                if (event instanceof AloysiusEvent) {
                    eventsArray.add(((AloysiusEvent) event).toJSON());
                    System.out.println("[Reporting flow] Added AloysiusEvent: " + event.getSchema());
                } else if (event instanceof ClickstreamEvent) {
                    eventsArray.add(((ClickstreamEvent) event).toJSON());
                    System.out.println("[Reporting flow] Added ClickstreamEvent: " + event.getSchema());
                } else if (event instanceof RoverFaultEvent) {
                    eventsArray.add(((RoverFaultEvent) event).toJSON());
                    System.out.println("[Reporting flow] Added RoverFaultEvent: " + event.getSchema());
                } else if (event instanceof RoverResourceUsageEvent) {
                    eventsArray.add(((RoverResourceUsageEvent) event).toJSON());
                    System.out.println("[Reporting flow] Added RoverResourceUsageEvent: " + event.getSchema());
                } else if (event instanceof RoverLifecycleEvent) {
                    eventsArray.add(((RoverLifecycleEvent) event).toJSON());
                    System.out.println("[Reporting flow] Added RoverLifecycleEvent: " + event.getSchema());
                } else if (event instanceof RoverImpressionEvent) {
                    eventsArray.add(((RoverImpressionEvent) event).toJSON());
                    System.out.println("[Reporting flow] Added RoverImpressionEvent: " + event.getSchema());
                } else if (event instanceof RoverUiActionEvent) {
                    eventsArray.add(((RoverUiActionEvent) event).toJSON());
                    System.out.println("[Reporting flow] Added RoverUiActionEvent: " + event.getSchema());
                } else if (event instanceof ApplicationLoadStateEvent) {
                    eventsArray.add(((ApplicationLoadStateEvent) event).toJSON());
                    System.out.println("[Reporting flow] Added ApplicationLoadStateEvent: " + event.getSchema());
                } else if (event instanceof ApplicationVisibilityStateEvent) {
                    eventsArray.add(((ApplicationVisibilityStateEvent) event).toJSON());
                    System.out.println("[Reporting flow] Added ApplicationVisibilityStateEvent: " + event.getSchema());
                } else if (event instanceof CrashReportEvent) {
                    eventsArray.add(((CrashReportEvent) event).toJSON());
                    System.out.println("[Reporting flow] Added CrashReportEvent: " + event.getSchema());
                } else if (event instanceof ListEditActionEvent) {
                    eventsArray.add(((ListEditActionEvent) event).toJSON());
                    System.out.println("[Reporting flow] Added ListEditActionEvent: " + event.getSchema());
                } else if (event instanceof PlaybackLifecycleInitEvent) {
                    eventsArray.add(((PlaybackLifecycleInitEvent) event).toJSON());
                    System.out.println("[Reporting flow] Added PlaybackLifecycleInitEvent: " + event.getSchema());
                } else if (event instanceof PlaybackLifecycleEndEvent) {
                    eventsArray.add(((PlaybackLifecycleEndEvent) event).toJSON());
                    System.out.println("[Reporting flow] Added PlaybackLifecycleEndEvent: " + event.getSchema());
                } else if (event instanceof PlaybackIntentStartEvent) {
                    eventsArray.add(((PlaybackIntentStartEvent) event).toJSON());
                    System.out.println("[Reporting flow] Added PlaybackIntentStartEvent: " + event.getSchema());
                } else if (event instanceof PlaybackIntentEndEvent) {
                    eventsArray.add(((PlaybackIntentEndEvent) event).toJSON());
                    System.out.println("[Reporting flow] Added PlaybackIntentEndEvent: " + event.getSchema());
                } else if (event instanceof PlaybackSurfaceVisibilityEvent) {
                    eventsArray.add(((PlaybackSurfaceVisibilityEvent) event).toJSON());
                    System.out.println("[Reporting flow] Added PlaybackSurfaceVisibilityEvent: " + event.getSchema());
                } else if (event instanceof PageLoadStateEvent) {
                    eventsArray.add(((PageLoadStateEvent) event).toJSON());
                    System.out.println("[Reporting flow] Added PageLoadStateEvent: " + event.getSchema());
                } else {
                    // Unrecognized PVEvent implementations are kept rather than dropped, emitted
                    // as the generic map with schema, timestamp, reltime, an Unknown marker and
                    // the full class name.
                    System.err.println("[Reporting flow] Warning: Unknown event type: " + event.getClass().getSimpleName());
                    // For unknown types, include basic info
                    json.put("_schema", event.getSchema());
                    json.put("_type", "Unknown");
                    json.put("timestamp", event.getTimestamp());
                    json.put("eventClass", event.getClass().getName());
                    eventsArray.add(json);
                }
                System.out.println("[Reporting flow] Processed event: " + event.getClass().getSimpleName() + " - " + event.getSchema());
            } catch (Exception e) {
                // Any exception from the event's toJSON or getSchema ends up here; the event stays
                // out of eventsArray and the loop goes on, so one failing event does not stop the
                // rest of the batch.
                System.err.println("[Reporting flow] Failed to process event: " + event.getClass().getSimpleName() + " - " + e.getMessage());
                // Skip events we can't process
            }
        }
        // Holds only the events that converted, in the order they appeared in the list.
        batchJson.put("events", eventsArray);
        System.out.println("[Reporting flow] Completed batch JSON conversion with " + eventsArray.size() + " events");

        // Add auth if present
        if (this.authToken != null) {
            // The auth block holds only a token key with the supplied authToken; the auth field's
            // type and bridge token are not included.
            Map<String, Object> auth = new HashMap<>();
            auth.put("token", this.authToken);
            batchJson.put("auth", auth);
        }
        return batchJson;
    }

    private long getCurrentTimestamp() {
        // Return current time in milliseconds since epoch
        return System.currentTimeMillis();
    }

    /**
     * Divides nanoTime by one million and floors it to whole milliseconds, e.g. 2_500_000_123 ns
     * gives 2500. nanoTime has an arbitrary origin, so the value only means something next to
     * other values from the same JVM.
     */
    private long getCurrentRelativeTime() {
        // Milliseconds from the JVM's monotonic clock
        return (long)Math.floor(System.nanoTime() / 1_000_000.0);
    }



    public

    String getAppInstanceId() {
        return appInstanceId;
    }

    public int getSeq() {
        return seq;
    }

    public PVAuthentication getAuth() {
        return auth;
    }

    public int getClockOffset() {
        return clockOffset;
    }

    /**
     * Returns the stored list itself, including any null entries that toJSON skips.
     */
    public List<PVEvent> getEvents() {
        return events;
    }
}
