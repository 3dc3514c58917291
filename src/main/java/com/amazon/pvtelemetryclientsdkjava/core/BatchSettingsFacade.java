package com.amazon.pvtelemetryclientsdkjava.core;

import com.amazon.pvtelemetryclientsdkjava.config.TelemetryEmitterSettings;

/**
 * Facade for accessing batch settings from the emitter settings.
 * Provides a simplified interface to batch configuration values.
 */
public class BatchSettingsFacade {
    
    /** The telemetry emitter settings containing batch configuration */
    private final TelemetryEmitterSettings emitterSettings;
    
    /** Application instance ID */
    private String appInstanceId;
    
    /**
     * Creates a new BatchSettingsFacade with the specified emitter settings.
     *
     * @param emitterSettings The emitter settings
     */
    public BatchSettingsFacade(TelemetryEmitterSettings emitterSettings) {
        // Settings are held by reference. Period and depth are re-read on every call, so changes
        // to the batching response show up at the next call.
        this.emitterSettings = emitterSettings;
    }
    
    /**
     * Gets the batch period.
     *
     * @return The batch period
     */
    public long getPeriod() {
        // This throws NullPointerException if the settings carry no batching response.
        return emitterSettings.getBatchingSettingsResponse().getPeriod();
    }
    
    /**
     * Gets the maximum batch depth.
     *
     * @return The maximum batch depth
     */
    public int getDepthMax() {
        return emitterSettings.getBatchingSettingsResponse().getDepth();
    }
    
    /**
     * Gets the application instance ID.
     *
     * @return The application instance ID
     */
    public String getAppInstanceId() {
        // This stays null until setAppInstanceId is called; it is not taken from emitterSettings.
        return appInstanceId;
    }
    
    /**
     * Sets the application instance ID.
     *
     * @param appInstanceId The application instance ID
     */
    public void setAppInstanceId(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }
}
