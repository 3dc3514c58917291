/*
 * Returns either a SmoothStreamingDiagnosticsController wired to the device configuration, the
 * given collector and the shared config, or the shared disabled controller when the view is
 * unavailable.
 */
package com.amazon.avod.playback.smoothstream.diagnostics;

import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.diagnostics.internal.DisabledDiagnosticsController;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Creates the {@link DiagnosticsController} of a smooth streaming player: one that shows the collected data when
 * the diagnostics view is available, otherwise a disabled one.
 */
public class DiagnosticsControllerProvider {

    private final DeviceConfiguration mDeviceConfiguration;
    private final DiagnosticsConfig mDiagnosticsConfig;

    public DiagnosticsControllerProvider(@Nonnull final DeviceConfiguration deviceConfiguration) {
        mDeviceConfiguration = Preconditions.checkNotNull(deviceConfiguration, "deviceConfiguration");
        // Always the shared config; unlike the collector provider, this class takes no other
        // config.
        mDiagnosticsConfig = DiagnosticsConfig.getInstance();
    }

    @Nonnull
    public DiagnosticsController newController(@Nonnull final DiagnosticDataCollector dataCollector) {
        if (mDiagnosticsConfig.isDiagnosticsViewAvailable()) {
            return new SmoothStreamingDiagnosticsController(mDeviceConfiguration, dataCollector, mDiagnosticsConfig);
        }
        // The collector is not used on this path; every caller gets the same disabled instance.
        return DisabledDiagnosticsController.INSTANCE;
    }
}
