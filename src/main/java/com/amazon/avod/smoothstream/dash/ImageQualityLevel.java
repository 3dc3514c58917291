/*
 * Models one thumbnail-tile quality level of a DASH image stream, where each chunk is a single
 * image holding a grid of thumbnails. The factory constructs it and runs initialize, which reads
 * timing, the media template, the start number and the "COLSxROWS" grid from the native manifest
 * through the three handles. Any failure there only logs and leaves the level uninitialized, so
 * callers must check isInitialized(). The timing fields then convert between chunk numbers,
 * thumbnail positions inside a grid and stream timestamps in nanoseconds. Per-thumbnail duration
 * and pixel size come from dividing the chunk duration and the max width or height by the grid
 * dimensions.
 */
package com.amazon.avod.smoothstream.dash;

import com.amazon.avod.content.image.ImageQualityLevelInterface;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Quality level of a DASH image (thumbnail tile) stream.
 */
public class ImageQualityLevel extends DashQualityLevel implements ImageQualityLevelInterface {

    /**
     * Handles passed back to the native manifest to query this representation's SegmentTemplate.
     */
    private final long mPeriodHandle;
    private final long mAdaptationSetHandle;

    // Image specific media attributes.
    private int mChunkNumCol;
    private int mChunkNumRow;
    private final long mPeriodStartNanos;
    /**
     * Duration of one whole chunk image, that is, of the full grid of thumbnails.
     */
    private long mImageDurationNanos;

    // TimeLine attributes.
    private long mStreamStartNanos;
    /**
     * mStreamStartNanos is the timestamp at which chunk number mChunkStartNumber begins.
     */
    private long mPresentationTimeOffsetNanos;

    // SegmentTemplate attributes.
    private int mChunkStartNumber;
    private String mImageMediaUrlBase;
    private int mAvailabilityTimeOffsetSeconds;

    /**
     * Set only as the last step of a fully successful initialize; the time-conversion methods
     * refuse to run while it is false.
     */
    private boolean mIsInitialized = false;

    /**
     * -1 means the period end is unknown, and getLastChunkIndex then returns -1.
     */
    private final long mPeriodEndNanos;

    private ImageQualityLevel(@Nonnull final DashManifestJni manifestJni,
            final long periodHandle,
            final long adaptationSetHandle,
            final long qualityLevelHandle,
            final boolean usesSegmentTemplate,
            final long periodStartNanos,
            final long periodEndNanos) {
        super(manifestJni, qualityLevelHandle, usesSegmentTemplate);
        mPeriodHandle = periodHandle;
        mAdaptationSetHandle = adaptationSetHandle;
        mPeriodStartNanos = periodStartNanos;
        mPeriodEndNanos = periodEndNanos;
    }

    @Nonnull
    public static ImageQualityLevel createImageQualityLevel(@Nonnull final DashManifestJni manifestJni,
            final long periodHandle,
            final long adaptationSetHandle,
            final long qualityLevelHandle,
            final boolean usesSegmentTemplate,
            final long periodStartNanos,
            final long periodEndNanos)
    {
        final ImageQualityLevel newImageQualityLevel = new ImageQualityLevel(manifestJni,
                periodHandle,
                adaptationSetHandle,
                qualityLevelHandle,
                usesSegmentTemplate,
                periodStartNanos,
                periodEndNanos);
        // Initialization failures do not throw, so the returned object may be uninitialized.
        newImageQualityLevel.initialize(manifestJni);

        return newImageQualityLevel;
    }

