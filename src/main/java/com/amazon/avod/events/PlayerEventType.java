package com.amazon.avod.events;

/**
 * {@link EventType} definitions related to player metrics.
 */
public enum PlayerEventType implements EventType {
    QOS,

    QOS_BATCHED,

    QOS_IMMEDIATE;

    /**
     * Uses the constant name, so renaming a constant changes the stored event name.
     */
    @Override
    public String getName() {
        return this.name();
    }
}
