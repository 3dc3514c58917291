/*
 * Builds one JSON record per event for test automation. newQALog stamps it, addMetric and
 * addMetricIf chain name/value pairs onto it, and send writes toJson's output at info level only
 * when the QA app mode check passes at send time.
 */
package com.amazon.avod.qahooks;

import android.util.Log;

import com.google.common.base.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A QA log line: an event with its metrics, written to the device log for test automation when the app runs in a
 * mode that supports QA hooks (see {@link QaSettings}). Built with {@link #newQALog}, filled with
 * {@link #addMetric}, written with {@link #send()}.
 */
public class QALog {

    private static final String LOG_TAG = "AmazonVideo.QALog";

    /**
     * An event that can be QA logged; its {@code toString()} is the logged event name.
     */
    public interface QALoggableEvent {
        QALoggableEvent getQAEvent();
    }

    /**
     * A metric that can be QA logged; its {@code toString()} is the logged metric name.
     */
    public interface QALoggableMetric {
        @Nonnull
        QALoggableMetric getQAMetric();
    }

    private final QALoggableEvent mEvent;
    /**
     * Insertion-ordered, so the timestamp comes first and the metrics follow in the order they
     * were first added. Replacing a value keeps its slot.
     */
    private final Map<String, Object> mMetrics = new LinkedHashMap<>();

    private QALog(@Nonnull final QALoggableEvent event) {
        mEvent = Preconditions.checkNotNull(event, "event");
        // The timestamp is taken when the log is created, not when it is sent. A metric whose name
        // equals TIMESTAMP's would replace it.
        mMetrics.put(CoreQAMetric.TIMESTAMP.toString(), System.currentTimeMillis());
    }

    @Nonnull
    public static QALog newQALog(@Nonnull final QALoggableEvent event) {
        // Stores event.getQAEvent(), not the argument itself, so the logged name is that object's
        // toString().
        return new QALog(event.getQAEvent());
    }

    /**
     * Adds a metric; a later value for the same metric replaces the earlier one.
     */
    @Nonnull
    public QALog addMetric(@Nonnull final QALoggableMetric metric, @Nullable final Object value) {
        Preconditions.checkNotNull(metric, "metric");
        mMetrics.put(metric.getQAMetric().toString(), value);
        return this;
    }

    /**
     * Adds the metric only when {@code condition} holds.
     */
    @Nonnull
    public QALog addMetricIf(final boolean condition, @Nullable final QALoggableMetric metric, @Nullable final Object value) {
        // Unlike addMetric, a null metric is ignored here instead of failing.
        if (condition && metric != null) {
            addMetric(metric, value);
        }
        return this;
    }

    /**
     * Writes the event and its metrics to the log, if the app mode supports QA.
     */
    public void send() {
        if (!QaSettings.getInstance().getAppMode().supportsQa()) {
            return;
        }
        Log.i(LOG_TAG, toJson());
    }

    @Nonnull
    String toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put("event", mEvent.toString());
            final JSONObject metrics = new JSONObject();
            for (final Map.Entry<String, Object> metric : mMetrics.entrySet()) {
                // Null values become JSONObject.NULL, so the key still appears in the output as
                // null.
                metrics.put(metric.getKey(), metric.getValue() == null ? JSONObject.NULL : metric.getValue());
            }
            json.put("metrics", metrics);
        } catch (final JSONException e) {
            // put throws for non-finite numbers, so a NaN or infinite value makes the whole record
            // fall back to event plus map text.
            return mEvent + " " + mMetrics;
        }
        return json.toString();
    }
}
