package com.amazon.avod.settings;

import com.amazon.avod.media.MediaQuality;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Download Quality allows end-user-oriented quality settings to be
 * bound to a preference and a menu item, while allowing a specific quality to be specified.
 */
public enum DownloadQuality {
    /**
     * The highest quality settings available.
     */
    BEST(0, Optional.of(MediaQuality.HIGH)),
    /**
     * The better quality settings,
     */
    BETTER(1, Optional.of(MediaQuality.MEDIUM)),
    /**
     * The good quality settings,
     */
    GOOD(2, Optional.of(MediaQuality.LOW)),
    /**
     * Data saver mode,
     */
    DATA_SAVER(4, Optional.of(MediaQuality.LOWEST)),
    /**
     * Always ask mode.
     */
    ALWAYS_ASK(3, Optional.<MediaQuality>absent());

    /**
     * Persisted, so never renumber. Values do not follow declaration order: DATA_SAVER is 4 and
     * ALWAYS_ASK is 3.
     */
    private final int mValue;
    private final Optional<MediaQuality> mMediaQualityEquivalent;

    DownloadQuality(final int value, final Optional<MediaQuality> setting) {
        mValue = value;
        mMediaQualityEquivalent = setting;
    }

    /**
     * Gets a value for this enumeration that is suitable for preserving in a database.
     * @return The value that represents the enumeration.
     */
    public int getValue() {
        return mValue;
    }

    /**
     * Gets the media quality that is equivalent to the quality setting.
     * @return The media quality equivalent of this setting, if one exists
     */
    public Optional<MediaQuality> getMediaQualityEquivalent() {
        return mMediaQualityEquivalent;
    }

    /**
     * Gets a DownloadQuality equivalent from the supplied MediaQuality, if any.
     *
     * @param mediaQuality The media quality to convert to a download quality.
     * @return A DownloadQuality equivalent to the supplied media quality, or null otherwise.
     */
    @Nullable
    public static DownloadQuality fromMediaQuality(@Nonnull final MediaQuality mediaQuality) {
        // A null quality throws instead of returning null.
        Preconditions.checkNotNull(mediaQuality, "mediaQuality");
        // Each MediaQuality maps to at most one constant. ALWAYS_ASK's empty equivalent becomes
        // null, and equals(null) is false, so it is never returned here.
        for (final com.amazon.avod.settings.DownloadQuality downloadQuality : com.amazon.avod.settings.DownloadQuality.values()) {
            if (mediaQuality.equals(downloadQuality.getMediaQualityEquivalent().orNull())) {
                return downloadQuality;
            }
        }
        return null;
    }

    /**
     * Gets a {@link DownloadQuality} setting for the provided integer value.
     * @param value The stored value of the setting
     * @return The appropriate {@link DownloadQuality} setting, or
     *         {@link DownloadQuality#ALWAYS_ASK} if none can be found.
     */
    @Nonnull
    public static com.amazon.avod.settings.DownloadQuality fromInt(final int value) {
        // Matches on the stored value, not on ordinal or declaration position.
        for (final com.amazon.avod.settings.DownloadQuality quality : com.amazon.avod.settings.DownloadQuality.values()) {
            if (quality.getValue() == value) {
                return quality;
            }
        }
        // Unknown stored values, such as -1 or 5, fall back to ALWAYS_ASK.
        return ALWAYS_ASK;
    }
}
