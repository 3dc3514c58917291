package com.amazon.avod.settings;

import com.amazon.avod.media.MediaQuality;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * StreamingConnectionSetting allows end-user-oriented quality settings to be
 * bound to a preference and a menu item, while allowing a specific quality to be specified.
 */
public enum StreamingConnectionSetting {
    /**
     * The highest quality settings available.
     */
    BEST(MediaQuality.HIGH, 0),
    /**
     * The better quality setting.
     */
    BETTER(MediaQuality.MEDIUM, 1),
    /**
     * The good quality setting.
     */
    GOOD(MediaQuality.LOW, 2),
    /**
     * Data saver setting.
     */
    DATA_SAVER(MediaQuality.LOWEST, 3);

    private final MediaQuality mMediaQuality;
    /**
     * Persisted, so never renumber. DATA_SAVER stores 3 here but 4 in DownloadQuality, so stored
     * values are not interchangeable between the two settings.
     */
    private final int mValue;

    StreamingConnectionSetting(@Nonnull final MediaQuality mediaQuality, final int value) {
        // A null quality here fails during enum class initialization.
        mMediaQuality = Preconditions.checkNotNull(mediaQuality, "mediaQuality");
        mValue = value;
    }

    /**
     * Gets a value for this enumeration that is suitable for preserving in a database.
     * @return The value that represents the enumeration.
     */
    public int getValue() {
        return mValue;
    }

    /**
     * Get the actual {@link MediaQuality} equivalent to this quality setting
     *
     * @return the media quality equivalent
     */
    @Nonnull
    public MediaQuality getMediaQuality() {
        return mMediaQuality;
    }

    /**
     * Gets {@link StreamingConnectionSetting} for the provided int value.
     * @param value The stored value of the setting
     * @return The appropriate quality setting, or GOOD if no setting can be found.
     */
    public static com.amazon.avod.settings.StreamingConnectionSetting fromInt(final int value) {
        // Matches on the stored value, not on the ordinal, even though the two currently coincide.
        for (final com.amazon.avod.settings.StreamingConnectionSetting quality : com.amazon.avod.settings.StreamingConnectionSetting.values()) {
            if (quality.getValue() == value) {
                return quality;
            }
        }
        // Unknown stored values, such as 7, fall back to GOOD, unlike DownloadQuality, which falls
        // back to ALWAYS_ASK.
        return GOOD;
    }
}
