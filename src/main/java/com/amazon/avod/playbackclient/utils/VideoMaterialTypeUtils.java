/*
 * Classifies VideoMaterialType values and converts them to and from the player's ContentType. Two
 * static maps carry the conversion: a bidirectional map for the four types that pair one-to-one,
 * and an inverse map built from it that also sends ValueAdded to Feature. Because of that extra
 * entry, ValueAdded converts to Feature and comes back as Feature, not as ValueAdded. The
 * predicates throw NullPointerException on null before comparing constants by identity.
 */
package com.amazon.avod.playbackclient.utils;

import com.amazon.atvplaybackdevice.types.VideoMaterialType;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class VideoMaterialTypeUtils {

    /**
     * ImmutableBiMap.of rejects duplicate values as well as duplicate keys, so each ContentType
     * here must pair with a distinct VideoMaterialType for inverse() below to work.
     */
    private static final ImmutableBiMap<ContentType, VideoMaterialType> PLAYERS_CONTENT_TYPES = Preconditions2.checkFullKeyMapping(
            ContentType.class, ImmutableBiMap.of(
                    ContentType.Trailer, VideoMaterialType.Trailer,
                    ContentType.Feature, VideoMaterialType.Feature,
                    ContentType.LiveStreaming, VideoMaterialType.LiveStreaming,
                    ContentType.External, VideoMaterialType.External));

    /**
     * Declared after PLAYERS_CONTENT_TYPES because static initializers run in declaration order.
     * The builder fails at build() on a repeated key, so ValueAdded must not also be a value in
     * the bimap.
     */
    private static final Map<VideoMaterialType, ContentType> PLAYERS_CONTENT_TYPES_INVERSE =
            ImmutableMap.<VideoMaterialType, ContentType>builder()
                    .putAll(PLAYERS_CONTENT_TYPES.inverse())
                    // ValueAdded is also played as Feature
                    .put(VideoMaterialType.ValueAdded, ContentType.Feature)
                    .build();

    public static boolean isFeature(@Nonnull final VideoMaterialType videoMaterialType) {
        Preconditions.checkNotNull(videoMaterialType, "videoMaterialType");
        return videoMaterialType == VideoMaterialType.Feature;
    }

    public static boolean isTrailer(@Nonnull final VideoMaterialType videoMaterialType) {
        Preconditions.checkNotNull(videoMaterialType, "videoMaterialType");
        return videoMaterialType == VideoMaterialType.Trailer;
    }

    /**
     * True only for External and LiveStreaming; for example, Trailer or Feature give false.
     */
    public static boolean isLive(@Nonnull final VideoMaterialType videoMaterialType) {
        Preconditions.checkNotNull(videoMaterialType, "videoMaterialType");
        return isExternal(videoMaterialType) || isLiveSubscription(videoMaterialType);
    }

    public static boolean isExternal(@Nonnull final VideoMaterialType videoMaterialType) {
        Preconditions.checkNotNull(videoMaterialType, "videoMaterialType");
        return videoMaterialType == VideoMaterialType.External;
    }

    public static boolean isLiveSubscription(@Nonnull final VideoMaterialType videoMaterialType) {
        Preconditions.checkNotNull(videoMaterialType, "videoMaterialType");
        return videoMaterialType == VideoMaterialType.LiveStreaming;
    }

    /**
     * Compares typeString against each constant's getValue() without regard to case and returns
     * the first match in declaration order. A null typeString matches nothing, because
     * equalsIgnoreCase returns false for null, so the result is absent.
     */
    @Nonnull
    public static Optional<VideoMaterialType> fromString(@Nullable final String typeString) {
        for (final VideoMaterialType videoMaterialType : VideoMaterialType.values()) {
            if (videoMaterialType.getValue().equalsIgnoreCase(typeString)) {
                return Optional.of(videoMaterialType);
            }
        }
        return Optional.absent();
    }

    @Nonnull
    public static ContentType toPlayersContentType(@Nonnull final VideoMaterialType videoMaterialType) {
        Preconditions.checkNotNull(videoMaterialType, "videoMaterialType");
        return PLAYERS_CONTENT_TYPES_INVERSE.get(videoMaterialType);
    }

    @Nonnull
    public static VideoMaterialType fromPlayersContentType(@Nonnull final ContentType contentType) {
        Preconditions.checkNotNull(contentType, "contentType");
        return PLAYERS_CONTENT_TYPES.get(contentType);
    }
}
