package com.amazon.avod.events;

/**
 * Deprecated event types that should be ignored and deleted from persistence (in the
 * {@link com.amazon.avod.events.EventPolicy}).
 */
public enum DeprecatedEventType implements EventType {
    /**
     * The stored name is "DEPRECATED", and unmatched type names also map here on read.
     */
    DEPRECATED
    ;

    @Override
    public String getName() {
        return name();
    }
}
