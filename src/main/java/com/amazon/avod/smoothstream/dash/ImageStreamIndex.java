/*
 * Indexes one image adaptation set within a single DASH period. The constructor passes the
 * superclass values read from the AuxiliaryCardsConfig singleton, records the period id and
 * derives the period end from the next period's start. newTypedQualityLevel overrides the
 * superclass hook to build ImageQualityLevel objects that share this period's handle, start and
 * end. URL requests cast the quality level back to ImageQualityLevel and pass its base URL, filled
 * media template and init-segment source URL to the inherited getUrl. Period lookups answer only
 * for this index's own period.
 */
package com.amazon.avod.smoothstream.dash;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.AuxiliaryCardsConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.image.ImageStreamIndexInterface;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Image Stream index for DASH manifests.
 */

public class ImageStreamIndex extends DashStreamIndex implements ImageStreamIndexInterface {
    /**
     * The caller's period count, reported as is, even though this index covers only mPeriodId.
     */
    private final int mNumPeriods;
    private final long mPeriodEndTimeNanos;
    private final String mPeriodId;

    private ImageStreamIndex(@Nonnull final DashManifestJni manifestJni,
            final long adaptationSetHandle,
            final long periodHandle,
            final long nextPeriodHandle,
            final long streamHandle,
            final int streamIndex,
            final boolean isSegmentListBased,
            final long parentPeriodStartTimeNanos,
            @Nonnull final DrmScheme drmScheme,
            @Nonnull final SmoothStreamingPlaybackConfig playbackConfig,
            @Nonnull final PlaybackPmetMetricReporter playbackPmetMetricReporter,
            final int numPeriods,
            final int indexOfAdaptationSetInPeriod)
    {
        // Both configuration values are read from the AuxiliaryCardsConfig singleton when each
        // index is constructed.
        super(manifestJni,
                adaptationSetHandle,
                periodHandle,
                streamHandle,
                streamIndex,
                isSegmentListBased,
                parentPeriodStartTimeNanos,
                drmScheme,
                playbackConfig,
                playbackPmetMetricReporter,
                AuxiliaryCardsConfig.getInstance().shouldUseInitSegmentSourceUrl(),
                indexOfAdaptationSetInPeriod,
                false,
                AuxiliaryCardsConfig.getInstance().singleTrackAudioAuxCardAudioTrackIdLanCode());
        mNumPeriods = numPeriods;
        // A handle of -1 means there is no next period, so the end time is unknown
        mPeriodEndTimeNanos = nextPeriodHandle != -1L
                              ? TimeSpan.nanosecondsFromTimeScale(mManifestJni.getPeriodStartTime(nextPeriodHandle), mManifestTimescale)
                              : -1;
        // Requests that carry a period id are compared against this value.
        mPeriodId = mManifestJni.getPeriodIdString(periodHandle);
    }

    public static ImageStreamIndex createImageStreamIndex(
            @Nonnull final DashManifestJni manifestJni,
            final long adaptationSetHandle,
            final long periodHandle,
            final long nextPeriodHandle,
            final long streamhandle,
            final int streamIndex,
            final boolean isSegmentListBased,
            final long parentTimeOffsetNanos,
            @Nonnull final DrmScheme drmScheme,
            final int numPeriods,
            final int indexOfAdaptationSetInPeriod)
    {
        // The constructor is private, so each instance is built here with the shared playback
        // config and metric reporter singletons.
        return new ImageStreamIndex(
                manifestJni,
                adaptationSetHandle,
                periodHandle,
                nextPeriodHandle,
                streamhandle,
                streamIndex,
                isSegmentListBased,
                parentTimeOffsetNanos,
                drmScheme,
                SmoothStreamingPlaybackConfig.INSTANCE,
                PlaybackPmetMetricReporter.getInstance(),
                numPeriods,
                indexOfAdaptationSetInPeriod);
    }

    /**
     * Only delegates; no image-specific setup is added.
     */
    @Override
    public void initializeIndex() throws ContentException {
        // call the super
        super.initializeIndex();
    }

