package com.amazon.pvtelemetryclientsdkjava.core;

/**
 * Enum representing the type of application component.
 */
public enum ApplicationComponentType {
    /**
     * CrashReportEvent reports these names verbatim, so renaming a constant changes the emitted
     * data.
     */
    Bootstrap,
    Client,
    Player,
    Telemetry,
    Platform
}
