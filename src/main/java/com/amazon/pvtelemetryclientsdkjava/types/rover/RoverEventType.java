/*
 * Lists Rover event types; each carries a string value matching its constant name, which getValue
 * returns.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover;

/**
 * Rover event types.
 */
public enum RoverEventType {
    Fault("Fault"),
    ResourceUsage("ResourceUsage"),
    Lifecycle("Lifecycle"),
    Impression("Impression"),
    UiAction("UiAction");


    private final String value;

    RoverEventType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
