package com.amazon.pvtelemetryclientsdkjava.config;

/**
 * Defines default telemetry emitter settings.
 *
 */
public abstract class DefaultTelemetryEmitterSettings extends TelemetryEmitterSettings {

    public static final BatchingSettingsResponse batching;

    static {
        // Depth is 250 and the period is 1000 * 60 * 1L = 60000; the L keeps the product a long.
        batching = new BatchingSettingsResponseImpl(250, 1000 * 60 * 1L);
    }

    public static final RetrySettingsResponse retry;

    static {
        // Jitter is 100, max is 1000 * 60 * 3L = 180000, and the modifier is 1.5.
        retry = new RetrySettingsResponseImpl(100, 1000 * 60 * 3L, 1.5);
    }

    /**
     * Create default telemetry emitter settings.
     */
    public DefaultTelemetryEmitterSettings(final BatchingSettingsResponse batching, final RetrySettingsResponse retry) {
        super(batching, retry);
    }

    /**
     * Clone the default telemetry emitter settings.
     *
     * @return Clone of the default telemetry emitter settings
     */
    public static TelemetryEmitterSettings cloneSettings() {
        // The new settings share the same static batching and retry objects, so changing those
        // objects affects every clone.
        return new TelemetryEmitterSettings(batching, retry);
    }
}
