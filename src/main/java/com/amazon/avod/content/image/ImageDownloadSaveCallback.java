/*
 * Saves one downloaded trickplay image chunk and records its thumbnails in the trickplay manifest,
 * keyed by timecode. save writes the downloaded bytes to a parent file. A chunk with one thumbnail
 * is recorded as it is; otherwise the parent is decoded as a grid, and saveThumbnail crops,
 * re-encodes and stores each selected tile, stepping by the pass granularity in the pass
 * direction. Each tile is first checked by shouldSave against the expected period or chunk URL,
 * and tiles already in the manifest are skipped.
 */
package com.amazon.avod.content.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.downloadservice.SaveCallback;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class ImageDownloadSaveCallback implements SaveCallback {
    private final ImageFileManager mImageFileManager;
    private final TrickplayManifest mTrickplayManifest;
    /**
     * Added to each thumbnail's media-relative time to give the timecode used as the manifest key.
     */
    private final long mManifestAvailabilityStartTimeMillis;
    private final ImageDownloadAttribute mImageDownloadAttribute;
    private final ImageQualityLevelInterface mImageQualityLevel;
    private final long mChunkIndex;
    /**
     * Mutable cursor for the tile loop in save. It starts at stopThumbnailIndex and ends past the
     * last tile (forward) or below zero (backward), so a second save call on the same instance
     * stores no tiles.
     */
    private int mThumbnailIndex;
    private final String mPeriodId;
    private final String mImageUrl;
    private final ImageStreamIndexInterface mImageStreamIndex;
    private final int mImageHorizontalResolution;
    /**
     * Used by shouldSave to rebuild the URL a tile would have come from, based on the current
     * content URL.
     */
    private ContentUrlSelector mContentUrlSelector;

    /**
     * @param imageFileManager the ImageFileManager
     * @param trickplayManifest the current manifest
     * @param manifestAvailabilityStartTimeMillis manifest's start time, can be used to generate timecode
     * @param imageDownloadAttribute the attribute
     * @param imageQualityLevel the image quality level downloading.
     * @param chunkIndex the chunkIndex of the current image downloading.
     * @param stopThumbnailIndex the thumbnail index to start saving from, in terms of current
     *                           download direction.
     * @param periodId ImageDownloadCallback needs to validate that it is loading trickplay images from a expected
     *                 period. {@link ImageStreamIndexInterface#getPeriodIdWithTimestampNanos} will be used for this
     *                 comparison.
     * @param imageUrl the url of the chunk for the image. This will be used to validate that
     *                 an image download request is for part of the currently selected asset. {@link ImageDownloadSaveCallback#shouldSave}
     * @param imageStreamIndex The image stream index mapping playback timestamp to image quality level
     * @param imageHorizontalResolution the horizontal resolution for the image
     * @param contentUrlSelector the ContentUrlSelector for current content
     */
    public ImageDownloadSaveCallback(@Nonnull final ImageFileManager imageFileManager,
                                     @Nonnull final TrickplayManifest trickplayManifest,
                                     final long manifestAvailabilityStartTimeMillis,
                                     @Nonnull final ImageDownloadAttribute imageDownloadAttribute,
                                     @Nonnull final ImageQualityLevelInterface imageQualityLevel,
                                     final long chunkIndex,
                                     final int stopThumbnailIndex,
                                     @Nonnull final String periodId,
                                     @Nonnull final String imageUrl,
                                     @Nonnull final ImageStreamIndexInterface imageStreamIndex,
                                     final int imageHorizontalResolution,
                                     @Nonnull final ContentUrlSelector contentUrlSelector) {
        mImageFileManager = Preconditions.checkNotNull(imageFileManager, "imageFileManager");
        mTrickplayManifest = Preconditions.checkNotNull(trickplayManifest, "trickplayManifest");
        mManifestAvailabilityStartTimeMillis = manifestAvailabilityStartTimeMillis;
        mImageDownloadAttribute = Preconditions.checkNotNull(imageDownloadAttribute, "downloadAttribute");
        mImageQualityLevel = Preconditions.checkNotNull(imageQualityLevel, "imageQualityLevel");
        mChunkIndex = chunkIndex;
        // The start index is given in the pass direction, so for BACKWARD it is the highest tile
        // index to save.
        mThumbnailIndex = stopThumbnailIndex;
        mPeriodId = Preconditions.checkNotNull(periodId, "periodId");
        mImageUrl = Preconditions.checkNotNull(imageUrl);
        mImageStreamIndex = Preconditions.checkNotNull(imageStreamIndex);
        mImageHorizontalResolution = imageHorizontalResolution;
        mContentUrlSelector = Preconditions.checkNotNull(contentUrlSelector);
    }

    /** {@inheritDoc} */
    @Override
    public void save(InputStream contentInputStream, int contentLength) throws MediaException {
        // Timecode of tile 0; it is used only when the chunk holds a single thumbnail.
        final long timecodeMillis = getThumbnailTimecodeMillis(mChunkIndex, 0, mImageQualityLevel);
        // The parent file is named by quality level hash and chunk index; for example, hash 7 and
        // chunk 12 give "7_12".
        final File parentImage = mImageFileManager.createFile(String.format(Locale.ENGLISH, "%d_%d", mImageQualityLevel.hashCode(), mChunkIndex));
        mImageFileManager.saveToFile(contentInputStream, contentLength, parentImage);

        // A single-thumbnail chunk needs no cropping: the saved file is itself the thumbnail. It
        // is kept rather than deleted, and no shouldSave or duplicate check applies to it.
        if (mImageQualityLevel.getTotalThumbnailPerChunk() == 1) {
            mTrickplayManifest.put(timecodeMillis, parentImage.getAbsolutePath());
            return;
        }

        PlayerDLog.devf("ImageDownloader %s saveChunk periodId: %s chunkIndex: %s", mImageDownloadAttribute, mPeriodId, mChunkIndex);

        try {
            // BitmapFactory returns null instead of throwing when it cannot decode, so the null is
            // turned into a CDN error here.
            final Bitmap bitmapMain = BitmapFactory.decodeFile(parentImage.getAbsolutePath());
            if (bitmapMain == null) {
                throw new ContentException(ContentException.ContentError.CDN_ERROR, "Failed to decode parent image.");
            }

            // Converts the pass granularity into a tile step. For example, 40 s granularity with
            // 10 s thumbnails gives 40/10*factor = 4 with factor 1, so every fourth tile is saved.
            // Thumbnail duration is truncated to whole seconds first.
            final int downloadGranularityInThumbnails = mImageDownloadAttribute.getDownloadGranularityInThumbnails((int) TimeUnit.NANOSECONDS.toSeconds(mImageQualityLevel.getThumbnailDurationNanos()));
            switch (mImageDownloadAttribute.getDirection()) {
                case FORWARD:
                    // Forward example: start 1, step 4 and 16 tiles per chunk save tiles 1, 5, 9
                    // and 13.
                    while (mThumbnailIndex < mImageQualityLevel.getTotalThumbnailPerChunk()) {
                        saveThumbnail(bitmapMain, mThumbnailIndex);
                        mThumbnailIndex += downloadGranularityInThumbnails;
                    }
                    break;
                case BACKWARD:
                    // Backward example: start 14 with step 4 saves tiles 14, 10, 6 and 2, and
                    // stops once the index drops below zero.
                    while (mThumbnailIndex >= 0) {
                        saveThumbnail(bitmapMain, mThumbnailIndex);
                        mThumbnailIndex -= downloadGranularityInThumbnails;
                    }
                    break;
                default:
                    throw new IllegalStateException(String.format(Locale.ENGLISH, "Unknown download direction: %s", mImageDownloadAttribute.getDirection()));
            }
        } catch (final IOException | IllegalArgumentException exception) {
            throw new ContentException(ContentException.ContentError.CDN_ERROR, String.format(Locale.ENGLISH, "Failed to create child image tile: %s", exception));
        } finally {
            // Deletes the parent grid whether cropping succeeded or threw, since the manifest
            // references only the cropped tile files.
            mImageFileManager.deleteFile(parentImage);
        }
    }

    /**
     * Crops one tile out of the decoded grid and records it. It does nothing if the tile maps to
     * another URL or its timecode is already in the manifest.
     */
    private void saveThumbnail(final Bitmap bitmapMain, final int thumbnailIndex) throws ContentException, IOException {
        PlayerDLog.devf("ImageDownloader %s saveThumbnail periodId: %s chunkIndex: %s thumbnailIndex: %s", mImageDownloadAttribute, mPeriodId, mChunkIndex, mThumbnailIndex);

        final long timecodeMillis = getThumbnailTimecodeMillis(mChunkIndex, thumbnailIndex, mImageQualityLevel);

        // The check uses the media-relative nanosecond time, not the manifest timecode that
        // includes the availability start.
        if (!shouldSave(mImageQualityLevel.getThumbnailTimeInNanos(mChunkIndex, thumbnailIndex))) {
            PlayerDLog.devf("ImageDownloader %s shouldn't save thumbnail periodId: %s chunkIndex: %s thumbnailIndex: %s", mImageDownloadAttribute, mPeriodId, mChunkIndex, mThumbnailIndex);
            return;
        }

        // Skips tiles whose timecode any earlier save already mapped, so each timecode keeps its
        // first stored file.
        if (isThumbnailDownloaded(timecodeMillis)) {
            PlayerDLog.devf("ImageDownloader %s thumbnail is downloaded periodId: %s chunkIndex: %s thumbnailIndex: %s", mImageDownloadAttribute, mPeriodId, mChunkIndex, mThumbnailIndex);
            return;
        }

        // Tiles are numbered row by row. With 4 columns, tile 9 sits at row 2, column 1, so the
        // crop starts at (1*width, 2*height).
        final int rowIndex = thumbnailIndex / mImageQualityLevel.getChunkNumCol();
        final int columnIndex = thumbnailIndex % mImageQualityLevel.getChunkNumCol();
        final Bitmap bitmapChild = Bitmap.createBitmap(
                bitmapMain,
                columnIndex * mImageQualityLevel.getThumbnailWidthInPixels(),
                rowIndex * mImageQualityLevel.getThumbnailHeightInPixels(),
                mImageQualityLevel.getThumbnailWidthInPixels(),
                mImageQualityLevel.getThumbnailHeightInPixels()
        );

        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Re-encodes the tile as JPEG at quality 100 in memory, so its byte length is known before
        // saving.
        bitmapChild.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        final InputStream inputStreamChild = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        // The tile file name adds column then row to the parent's name; for example, "7_12_1_2"
        // for the tile above.
        final File imageFile = mImageFileManager.createFile(String.format(Locale.ENGLISH, "%d_%d_%d_%d",
                mImageQualityLevel.hashCode(), mChunkIndex, columnIndex, rowIndex));
        mImageFileManager.saveToFile(inputStreamChild, byteArrayOutputStream.toByteArray().length, imageFile);

        inputStreamChild.close();
        // The manifest entry is written only after the tile file has been saved.
        mTrickplayManifest.put(timecodeMillis, imageFile.getAbsolutePath());
    }

    /**
     * A null period means no period covers the time, so the tile is rejected. The request's own
     * period is accepted outright. For any other period, the URL that would be requested for that
     * time is rebuilt and compared with this chunk's URL.
     */
    private boolean shouldSave(final long thumbnailTimeNanos) {
        // Get the qualityLevel that would have been selected for downloading the thumbnail with thumbnailTimeNanos.
        // With that qualityLevel, determine whether the url matches the one we came from.
        final String periodId = mImageStreamIndex.getPeriodIdWithTimestampNanos(thumbnailTimeNanos);
        if (periodId == null) {
            return false;
        } else if (periodId.equals(mPeriodId)) {
            return true;
        }

        // Narrows the choice to levels at the device thumbnail width, falling back to all levels
        // when none match.
        final ImageQualityLevelInterface[] imageQualities = ImageDownloadUtil.filterImageQualities(
                mImageStreamIndex.getSortedImageQualityLevels(periodId), mImageHorizontalResolution
        );

        final ImageQualityLevelInterface qualityLevel;
        // Mirrors how each pass picks a level: forward takes the first filtered level, and
        // backward takes the level chosen for the pass granularity.
        switch (mImageDownloadAttribute.getDirection()) {
            case FORWARD:
                qualityLevel = imageQualities[0];
                break;
            case BACKWARD:
                qualityLevel = ImageDownloadUtil.selectQualityLevel(imageQualities, mImageDownloadAttribute.getDownloadGranularitySeconds());
                break;
            default:
                throw new IllegalStateException(String.format(Locale.ENGLISH, "Unknown download direction: %s", mImageDownloadAttribute.getDirection()));
        }

        // Maps the time to a chunk in the chosen level and builds that chunk's URL; the chunk
        // index is narrowed to int.
        final long chunkIndex = qualityLevel.getChunkIndexFromNanos(thumbnailTimeNanos);
        final String imageUrl = mImageStreamIndex.getImageUrl(mContentUrlSelector.getCurrentContentUrl().getUrl(), qualityLevel, (int) chunkIndex, periodId);
        PlayerDLog.devf("ImageDownloader %s save only if url matched: %s actual %s", mImageDownloadAttribute, mImageUrl, imageUrl);

        // Saving is allowed only on an exact string match with this chunk's URL.
        return imageUrl.equals(mImageUrl);
    }

    private boolean isThumbnailDownloaded(final long timecodeMillis) {
        // A tile counts as downloaded when the manifest already maps its timecode to a file path.
        return mTrickplayManifest.getTimecodeToFilepathMap().get(timecodeMillis) != null;
    }

    /**
     * Manifest timecode is the availability start plus the thumbnail time. For example, a start of
     * 1000 ms and a thumbnail at 20,000,000,000 ns give 21000 ms. Nanoseconds are truncated to
     * milliseconds.
     */
    private long getThumbnailTimecodeMillis(final long chunkIndex, final int thumbnailIndex, @Nonnull final ImageQualityLevelInterface qualityLevel) {
        Preconditions.checkNotNull(qualityLevel, "qualityLevel");
        return mManifestAvailabilityStartTimeMillis + TimeUnit.NANOSECONDS.toMillis(qualityLevel.getThumbnailTimeInNanos(chunkIndex, thumbnailIndex));
    }
}