    /**
     * Creates an <code>ImageQualityLevel</code> using a handle from DashManifestJni.
     * @param index The index of the quality level in the adaptation set.
     */
    @Override
    protected DashQualityLevel newTypedQualityLevel(final int index) {
        // The native handle for the representation at this position; usesSegmentTemplate is passed
        // as the inverse of mIsSegmentListBased.
        final long qualityLevelHandle = mManifestJni.getStreamQualityLevel(mAdaptationSetHandle, index);
        return ImageQualityLevel.createImageQualityLevel(mManifestJni,
                mPeriodHandle,
                mAdaptationSetHandle,
                qualityLevelHandle,
                !mIsSegmentListBased,
                mPeriodStartTimeNanos,
                mPeriodEndTimeNanos);
    }

    /**
     * @param quality The quality to query; must be an ImageQualityLevel.
     * @param thumbnailIndex Index filled into the media URL template.
     * @return chunk URL.
     */
    @Nonnull
    @Override
    public String getImageUrl(final @Nullable String streamTimeInNanos,
            final @Nonnull QualityLevel quality,
            final int thumbnailIndex,
            final @Nonnull String periodId)
    {
        Preconditions.checkNotNull(quality, "quality");
        Preconditions.checkNotNull(periodId, "periodId");
        // The period id is only checked here; it does not take part in building the URL.
        Preconditions2.checkStateWeakly(periodId.equals(mPeriodId), "periodId doesn't match");
        return getUrl(streamTimeInNanos, quality, thumbnailIndex);
    }

    @Nonnull
    @Override
    public String getUrl(@Nullable final String streamTimeInNanos, final @Nonnull QualityLevel quality, final int thumbnailIndex) {
        Preconditions.checkNotNull(quality, "quality");
        // A null from castTo, i.e. a non-image level, becomes an IllegalArgumentException. The
        // thumbnailIndex argument is used as the chunk number in the media template.
        ImageQualityLevel qualityLevel = CastUtils.castTo(quality, ImageQualityLevel.class);
        if (qualityLevel == null) {
            throw new IllegalArgumentException("Given quality level is not a ImageQualityLevel");
        }
        return getUrl(streamTimeInNanos,
                qualityLevel.getBaseUrl(),
                qualityLevel.getImageMediaUrl(thumbnailIndex),
                qualityLevel.getInitializationSegmentSourceUrl());
    }

    @Override
    @Nonnull
    public ImageQualityLevel[] getSortedImageQualityLevels(final @Nonnull String periodId) {
        Preconditions.checkNotNull(periodId, "periodId");
        Preconditions2.checkStateWeakly(periodId.equals(mPeriodId), "periodId doesn't match");
        // the sort order is thumbnails per chunk, then thumbnail duration
        final ImageQualityLevel[] res = Arrays.copyOf(mQualityLevels, mQualityLevels.length, ImageQualityLevel[].class);
        Arrays.sort(res, new Comparator<ImageQualityLevel>() {
            @Override
            public int compare(final ImageQualityLevel o1, final ImageQualityLevel o2) {
                // A 10x5 grid (50 per chunk) sorts before 10x10 (100); ties go to the shorter
                // thumbnail duration. Uninitialized levels report 0 and sort first.
                int res = Ints.compare(o1.getTotalThumbnailPerChunk(), o2.getTotalThumbnailPerChunk());
                return res == 0
                       ? Longs.compare(o1.getThumbnailDurationNanos(), o2.getThumbnailDurationNanos())
                       : res;
            }
        });
        return res;
    }

    @Override
    public int getNumPeriods() {
        return mNumPeriods;
    }

    @Nullable
    @Override
    public String getPeriodIdWithTimestampNanos(final long timestampNanos) {
        // The upper bound is checked only when mPeriodEndTimeNanos is known.
        if (timestampNanos >= mPeriodStartTimeNanos
                && (mPeriodEndTimeNanos == -1 || timestampNanos < mPeriodEndTimeNanos)) {
            return mPeriodId;
        } else {
            return null;
        }
    }

    @Nonnull
    @Override
    public Set<String> getAllPeriodIds() {
        // Always a one-element set holding this index's period id.
        return Sets.newHashSet(mPeriodId);
    }
}
