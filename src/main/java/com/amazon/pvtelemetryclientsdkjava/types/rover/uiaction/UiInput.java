/*
 * Pairs the device that produced an input with the kind of input; both may be null and neither
 * changes once built.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

public class UiInput {
    /**
     * Leaves device and type null.
     */
    public UiInput() {
        device = null;
        type = null;
    }

    public UiInput(UiInputDevice device, UiInputType type) {
        this.device = device;
        this.type = type;
    }

    private final UiInputDevice device;
    private final UiInputType type;

    public UiInputDevice getDevice() { return device; }
    public UiInputType getType() { return type; }
}
