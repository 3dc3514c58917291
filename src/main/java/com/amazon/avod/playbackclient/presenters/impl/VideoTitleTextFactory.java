package com.amazon.avod.playbackclient.presenters.impl;

import com.amazon.avod.playbackclient.playerchrome.models.CatalogMetadata;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An interface to create primary and secondary video title text.
 */
public interface VideoTitleTextFactory {

    /**
     * Create VideoTitleText based on TitleData.
     *
     * @param videoType The video type the displayed video. Must be non-null.
     * @param catalogMetadata The TitleData for the video. May be null.
     *
     * @return The primary and secondary video title text.
     */
    @Nonnull
    VideoTitleText createVideoTitleTextFromTitleData(@Nonnull String videoType,
            final @Nullable CatalogMetadata catalogMetadata);
}
