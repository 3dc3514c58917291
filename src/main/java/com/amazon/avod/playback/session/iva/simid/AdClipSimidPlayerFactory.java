package com.amazon.avod.playback.session.iva.simid;

import com.amazon.avod.ads.api.AdInfo;
import com.amazon.avod.media.ads.internal.AdErrorReporter;
import com.amazon.avod.playback.session.iva.simid.message.CreativeInitParams;

import javax.annotation.Nonnull;

/**
 * Factory Interface for constructing {@link AdClipSimidPlayer}
 */
public interface AdClipSimidPlayerFactory {
    /**
     * Returns Default instance of <code>this</code>.
     *
     * @return instance of {@link AdClipSimidPlayerFactory}
     */
    public static AdClipSimidPlayerFactory standardDefault() {
        // The default factory builds players with the shared IvaEventReporter.
        return new AdClipSimidPlayerFactory() {
            @Override
            public AdClipSimidPlayer createSimidPlayer(@Nonnull final CreativeInitParams initParams,
                                                       @Nonnull final AdInfo adInfo,
                                                       @Nonnull final AdErrorReporter errorReporter,
                                                       @Nonnull final Double adStartTime,
                                                       @Nonnull final Double adDuration){
                // The Double arguments are unboxed here, so a null start time or duration throws a
                // NullPointerException.
                return new AdClipSimidPlayer(initParams, adInfo, errorReporter, adStartTime, adDuration);
            }
        };
    }

    /**
     * Create {@link AdClipSimidPlayer}
     * @param initParams creative init params to be used to initialize the ad clip
     * @param adInfo adinformation
     * @param errorReporter error reporter
     * @param adStartTime ad start time in seconds
     * @param adDuration ad duration in seconds
     * @return a new {@link AdClipSimidPlayer}
     */
    AdClipSimidPlayer createSimidPlayer(final @Nonnull CreativeInitParams initParams,
                                        final @Nonnull AdInfo adInfo,
                                        final @Nonnull AdErrorReporter errorReporter,
                                        final @Nonnull Double adStartTime,
                                        final @Nonnull Double adDuration);
}
