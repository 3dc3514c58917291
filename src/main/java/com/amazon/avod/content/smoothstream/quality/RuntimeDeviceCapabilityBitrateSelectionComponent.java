/*
 * Caps video quality at a bitrate derived from the device's measured capability. initialize asks
 * the resolver for the highest sustainable bitrate, raises it to the lowest playback bitrate when
 * it falls short, swaps in a low-end starting bitrate in the case tested below, and builds a
 * clamper that limits bitrate only. selectQuality then clamps every suggestion through that
 * clamper. initialize must run before selectQuality, because the clamper is only created there.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.config.SmoothStreamingDeviceCapabilityConfig;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.amazon.avod.content.smoothstream.quality.capability.RuntimeDeviceCapabilityBasedBitrateResolver;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

/**
 * Bitrate selection component that clamps the maximum video bitrate based on the runtime device capability.
 */
public class RuntimeDeviceCapabilityBitrateSelectionComponent implements StreamingBitrateSelectionComponent {
    private final RuntimeDeviceCapabilityBasedBitrateResolver mBitrateResolver;
    private final DeviceCapability mDeviceCapability;
    private final QualityLevelClamperFactory mClamperFactory;
    /**
     * Null until initialize assigns it.
     */
    private QualityLevelClamper mClamper;

    public RuntimeDeviceCapabilityBitrateSelectionComponent(final QualityLevelClamperFactory clamperFactory,
                                                            final DeviceCapability deviceCapability) {
        this(clamperFactory,
             deviceCapability,
             new RuntimeDeviceCapabilityBasedBitrateResolver(SmoothStreamingDeviceCapabilityConfig.INSTANCE));
    }

    /**
     * Package-private so that a resolver other than the one built from the shared device
     * capability config can be supplied.
     */
    RuntimeDeviceCapabilityBitrateSelectionComponent(final QualityLevelClamperFactory clamperFactory,
            final DeviceCapability deviceCapability,
            final RuntimeDeviceCapabilityBasedBitrateResolver bitrateResolver) {
        mClamperFactory = clamperFactory;
        mBitrateResolver = bitrateResolver;
        mDeviceCapability = deviceCapability;
    }

    @Override
    public void initialize(final ContentSessionContext context) {
        int maxVideoBitrate;
        try {
            maxVideoBitrate = mBitrateResolver.getHighestSustainableBitrate(mDeviceCapability);
            final int minimumBitratRequired = mBitrateResolver.getLowestPlaybackBitrate();

            PlayerDLog.logf("Calculated highest sustainable bitrate: %d", maxVideoBitrate);
            PlayerDLog.logf("Minimum required bitrate: %d", minimumBitratRequired);
            PlayerDLog.logf("Device info: %s", mDeviceCapability.toString());

            // This raises maxVideoBitrate to the minimum playback bitrate.
            if (maxVideoBitrate < minimumBitratRequired) {
                PlayerDLog.errorf("The device is capable of a sustained playback at %d bitrate but the minimum bitrate is specified as %d.",
                        maxVideoBitrate, minimumBitratRequired);
                PlayerDLog.errorf("Using the minimum playback bitrate of %d", minimumBitratRequired);
                maxVideoBitrate = minimumBitratRequired;
            }

            /*
             * We only want to limit the starting bitrate on low-end devices
             */
            if (!ContentSessionType.isStreamingSession(context.getSessionType())
                    && mBitrateResolver.isLowEndDevice(mDeviceCapability)) {
                // This value replaces the computed cap outright, whether it is higher or lower
                // than that cap.
                maxVideoBitrate = mBitrateResolver.getLowEndDeviceStartingBitrate();
                PlayerDLog.logf("The device is a low end device, its starting bitrate: %d", maxVideoBitrate);
            }
        } catch (final ContentException e) {
            PlayerDLog.exceptionf(e, "Failed to calculate the bitrate cap. No cap will be applied.");
            // Integer.MAX_VALUE makes the clamper's bitrate range run from 0 to Integer.MAX_VALUE,
            // so no suggestion is limited by bitrate.
            maxVideoBitrate = Integer.MAX_VALUE;
        }

        // The clamper is built from the session's manifest with this cap. Example: a sustainable
        // bitrate of 800000 against a minimum of 1200000 yields a cap of 1200000 when the low-end
        // case does not apply.
        mClamper = mClamperFactory.newDeviceCapabilityBasedQualityLevelClamper(context.getManifest(),
                maxVideoBitrate);
    }

    @Override
    public QualityLevel selectQuality(final StreamingBitrateSelectionState input, final QualityLevel suggestion) {
        // Non-video streams fail this check with IllegalArgumentException; the cast below also
        // requires the suggestion to be a VideoQualityLevel.
        Preconditions.checkArgument(input.getStream().isVideo(), "Only video streams are supported for now.");
        return mClamper.clampQualityLevel((VideoQualityLevel)suggestion);
    }
}
