/*
 * Immutable holder behind EventConfigResponse: the constructor stores the three values as given,
 * and the getters return them unchanged.
 */
package com.amazon.pvtelemetryclientsdkjava.config;

public class EventConfigResponseImpl implements EventConfigResponse {

    private final long period;
    /**
     * Boxed, so null is accepted and returned as is; a caller that unboxes a null flag gets a
     * NullPointerException.
     */
    private final Boolean forceDispatch;
    private final Boolean enabled;

    public EventConfigResponseImpl(final long period, final Boolean forceDispatch, final Boolean enabled) {
        this.period = period;
        this.forceDispatch = forceDispatch;
        this.enabled = enabled;
    }

    @Override
    public long getPeriod() {
        return period;
    }

    @Override
    public Boolean getForceDispatch() {
        return forceDispatch;
    }

    @Override
    public Boolean getEnabled() {
        return enabled;
    }
}
