package com.amazon.avod.core.constants;

import com.amazon.atvplaybackdevice.types.VideoMaterialType;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents the different types of stories.
 */
@Deprecated
public enum UrlType {


    /** A story's trailer */
    TRAILER(URLTypeConstants.PREVIEW),

    /** A "normal" story -- typically a full length movie or episode */
    CONTENT (URLTypeConstants.CONTENT),

    /** A story that is actually a live stream */
    LIVE (URLTypeConstants.LIVE),

    /** An external live story */
    LIVE_EXTERNAL (URLTypeConstants.EXTERNAL);

    /**
     * These numbers are what getValue exposes and what forValue and getLegacyName decode. Each
     * constant needs its own value, or forValue returns only the first declared one.
     */
    private static class URLTypeConstants {
        public static final int PREVIEW = 1;
        public static final int CONTENT = 2;
        public static final int LIVE = 3;
        public static final int EXTERNAL = 4;
    }

    // Mappings between the url types and the VideoMaterialType / player ContentType types.
    private static final ImmutableBiMap<UrlType, VideoMaterialType> VIDEO_MATERIAL_TYPES =
            Preconditions2.checkFullKeyMapping(
                    UrlType.class,
                    ImmutableBiMap.of(
                            TRAILER, VideoMaterialType.Trailer,
                            CONTENT, VideoMaterialType.Feature,
                            LIVE, VideoMaterialType.LiveStreaming,
                            LIVE_EXTERNAL, VideoMaterialType.External
                    ));

    // Mapping for inverse case.
    private static final Map<VideoMaterialType, UrlType> VIDEO_MATERIAL_TYPES_INVERSE =
            ImmutableMap.<VideoMaterialType, UrlType>builder()
                    .putAll(VIDEO_MATERIAL_TYPES.inverse())
                    .put(
                            // Represents "CONTENT" since there is no real corresponding type.
                            VideoMaterialType.ValueAdded, CONTENT)
                    .build();

    /**
     * ImmutableBiMap.of rejects duplicate values, so two UrlTypes mapped to the same ContentType
     * fail when the class loads.
     */
    private static final ImmutableBiMap<UrlType, ContentType> PLAYERS_CONTENT_TYPES =
            Preconditions2.checkFullKeyMapping(
                    UrlType.class,
                    ImmutableBiMap.of(
                            TRAILER, ContentType.Trailer,
                            CONTENT, ContentType.Feature,
                            LIVE, ContentType.LiveStreaming,
                            LIVE_EXTERNAL, ContentType.External
                    ));
    /**
     * Unlike the VideoMaterialType inverse, this has no extra entries. Only the four ContentTypes
     * listed above map back to a UrlType.
     */
    private static final Map<ContentType, UrlType> PLAYERS_TYPES_INVERSE =
            Preconditions2.checkFullKeyMapping(
                    ContentType.class,
                    PLAYERS_CONTENT_TYPES.inverse()
            );

    private final int mValue;

    UrlType(final int value) {
        mValue = value;
    }

    /**
     * @return the numeric value of the URL TYPE.
     */
    public int getValue() {
        return mValue;
    }

    /**
     * @return the legacy name for the given UrlType
     */
    @Nonnull
    public String getLegacyName() {
        // The default branch is reached only by a value that no constant is declared with.
        switch (mValue) {
            case URLTypeConstants.PREVIEW:
                return "TYPE_PREVIEW";
            case URLTypeConstants.CONTENT:
                return "TYPE_CONTENT";
            case URLTypeConstants.LIVE:
                return "TYPE_LIVE";
            case URLTypeConstants.EXTERNAL:
                return "TYPE_EXTERNAL";
            default:
                return "TYPE_UNKNOWN";
        }
    }

    /**
     * Retrieve a {@link UrlType} for a given {@code int} value.
     */
    @Nullable
    public static UrlType forValue(final int value) {
        // This is a linear scan over the four constants. Any value without a constant, such as 0
        // or 5, returns null.
        for (final UrlType item : UrlType.values()) {
            if (item.getValue() == value) {
                return item;
            }
        }

        return null;
    }

    public static boolean isContent(final UrlType type) {
        return (CONTENT == type);
    }

    public static boolean isTrailer(final UrlType type) {
        return (TRAILER == type);
    }

    /**
     * Both LIVE and LIVE_EXTERNAL count as live. TRAILER, CONTENT and null do not.
     */
    public static boolean isLive(final UrlType type) {
        return isExternal(type) || isLiveSubscription(type);
    }

    public static boolean isExternal(final UrlType type) {
        return (LIVE_EXTERNAL == type);
    }

    public static boolean isLiveSubscription(final UrlType type) {
        return (LIVE == type);
    }

    // To VideoMaterialType methods.

    /**
     * Converts {@link UrlType} to a compatible {@link VideoMaterialType}.
     *
     * @param urlType to map
     * @return {@link VideoMaterialType} that has corresponding meaning.
     */
    @Nonnull
    public static VideoMaterialType toVideoMaterialType(@Nonnull final UrlType urlType) {
        Preconditions.checkNotNull(urlType, "urlType");

        return VIDEO_MATERIAL_TYPES.get(urlType);
    }

    /**
     * Converts {@link VideoMaterialType} to a compatible {@link UrlType}.
     *
     * <p>Does not support {@link VideoMaterialType#values()} not mappable to {@link UrlType}</p>
     *
     * @param videoMaterialType to map
     * @return {@link UrlType} that has corresponding meaning.
     */
    @Nonnull
    public static UrlType fromVideoMaterialType(@Nonnull final VideoMaterialType videoMaterialType) {
        Preconditions.checkNotNull(videoMaterialType, "videoMaterialType");

        // ValueAdded maps to CONTENT, so the conversion is not reversible for it. For example,
        // ValueAdded becomes CONTENT, and converting back gives Feature rather than ValueAdded.
        return VIDEO_MATERIAL_TYPES_INVERSE.get(videoMaterialType);
    }

    @Nonnull
    public static ContentType toPlayersContentType(@Nonnull final UrlType urlType) {
        Preconditions.checkNotNull(urlType, "urlType");
        // The result is taken from the fixed table above, with one ContentType for each of the
        // four constants.
        return PLAYERS_CONTENT_TYPES.get(urlType);
    }

    @Nonnull
    public static UrlType fromPlayersContentType(@Nonnull final ContentType contentType) {
        Preconditions.checkNotNull(contentType, "contentType");
        return PLAYERS_TYPES_INVERSE.get(contentType);
    }
}
