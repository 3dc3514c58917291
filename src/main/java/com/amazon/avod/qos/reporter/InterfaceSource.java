package com.amazon.avod.qos.reporter;

/*
 * Defines the different interface source types.
 */
public enum InterfaceSource {
    DetailPage,
    Player,
    External,
    InPlaybackOverlay;

    /**
     * Reported text is the constant name, so renaming a constant changes the value that is sent.
     */
    @Override
    public String toString() {
        return name();
    }
}
