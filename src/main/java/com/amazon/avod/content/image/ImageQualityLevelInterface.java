/*
 * Declares what an image quality level must answer beyond QualityLevel: chunk index bounds, image
 * and thumbnail durations, thumbnail size and layout, and conversions between media time in
 * nanoseconds and chunk or thumbnail indexes.
 */
package com.amazon.avod.content.image;

import com.amazon.avod.content.smoothstream.manifest.QualityLevel;

import javax.annotation.Nullable;

/**
 * Interface for an image quality level that needs to be implemented by image streaming levels (BIF)
 */
public interface ImageQualityLevelInterface extends QualityLevel {

    boolean isInitialized();

    long getFirstChunkIndex();

    long getLastChunkIndex();

    long getImageDurationNanos();

    long getThumbnailDurationNanos();

    int getThumbnailHeightInPixels();

    int getThumbnailWidthInPixels();

    int getChunkNumCol();

    int getChunkNumRow();

    int getTotalThumbnailPerChunk();

    long getThumbnailTimeInNanos(long chunkIndex, int thumbnailIndex);

    long getChunkIndexFromNanos(long mediaTimeNanos);

    int getThumbnailIndexFromNanos(long mediaTimeNanos);

    /**
     * May return null, so callers must handle a chunk that has no URL.
     */
    @Nullable
    String getImageMediaUrl(final int chunkIndex);

    int getAvailabilityTimeOffsetSeconds();
}
