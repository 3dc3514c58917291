package com.amazon.avod.media.drm;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;

/**
 * Configuration for the MediaDrm system.
 */
public class MediaDrmConfig extends MediaConfigBase {

    /**
     * Defaults: crypto info for clear samples, multi-session and challenge replay are off, and
     * preloading on startup is on.
     */
    private final ConfigurationValue<Boolean> mGenerateCryptoInfoForClearSamples = newBooleanConfigValue("mediadrm_generateCryptoInfoForClearSamples", false);
    private final ConfigurationValue<Boolean> mPreLoadMediaDrmOnStartup = newBooleanConfigValue("mediadrm_preLoadMediaDrmOnStartup", true);
    private final ConfigurationValue<Boolean> mIsMediaDrmMultiSessionEnabled = newBooleanConfigValue("mediadrm_multiSessionEnabled_2", false);
    /**
     * This and the three values below are declared with ConfigType.SERVER. The first three above
     * use the default type of newBooleanConfigValue.
     */
    private final ConfigurationValue<Boolean> mIsMediaDrmChallengeReplayEnabled = newBooleanConfigValue("mediadrm_challengeReplayEnabled", false, ConfigType.SERVER);

    /**
     * Defaults to true, so null rights are returned when MediaDrm throws IllegalArgumentException
     * unless this is turned off.
     */
    private final ConfigurationValue<Boolean> mMediaDrmReturnNullRightsForIAE =
            newBooleanConfigValue("playback_mediaDrmReturnNullRightsForIAE", true, ConfigType.SERVER);

    /**
     * Controls whether MediaDrm sessions are kept alive when a playback session ends
     */
    private final ConfigurationValue<Boolean> mKeepMediaDrmSessionsAlive =
            newBooleanConfigValue("playback_keepMediaDrmSessionsAlive_2", true, ConfigType.SERVER);

    /**
     * Defaults to true.
     */
    private final ConfigurationValue<Boolean> mSeamlesslyHandleNotProvisionedException =
            newBooleanConfigValue("playback_seamlesslyHandleNotProvisionedException", true, ConfigType.SERVER);

    /**
     * The holder class defers construction to the first call, and only one instance is ever built
     * because the constructor is private.
     */
    public static MediaDrmConfig getInstance() {
        return MediaDrmConfig.SingletonHolder.INSTANCE;
    }

    /**
     * @return Whether CryptoInfo should be generated for clear samples.
     */
    public boolean shouldGenerateCryptoInfoForClearSamples() {
        return mGenerateCryptoInfoForClearSamples.getValue();
    }

    /**
     * @return whether the DRM system should be pre-loaded on startup.
     */
    public boolean shouldPreLoadMediaDrmOnStartup() {
        return mPreLoadMediaDrmOnStartup.getValue();
    }

    /**
     * @return whether multi-session is enabled for MediaDrm
     */
    public boolean isMediaDrmMultiSessionEnabled() {
        return mIsMediaDrmMultiSessionEnabled.getValue();
    }

    /**
     * @return whether MediaDrm challenge replay is enabled
     */
    public boolean isMediaDrmChallengeReplayEnabled() {
        return mIsMediaDrmChallengeReplayEnabled.getValue();
    }

    /**
     * @return whether null rights are returned when MediaDrm throws IllegalArgumentException
     */
    public boolean getMediaDrmReturnNullRightsForIAE() {
        return mMediaDrmReturnNullRightsForIAE.getValue();
    }

    /**
     * @return whether MediaDrm sessions should be kept alive after a playback session
     */
    public boolean shouldKeepMediaDrmSessionsAlive() {
        return mKeepMediaDrmSessionsAlive.getValue();
    }

    /**
     * @return whether playback should seamlessly handle Android's NotProvisionedException
     */
    public boolean seamlesslyHandleNotProvisionedException() {
        return mSeamlesslyHandleNotProvisionedException.getValue();
    }

    private static final class SingletonHolder {
        public static final MediaDrmConfig INSTANCE = new MediaDrmConfig();
    }

    private MediaDrmConfig() {
    }
}
