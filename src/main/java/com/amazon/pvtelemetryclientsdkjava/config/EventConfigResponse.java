/*
 * Read-only view of one event type's settings; the two flags are boxed Boolean, so callers must
 * allow for null.
 */
package com.amazon.pvtelemetryclientsdkjava.config;

/**
 * Per-event-type settings from the bootstrap response: the dispatch period, whether the event is
 * dispatched at once, and whether it is reported at all.
 */
public interface EventConfigResponse {

    long getPeriod();

    Boolean getForceDispatch();

    Boolean getEnabled();
}
