package com.amazon.avod.media.ads.internal;

import com.amazon.avod.ads.api.MediaFile;
import com.amazon.avod.media.MimeTypes;
import com.amazon.avod.media.ads.internal.config.AdQualityConfig;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.google.common.collect.Range;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import static com.amazon.avod.util.DataUnit.KILOBITS;
import static com.google.common.base.Preconditions.checkState;

/**
 * In charge of analyzing a list of MediaFiles and choosing a playable media file for AdClip playback.
 *
 */
public class AdClipMediaFileChooser {

    private final DownloadService mDownloadService;
    private final AdQualityConfig mAdQualityConfig;

    /**
     * Using the passed in DownloadService instance, and AdQualityConfig config bag, create new
     * AdClipMediaFileChooser that can be used to choose a playable media file.
     *
     * @param downloadService the {@link DownloadService} instance
     * @param adQualityConfig configurable quality bounds
     */
    public AdClipMediaFileChooser(final DownloadService downloadService,
            final AdQualityConfig adQualityConfig ) {
        mDownloadService = downloadService;
        mAdQualityConfig = adQualityConfig;
    }

    /**
     * Finds best MediaFiles of a list of MediaFiles.  If a suitable file isn't found, look
     * for the best MediaFile with a playable bitrate below the download bandwidth.  If we still
     * cannot find one, null is returned.
     *
     * @param mediaFiles A list of {@link MediaFile}s
     * @return The best {@link MediaFile} given the current available bandwidth.
     */
    public MediaFile findBestMediaFileForBandwidth(final List<MediaFile> mediaFiles) {
        // An empty list throws IllegalStateException rather than returning null.
        checkState(!mediaFiles.isEmpty(), "List of media files to choose from is empty.");

        boolean foundSuitableMediaFile = false;
        boolean foundFallbackMediaFile = false;
        // Both candidates start at the first element, so its bitrate is the initial bound for the
        // fallback comparison.
        MediaFile bestMediaFile = mediaFiles.get(0);
        MediaFile bestSuitableMediaFile = mediaFiles.get(0);

        // The first branch keeps the lowest-bitrate playable file, or an image with no bitrate, as
        // the fallback. The second keeps the highest-bitrate playable file that fits the
        // bandwidth. A playable file that fits the bandwidth does not take the first branch.
        for (final MediaFile mediaFile : mediaFiles) {

            // We are ok with non-video (image / gif) files which have no known bitrate.
            if ((mediaFile.getBitrateKbps() == null && MimeTypes.isImageType(mediaFile.getMimeType()))
                    || (isPlayable(mediaFile)
                    && !mediaFileIsSuitable(mediaFile)
                    && (bestMediaFile.getBitrateKbps() == null
                    || mediaFile.getBitrateKbps() <= bestMediaFile.getBitrateKbps()))) {

                bestMediaFile = mediaFile;
                // the media file is a suitable fall back if it is absolutely playable
                foundFallbackMediaFile = true;

            } else if (isPlayable(mediaFile)
                    && mediaFileIsSuitable(mediaFile)
                    && (!foundSuitableMediaFile
                    || mediaFile.getBitrateKbps() >= bestSuitableMediaFile.getBitrateKbps())) {

                foundSuitableMediaFile = true;
                bestSuitableMediaFile = mediaFile;
            }
        }

        // A bandwidth-suitable file is preferred over the fallback, and null means neither was
        // found.
        if (foundSuitableMediaFile) {
            return bestSuitableMediaFile;
        } else if (foundFallbackMediaFile) {
            return bestMediaFile;
        } else {
            // no viable media file
            return null;
        }
    }

