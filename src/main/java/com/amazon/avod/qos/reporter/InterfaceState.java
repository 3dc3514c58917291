package com.amazon.avod.qos.reporter;

/*
 * Defines the different interface state types.
 */
public enum InterfaceState {
    Show,
    Hide;

    /**
     * Show and Hide are reported by their constant names, so a rename changes the output.
     */
    @Override
    public String toString() {
        return name();
    }
}
