package com.amazon.avod.ads.api;

import com.amazon.avod.ads.parser.vast.VastMediaFile;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.net.URI;
import java.util.Comparator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An object containing information about a Linear video creative's component media file.
 */
public class MediaFile {

    /**
     * Comparator for MediaFiles by bitrate.
     */
    private static final Comparator<MediaFile> COMPARE_BY_BITRATE = new Comparator<MediaFile>() {
        // Ascending order: a null media file sorts before any non-null one, and lower bitrates
        // come first. Only the progressive bitrate is compared, never the min or max, and equal
        // bitrates compare as 0.
        @Override
        public int compare(final MediaFile mediaFile1, final MediaFile mediaFile2) {
            if (mediaFile1 == null && mediaFile2 == null) {
                return 0;
            } else if (mediaFile1 == null) {
                return -1;
            } else if (mediaFile2 == null) {
                return 1;
            } else {
                final Integer bitrate1 = mediaFile1.getBitrateKbps();
                final Integer bitrate2 = mediaFile2.getBitrateKbps();
                if (bitrate1 == null || bitrate2 == null) {
                    return bitrate1 == null ? (bitrate2 == null ? 0 : -1) : 1;
                }
                return bitrate1.compareTo(bitrate2);
            }
        }
    };

    /**
     * Gets a comparator for comparing media files by bitrate. This comparator is useful for
     * sorting collections of media files.
     *
     * @return A comparator for comparing media files by bitrate.
     */
    public static Comparator<MediaFile> getBitrateComparator() {
        // One shared instance; the comparator holds no state, so it can be reused for any number
        // of sorts.
        return COMPARE_BY_BITRATE;
    }

    /**
     * The inner media file object.
     */
    private final VastMediaFile mInnerMediaFile;

    /**
     * Constructor for MediaFile.
     *
     * @param mediaFile The inner media file object.
     */
    public MediaFile(
            final VastMediaFile mediaFile) {

        // Every getter delegates to this wrapped object, so values reflect whatever the VAST media
        // file holds.
        mInnerMediaFile = Preconditions.checkNotNull(mediaFile);

    }

    /**
     * Gets the delivery type of the media file.
     *
     * @return The delivery type of the media file.
     */
    @Nonnull
    public VastMediaFile.DeliveryType getDeliveryType() {
        return mInnerMediaFile.getDeliveryType();
    }

    /**
     * Gets the format of the media file. The value is MIME type-formatted.
     *
     * @return The media file's format.
     */
    @Nonnull
    public String getMimeType() {
        return mInnerMediaFile.getMimeType();
    }

    /**
     * Gets the minimum bitrate of the media file, for streaming delivery.
     *
     * @return The minimum bitrate of the media file, in kilobits-per-second.
     */
    @Nullable
    public Integer getMinBitrateKbps() {
        return mInnerMediaFile.getMinBitrate();
    }

    /**
     * Gets the maximum bitrate of the media file, for streaming delivery.
     *
     * @return The maximum bitrate of the media file, in kilobits-per-second.
     */
    @Nullable
    public Integer getMaxBitrateKbps() {
        return mInnerMediaFile.getMaxBitrate();
    }

    /**
     * Gets the regular bitrate, for progressive delivery.
     *
     * @return The regular bitrate, in kilobits-per-second.
     */
    @Nullable
    public Integer getBitrateKbps() {
        // Set for progressive delivery; a streaming file may carry only the min and max values, so
        // this can be null.
        return mInnerMediaFile.getBitrate();
    }

    /**
     * Gets the width of the media file, in pixels.
     *
     * @return The width of the media file, in pixels.
     */
    @Nonnull
    public int getWidth() {
        return mInnerMediaFile.getWidth();
    }

    /**
     * Gets the height of the media file, in pixels.
     *
     * @return The height of the media file, in pixels.
     */
    @Nonnull
    public int getHeight() {
        return mInnerMediaFile.getHeight();
    }

    /**
     * Gets whether the media file is scalable.
     *
     * @return True if scalable, false otherwise.
     */
    @Nullable
    public Boolean isScalable() {
        return mInnerMediaFile.isScalable();
    }

    /**
     * Gets whether the media file should maintain its aspect ratio when scaling.
     *
     * @return True if aspect ratio should be maintained, false otherwise.
     */
    @Nullable
    public Boolean shouldMaintainAspectRatio() {
        return mInnerMediaFile.shouldMaintainAspectRatio();
    }

    /**
     * Gets the codec of the media file.
     *
     * @return The codec of the media file.
     */
    @Nullable
    public String getCodec() {
        return mInnerMediaFile.getCodec();
    }

    /**
     * Gets the URI of the media file.
     *
     * @return The URI of the media file.
     */
    @Nonnull
    public URI getUri() {
        return mInnerMediaFile.getUri();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Bitrates and MIME type are left out of this summary.
        return MoreObjects.toStringHelper(getClass())
                .add("URI", getUri())
                .add("Codec", getCodec())
                .add("Width", getWidth())
                .add("Height", getHeight())
                .add("Scalable", isScalable())
                .toString();
    }

}