    private void initialize(@Nonnull final DashManifestJni manifestJni) {
        EssentialProperty essentialProperty;
        // The first essential property carries the grid size; without it every timing field stays
        // at zero.
        if ((essentialProperty = manifestJni.getEssentialProperty(mQualityLevelHandle, 0)) == null) {
            PlayerDLog.devf("No essential property found for image stream. Aborting initialization");
            return;
        }

        try {
            final long durationInTimescale
                    = manifestJni.getDurationFromSegmentTemplate(mPeriodHandle, mAdaptationSetHandle, mQualityLevelHandle);
            final long timescaleFromSegmentTemplate
                    = manifestJni.getTimescaleFromSegmentTemplate(mPeriodHandle, mAdaptationSetHandle, mQualityLevelHandle);

            // The timescale is a divisor below, so a zero or negative value stops initialization
            // here.
            if (timescaleFromSegmentTemplate <= 0) {
                PlayerDLog.errorf("ImageQualityLevel malformed duration=%s timescale=%s",
                        durationInTimescale, timescaleFromSegmentTemplate);
                return;
            }

            mImageDurationNanos = TimeSpan.nanosecondsFromTimeScale(durationInTimescale, timescaleFromSegmentTemplate);

            // Integer division drops fractional seconds, e.g. an offset of 5500 at timescale 1000
            // becomes 5.
            mAvailabilityTimeOffsetSeconds = (int)(manifestJni.
                    getAvailabilityTimeOffsetFromSegmentTemplate(mPeriodHandle, mAdaptationSetHandle, mQualityLevelHandle)
                    / timescaleFromSegmentTemplate);
            mImageMediaUrlBase = manifestJni
                    .getMediaFromSegmentTemplate(mPeriodHandle, mAdaptationSetHandle, mQualityLevelHandle);
            mChunkStartNumber = manifestJni
                    .getStartNumberFromSegmentTemplate(mPeriodHandle, mAdaptationSetHandle, mQualityLevelHandle);

            final long presentationTimeOffsetInTimescale = manifestJni
                    .getPresentationTimeOffsetFromSegmentTemplate(mPeriodHandle, mAdaptationSetHandle, mQualityLevelHandle);
            // This repeats the same query used for timescaleFromSegmentTemplate.
            final long timescale4PresentationTimeOffset = manifestJni
                    .getTimescaleFromSegmentTemplate(mPeriodHandle, mAdaptationSetHandle, mQualityLevelHandle);
            mPresentationTimeOffsetNanos = TimeSpan.nanosecondsFromTimeScale(presentationTimeOffsetInTimescale, timescale4PresentationTimeOffset);
            // With the period starting at 100 s and a presentation time offset of 10 s, the chunk
            // timeline begins at 90 s.
            mStreamStartNanos = mPeriodStartNanos - mPresentationTimeOffsetNanos;

            // The limit of 2 keeps only the first "x" as separator: "10x5" gives columns 10 and
            // rows 5, "10x5x2" leaves "5x2", which fails parseInt, and a value with no "x" fails
            // the length check.
            String[] split = essentialProperty.getValue().split("x", 2);
            Preconditions.checkArgument(split.length == 2,
                    String.format("invalid essentialproperty value: %s", essentialProperty.getValue()));
            mChunkNumCol = Integer.parseInt(split[0]);
            mChunkNumRow = Integer.parseInt(split[1]);
            Preconditions.checkArgument(mChunkNumRow > 0 && mChunkNumCol > 0,
                    String.format("invalid essentialproperty tile dimensions: column: %s, row: %s",
                            mChunkNumCol, mChunkNumRow));
        } catch (IllegalArgumentException e) {
            // NumberFormatException is an IllegalArgumentException, so bad numbers land here with
            // the Preconditions failures; fields assigned earlier in the try keep their values.
            PlayerDLog.warnf("Caught exception trying to parse tile dimensions: %s, value: %s", e, essentialProperty.getValue());
            return;
        }

        mIsInitialized = true;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ImageQualityLevel)) {
            return false;
        }
        ImageQualityLevel that = (ImageQualityLevel) o;
        // Equality and hashCode use only the values parsed from the manifest, not the handles,
        // mPeriodEndNanos, mStreamStartNanos or any superclass state such as max width and height.
        return mPeriodStartNanos == that.mPeriodStartNanos
                && mAvailabilityTimeOffsetSeconds == that.mAvailabilityTimeOffsetSeconds
                && mPresentationTimeOffsetNanos == that.mPresentationTimeOffsetNanos
                && mChunkNumCol == that.mChunkNumCol
                && mChunkNumRow == that.mChunkNumRow
                && mImageDurationNanos
                    == that.mImageDurationNanos
                && Objects.equal(mImageMediaUrlBase, that.mImageMediaUrlBase)
                && mChunkStartNumber == that.mChunkStartNumber;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mPeriodStartNanos, mAvailabilityTimeOffsetSeconds,
                mPresentationTimeOffsetNanos, mChunkNumCol, mChunkNumRow,
                mImageDurationNanos, mImageMediaUrlBase, mChunkStartNumber);
    }

    @Nonnull
    @Override
    public String toString() {
        // For example "10x5 image:1600wx900hx50s" for a 10 by 5 grid, 1600 by 900 pixels and 50 s
        // chunks.
        return String.format(Locale.ENGLISH,
                "%sx%s image:%swx%shx%ss",
                getChunkNumCol(),
                getChunkNumRow(),
                getMaxWidth(),
                getMaxHeight(),
                TimeUnit.NANOSECONDS.toSeconds(getImageDurationNanos()));
    }

    @Override
    public boolean isInitialized() {
        return mIsInitialized;
    }

    @Override
    public int getAvailabilityTimeOffsetSeconds() {
        return mAvailabilityTimeOffsetSeconds;
    }

    @Override
    @Nullable
    public String getImageMediaUrl(final int chunkIndex) {
        // The chunk number and the SegmentTemplate media string go to the inherited buildUri.
        return buildUri(mImageMediaUrlBase, chunkIndex);
    }

    @Override
    public long getImageDurationNanos() {
        return mImageDurationNanos;
    }

    @Override
    public long getThumbnailTimeInNanos(final long chunkIndex, final int thumbnailIndex) {
        Preconditions.checkState(mIsInitialized, "cannot call getThumbnailTimeInNanos before initialization");
        // Start number 1, 50 s chunks, a 10x5 grid (1 s per thumbnail) and stream start 90 s:
        // chunk 3, thumbnail 7 gives (3-1)*50 + 7*1 + 90 = 197 s.
        return (chunkIndex - mChunkStartNumber) * mImageDurationNanos
                + thumbnailIndex * getThumbnailDurationNanos()
                + mStreamStartNanos;
    }

    @Override
    public long getChunkIndexFromNanos(final long timestampNanos) {
        Preconditions.checkState(mIsInitialized, "cannot call getChunkIndexFromNanos before initialization");
        // Guards the division below when the parsed duration was zero.
        if (mImageDurationNanos == 0) {
            PlayerDLog.warnf("ImageDuration is 0");
            return 0;
        }
        // Inverse of getThumbnailTimeInNanos: 197 s gives (197-90)/50 + 1 = 3. Long division
        // truncates toward zero, so times before the stream start are not rounded down.
        return (timestampNanos - mStreamStartNanos) / mImageDurationNanos + mChunkStartNumber;
    }

    @Override
    public int getThumbnailIndexFromNanos(final long timestampNanos) {
        Preconditions.checkState(mIsInitialized, "cannot call getThumbnailIndexFromNanos before initialization");
        if (mImageDurationNanos == 0) {
            PlayerDLog.warnf("ImageDuration is 0");
            return 0;
        }
        if (getThumbnailDurationNanos() == 0) {
            PlayerDLog.warnf("EssentialProperty contains 0");
            return 0;
        }
        // Offset within the chunk divided by thumbnail duration: (197-90) % 50 = 7, and 7 / 1 s =
        // thumbnail 7. The remainder is negative for times before the stream start.
        return (int)((timestampNanos - mStreamStartNanos) % mImageDurationNanos / getThumbnailDurationNanos());
    }

    @Override
    public long getFirstChunkIndex() {
        return mChunkStartNumber;
    }

    @Override
    public long getLastChunkIndex() {
        if (mPeriodEndNanos == -1) {
            return -1;
        }
        // Counts chunks from the timeline start to the period end, rounding up to include a
        // partial final chunk: period 100 s to 300 s with a 10 s offset gives 210 / 50 = 4.2, so 5
        // chunks and last number 1 + 5 - 1 = 5.
        long chunkNum = (long)Math.ceil(
                (mPeriodEndNanos - mPeriodStartNanos + mPresentationTimeOffsetNanos)
                        / (double)mImageDurationNanos
                );
        return mChunkStartNumber + chunkNum - 1;
    }

    @Override
    public int getChunkNumCol() {
        return mChunkNumCol;
    }

    @Override
    public int getChunkNumRow() {
        return mChunkNumRow;
    }

    /* package */
    int setChunkNumCol(final int newChunkNumCol) {
        // These setters bypass the positive-size check in initialize, which is one reason the
        // getters below guard against zero.
        mChunkNumCol = newChunkNumCol;
        return mChunkNumCol;
    }

    /* package */
    int setChunkNumRow(final int newChunkNumRow) {
        mChunkNumRow = newChunkNumRow;
        return mChunkNumRow;
    }

    @Override
    public int getTotalThumbnailPerChunk() {
        // With a zero dimension the product is zero and a warning is logged.
        final int total = mChunkNumCol * mChunkNumRow;
        if (total == 0) {
            PlayerDLog.warnf("EssentialProperty contains 0");
            return 0;
        }
        return total;
    }

    @Override
    public int getThumbnailWidthInPixels() {
        if (mChunkNumCol == 0) {
            PlayerDLog.warnf("EssentialProperty contains 0");
            return 0;
        }
        // Integer division, e.g. 1600 pixels over 10 columns gives 160.
        return getMaxWidth() / mChunkNumCol;
    }

    @Override
    public int getThumbnailHeightInPixels() {
        if (mChunkNumRow == 0) {
            PlayerDLog.warnf("EssentialProperty contains 0");
            return 0;
        }
        return getMaxHeight() / mChunkNumRow;
    }

    @Override
    public long getThumbnailDurationNanos() {
        final int total = getTotalThumbnailPerChunk();
        if (total == 0) {
            PlayerDLog.warnf("EssentialProperty contains 0");
            return 0;
        }
        // 50 s over 50 thumbnails gives 1 s; any remainder nanoseconds are dropped.
        return mImageDurationNanos / total;
    }
}
