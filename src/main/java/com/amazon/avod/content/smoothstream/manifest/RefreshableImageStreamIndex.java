/*
 * Exposes the image-specific reads (period count, sorted image quality levels, period lookup by
 * timestamp, period IDs and image URLs) over whichever stream index the inherited refreshable
 * wrapper currently holds. Each method follows the same pattern. It takes the inherited read lock,
 * views mLatestStreamIndex as an ImageStreamIndexInterface through CastUtils, delegates the call,
 * and releases the lock in a finally block, so the lock is released even when the delegate throws.
 * The wrapper is built only for image streams, as RefreshableManifest.newManifest does.
 */
package com.amazon.avod.content.smoothstream.manifest;

import com.amazon.avod.content.image.ImageQualityLevelInterface;
import com.amazon.avod.content.image.ImageStreamIndexInterface;
import com.amazon.avod.util.CastUtils;
import com.google.common.base.Preconditions;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Thin simple wrapper around an image {@link StreamIndex} that exposes the {@link ImageStreamIndexInterface}
 * reads into the underlying object under the read lock, so that the underlying index can be refreshed.
 */
public class RefreshableImageStreamIndex extends RefreshableStreamIndex implements ImageStreamIndexInterface {

    /**
     * Rejects a null index here with a message naming the argument, before the superclass ever
     * stores it.
     */
    public RefreshableImageStreamIndex(@Nonnull final StreamIndex originalStreamIndex) {
        super(Preconditions.checkNotNull(originalStreamIndex, "originalStreamIndex"));
    }

    @Override
    public int getNumPeriods() {
        readLock();
        try {
            // The cast is repeated on each call rather than cached, because a refresh may replace
            // mLatestStreamIndex between calls.
            return CastUtils.castTo(mLatestStreamIndex, ImageStreamIndexInterface.class).getNumPeriods();
        } finally {
            unlock();
        }
    }

    @Override
    @Nonnull
    public ImageQualityLevelInterface[] getSortedImageQualityLevels(@Nonnull final String periodId) {
        readLock();
        try {
            return CastUtils.castTo(mLatestStreamIndex, ImageStreamIndexInterface.class).getSortedImageQualityLevels(periodId);
        } finally {
            unlock();
        }
    }

    @Override
    @Nonnull
    public String getPeriodIdWithTimestampNanos(final long timestampNanos) {
        readLock();
        try {
            return CastUtils.castTo(mLatestStreamIndex, ImageStreamIndexInterface.class).getPeriodIdWithTimestampNanos(timestampNanos);
        } finally {
            unlock();
        }
    }

    @Override
    @Nonnull
    public Set<String> getAllPeriodIds() {
        readLock();
        try {
            return CastUtils.castTo(mLatestStreamIndex, ImageStreamIndexInterface.class).getAllPeriodIds();
        } finally {
            unlock();
        }
    }

    @Override
    @Nonnull
    public String getImageUrl(@Nullable final String periodId, @Nonnull final QualityLevel qualityLevel,
            final int imageIndex, @Nonnull final String videoPeriodId) {
        readLock();
        try {
            return CastUtils.castTo(mLatestStreamIndex, ImageStreamIndexInterface.class)
                    .getImageUrl(periodId, qualityLevel, imageIndex, videoPeriodId);
        } finally {
            unlock();
        }
    }
}