    /**
     * Finds the lowest quality media file above the passed in quality value.
     * If no such media file exists, pick the highest bitrate below the quality guide.
     * @param mediaFiles the list of {@link MediaFile}s to choose from
     * @param minQualityGuideKbps the lowest bound quality
     * @return the mediafile that matches, if any
     */
    public MediaFile findMediaFileOfQuality(@Nonnull final List<MediaFile> mediaFiles,
            final int minQualityGuideKbps) {
        checkState(!mediaFiles.isEmpty(), "List of media files to choose from is empty.");
        // Sorts the caller's list in place, so the caller sees the new order.
        Collections.sort(mediaFiles, MediaFile.getBitrateComparator());
        MediaFile fallBackMediaFile = null;
        // Returns the first playable file in sorted order at or above the guide, else the last
        // playable file before it. For example, with files ordered 400, 800, 1500 and a guide of
        // 1000, the result is 1500. With a guide of 2000, 1500 is returned as the fallback.
        for (int i = 0; i < mediaFiles.size(); i++) {
            final MediaFile mediaFile = mediaFiles.get(i);
            if (isPlayable(mediaFile)) {
                if (mediaFile.getBitrateKbps() != null && mediaFile.getBitrateKbps() >= minQualityGuideKbps) {
                    return mediaFile;
                } else {
                    // this is a good fallback option
                    fallBackMediaFile = mediaFile;
                }
            }
        }
        // Null when no file in the list is playable.
        return fallBackMediaFile;
    }

    /**
     * Check if a MediaFile is playable.
     *
     * @param mediaFile The {@link MediaFile} to check if playable.
     * @return true if {@link MediaFile} is playable, false otherwise.
     */
    public boolean isPlayable(final MediaFile mediaFile) {
        // Images are playable regardless of bitrate or dimensions.
        if (MimeTypes.isImageType(mediaFile.getMimeType())) {
            return true;
        }
        // Any other file without a bitrate is never playable.
        if (mediaFile.getBitrateKbps() == null) {
            return false;
        }
        // DASH manifests skip the resolution and bitrate bounds.
        if ("application/dash+xml".equals(mediaFile.getMimeType())) {
            return true;
        }
        if (!MimeTypes.isVideoType(mediaFile.getMimeType())) {
            return false;
        }

        // Range.closed makes every configured bound inclusive.
        final Range<Integer> horizontalResolutionRange = Range.closed(
                mAdQualityConfig.getMinimumPlayableHorizontalResolution(),
                mAdQualityConfig.getMaximumPlayableHorizontalResolution());

        final Range<Integer> verticalResolutionRange = Range.closed(
                mAdQualityConfig.getMinimumPlayableVerticalResolution(),
                mAdQualityConfig.getMaximumPlayableVerticalResolution());

        final Range<Integer> bitrateRange = Range.closed(
                        mAdQualityConfig.getLowestPlayableBitrate(),
                        mAdQualityConfig.getHighestPlayableBitrate());

        // The bitrate bounds are checked in bits, so the kbps value is converted before the range
        // check.
        return horizontalResolutionRange.contains(mediaFile.getWidth())
                && verticalResolutionRange.contains(mediaFile.getHeight())
                && bitrateRange.contains((int) KILOBITS.toBits(mediaFile.getBitrateKbps()));
    }

    /**
     * The method checks whether the list of mediaFiles passed contains at least one 'playable'
     * media.
     *
     * @param mediaFiles the list of mediafiles
     * @return boolean
     */
    public boolean hasPlayableFile(final List<MediaFile> mediaFiles) {
        // An empty list has no playable file.
        for (final MediaFile mediaFile : mediaFiles) {
            if (isPlayable(mediaFile)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The bitrate must fit the average bandwidth minus a padding fraction. The percentage is used
     * as a fraction, so 0.2 means 20%. For example, an average of 5,000,000 with padding 0.2
     * allows up to 4,000,000.
     */
    private boolean mediaFileIsSuitable(final MediaFile mediaFile) {
        final long mediaBitsPerSecond = KILOBITS.toBits(mediaFile.getBitrateKbps());
        final float averageBandwidth = mDownloadService.getBandwidthStatistics().getAverage();
        final float padding = averageBandwidth * mAdQualityConfig.getBitratePaddingPercentage();
        final float maxBitratePadded = averageBandwidth - padding;
        return mediaBitsPerSecond <= maxBitratePadded;
    }
}
