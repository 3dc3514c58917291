package com.amazon.avod.media.framework.config;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.playback.PlaybackZoomLevel;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Contains the config properties related to zoom levels of playback */
public class PlaybackZoomConfig extends ConfigBase {

    /**
     * The default name goes through PlaybackZoomLevel.getZoomLevelFromName, so it must be a name
     * that method accepts.
     */
    private final ConfigurationValue<String> mDefaultPlaybackZoomLevel =
        newStringConfigValue("playback_defaultZoomLevel",
            "NATIVE",
            ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mPersistentZoomEnabled =
        newBooleanConfigValue("playback_persistentZoomEnabled",
            false,
            ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mEnableZoomFeature =
        newBooleanConfigValue("playback_enableZoomFeature",
            true,
            ConfigType.SERVER);
    /**
     * This is stored as INTERNAL rather than SERVER because it is written locally through
     * setPersistentPlaybackZoomLevel. The empty default means nothing has been persisted yet.
     */
    private ConfigurationValue<String> mPersistentPlaybackZoomLevel =
        newStringConfigValue("playback_persistentZoomLevel",
            "",
            ConfigType.INTERNAL);
    private final ConfigurationValue<Boolean> mInvisibleZoomHasNonZeroSize = newBooleanConfigValue(
            "playback_invisibleZoomHasNonZeroSize", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mRoundFloats = newBooleanConfigValue(
            "playback_zoomRoundFloats", true, ConfigType.SERVER);

    /**
     * The holder class creates the instance when getInstance is first called. JVM class
     * initialisation makes that creation happen only once across threads.
     */
    private static final class SingletonHolder {
        private static final PlaybackZoomConfig INSTANCE = new PlaybackZoomConfig();
    }

    /** @return The singleton instance */
    public static PlaybackZoomConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    PlaybackZoomConfig() {
        super("com.amazon.avod.media.framework.config");
    }

    /** @return The playback zoom level that playback should use */
    @Nonnull
    public PlaybackZoomLevel getPlaybackZoomLevel() {
        final PlaybackZoomLevel playbackZoomLevel;

        // All three conditions must hold. If the feature is off, persistence is off, or the stored
        // name is null or empty, the server default is used even when a level was saved earlier.
        if (isZoomFeatureEnabled()
                && isPersistentZoomEnabled()
                && !Strings.isNullOrEmpty(mPersistentPlaybackZoomLevel.getValue())) {
            playbackZoomLevel = getPersistentPlaybackZoomLevel();
        } else {
            playbackZoomLevel = getDefaultPlaybackZoomLevel();
        }
        return playbackZoomLevel;
    }

    /**
     * @return true if persistent zoom is enabled, false otherwise
     */
    public boolean isPersistentZoomEnabled() {
        return mPersistentZoomEnabled.getValue();
    }

    /**
     * @return true if the zoom feature is enabled, false otherwise
     */
    public boolean isZoomFeatureEnabled() {
        return mEnableZoomFeature.getValue();
    }

    /**
     * Get the persisted PlaybackZoomLevel stored in the config value
     * @return The PlaybackZoomLevel persisted by the user
     */
    @Nonnull
    public PlaybackZoomLevel getPersistentPlaybackZoomLevel() {
        return PlaybackZoomLevel.getZoomLevelFromName(mPersistentPlaybackZoomLevel.getValue());
    }

    /**
     * Get the default PlaybackZoomLevel stored in the config value
     * @return The default PlaybackZoomLevel stored in the config value
     */
    @Nonnull
    public PlaybackZoomLevel getDefaultPlaybackZoomLevel() {
        return PlaybackZoomLevel.getZoomLevelFromName(mDefaultPlaybackZoomLevel.getValue());
    }

    /** Stores the persistent PlaybackZoomLevel in the config value */
    public void setPersistentPlaybackZoomLevel(final @Nullable String zoomLevelName) {
        // getPlaybackZoomLevel treats a null or empty stored value as unset and returns the
        // default level.
        mPersistentPlaybackZoomLevel.updateValueString(zoomLevelName);
    }

    /**
     * @return true if the invisible zoom overlay should have non-zero dimensions.
     */
    public boolean doesInvisibleZoomHaveNonZeroSize() {
        return mInvisibleZoomHasNonZeroSize.getValue();
    }

    /**
     * @return true if float video dimension values should be rounded
     * to integer values.
     */
    public boolean getRoundFloats() {
        return mRoundFloats.getValue();
    }
}
