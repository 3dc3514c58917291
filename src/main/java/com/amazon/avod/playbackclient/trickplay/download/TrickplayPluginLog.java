/*
 * Collects the outcome of one trickplay plugin run into an immutable record: availability flags,
 * manifest check, BIF fetch, manifest creation and image parsing. Callers fill a Builder step by
 * step, then build() checks the required fields and the cross-field rules before calling the
 * private constructor, which stores every value as given. Numeric fields the caller never set stay
 * at -1 and object fields stay null. TrickplayPluginLogSerializer relies on those markers to leave
 * fields and whole sections out of its JSON.
 */
package com.amazon.avod.playbackclient.trickplay.download;

import com.amazon.avod.media.download.plugin.PluginLoadStatus.Source;
import com.amazon.avod.media.download.plugin.PluginLogConstants;
import com.amazon.avod.util.DataUnit;
import com.google.common.base.Preconditions;

import java.io.File;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class contains all of the relevant data points for logging for the trickplay plugin. It uses
 * a Builder to build the object.
 *
 * It is meant to be serialized by the TrickplayPluginLogSerializer class.
 */
class TrickplayPluginLog {
    /**
     * Required: build() refuses to run without it, so it is never null in a built log.
     */
    private final String mAsin;
    private final boolean mIsTrailer;

    // Optional, may be left unset when building.
    private final Boolean mIsServerEnabled;

    /**
     * Manifest-check group: where the manifest came from, its disk location and the check
     * duration. build() requires the location when the source is DISK, and the duration is -1 when
     * never set.
     */
    private final Source mManifestSource;
    private final File mManifestDiskPath;
    private final long mValidManifestTime;

    /**
     * BIF group: the source, URL, error text, size and load time of the BIF file. The error holds
     * a DownloadError's text or a raw message, whichever builder call ran last. The size is in
     * kilobytes, converted by the builder from bytes, and both size and time are -1 when never
     * set.
     */
    private final Source mBifSource;
    private final String mBifUrlPath;
    private final String mBifError;
    private final long mBifFileSize;
    private final long mBifFileTime;

    /**
     * Boxed so that null can mean neither withManifestPersisted nor withManifestNotPersisted was
     * called, which is distinct from false.
     */
    private final Boolean mCreateManifestPersisted;
    private final String mCreateManifestError;
    private final long mCreateManifestTime;

    /**
     * Number of withNewParsedImage calls, or -1 if there were none.
     */
    private final int mNumParsedImages;
    private final long mParseImageTime;

    /**
     * Private, so instances only come from Builder.build(). Only the asin is checked again here;
     * every other argument is stored as given, including nulls and -1 markers.
     */
    private TrickplayPluginLog(
            @Nonnull final String asin,
            final boolean isTrailer,
            final Boolean isServerEnabled,
            @Nullable final Source manifestSource,
            @Nullable final File manifestDiskPath,
            final long validManifestTime,
            @Nullable final Source bifSource,
            @Nullable final String bifUrl,
            @Nullable final String bifError,
            final long bifFileSize,
            final long bifFileTime,
            @Nullable final Boolean createManifestPersisted,
            @Nullable final String createManifestError,
            final long createManifestTime,
            final int parsedImageCount,
            final long parseImageTime) {
        mAsin = Preconditions.checkNotNull(asin, "Asin cannot be null");
        mIsTrailer = isTrailer;
        mIsServerEnabled = isServerEnabled;

        mManifestSource = manifestSource;
        mManifestDiskPath = manifestDiskPath;
        mValidManifestTime = validManifestTime;

        mBifSource = bifSource;
        mBifUrlPath = bifUrl;
        mBifError = bifError;
        mBifFileSize = bifFileSize;
        mBifFileTime = bifFileTime;

        mCreateManifestPersisted = createManifestPersisted;
        mCreateManifestError = createManifestError;
        mCreateManifestTime = createManifestTime;

        mNumParsedImages = parsedImageCount;
        mParseImageTime = parseImageTime;
    }

    @Nonnull
    public String getAsin() {
        return mAsin;
    }

    public boolean isTrailer() {
        return mIsTrailer;
    }

    /**
     * Null when neither server-enabled builder call was made.
     */
    @Nullable
    public Boolean isServerEnabled() {
        return mIsServerEnabled;
    }

    @Nullable
    public Source getManifestSource() {
        return mManifestSource;
    }

    @Nullable
    public File getManifestDiskPath() {
        return mManifestDiskPath;
    }

    public long getValidManifestTime() {
        return mValidManifestTime;
    }

    @Nullable
    public Source getBifSource() {
        return mBifSource;
    }

    @Nullable
    public String getBifUrlPath() {
        return mBifUrlPath;
    }

    @Nullable
    public String getBifError() {
        return mBifError;
    }

    /**
     * Kilobytes, not bytes, or -1 if never set.
     */
    public long getBifFileSize() {
        return mBifFileSize;
    }

    public long getBifFileTime() {
        return mBifFileTime;
    }

    /**
     * Null means persistence was never reported either way.
     */
    @Nullable
    public Boolean createManifestPersisted() {
        return mCreateManifestPersisted;
    }

    @Nullable
    public String getCreateManifestError() {
        return mCreateManifestError;
    }

    public long getCreateManifestTime() {
        return mCreateManifestTime;
    }

    /**
     * -1, not 0, when no image was parsed.
     */
    public int getNumParsedImages() {
        return mNumParsedImages;
    }

    public long getParseImageTime() {
        return mParseImageTime;
    }

    @Nonnull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Fluent builder: each with-method returns this so calls chain. A later call to the same
     * setter overwrites the earlier value.
     */
    public static class Builder {
        /**
         * -1 marks a numeric field the caller never set. The numeric setters reject negative
         * input, so -1 cannot be confused with a real measurement.
         */
        private static final long LONG_UNSET_VALUE = -1;
        private static final int INT_UNSET_VALUE = -1;

        private String mAsin;
        /**
         * Boxed so build() can tell whether isTrailer was ever called; an unset flag fails the
         * null check there.
         */
        private Boolean mIsTrailer;
        private Boolean mIsServerEnabled;

        private Source mManifestSource;
        private File mManifestDiskPath;
        private long mValidManifestTime = LONG_UNSET_VALUE;

        private Source mBifSource;
        private String mBifUrlPath;
        private String mBifError;
        private long mBifFileSize = LONG_UNSET_VALUE;
        private long mBifFileTime = LONG_UNSET_VALUE;

        private Boolean mCreateManifestPersisted;
        private String mCreateManifestError;
        private long mCreateManifestTime = LONG_UNSET_VALUE;

        private int mNumParsedImages = INT_UNSET_VALUE;
        private long mParseImageTime = LONG_UNSET_VALUE;

        public Builder withAsin(@Nonnull final String asin) {
            mAsin = Preconditions.checkNotNull(asin, "Asin cannot be null");
            return this;
        }

        public Builder isTrailer(final boolean isTrailer) {
            mIsTrailer = isTrailer;
            return this;
        }

        /**
         * This call and withTrickplayServerDisabled record true or false. Calling neither leaves
         * null, which the serializer skips.
         */
        public Builder withTrickplayServerEnabled() {
            mIsServerEnabled = true;
            return this;
        }

        public Builder withTrickplayServerDisabled() {
            mIsServerEnabled = false;
            return this;
        }

        public Builder withManifestSource(@Nonnull final Source source) {
            mManifestSource = Preconditions.checkNotNull(source, "PluginDataSource cannot be null");
            return this;
        }

        public Builder withManifestDiskUrl(@Nonnull final File diskUrl) {
            mManifestDiskPath = Preconditions.checkNotNull(diskUrl, "diskUrl cannot be null");
            return this;
        }

        /**
         * A negative time throws IllegalArgumentException, which keeps negative values free for
         * the unset marker.
         */
        public Builder withManifestValidationTime(@Nonnegative final long validTime) {
            Preconditions.checkArgument(validTime >= 0, "valid manifest check time cannot be negative");
            mValidManifestTime = validTime;
            return this;
        }

        public Builder withBifFileSource(@Nonnull final Source source) {
            mBifSource = Preconditions.checkNotNull(source, "PluginDataSource cannot be null");
            return this;
        }

        public Builder withBifFromUrl(@Nonnull final String url) {
            mBifUrlPath = Preconditions.checkNotNull(url, "url cannot be null");
            return this;
        }

        /**
         * Shares mBifError with withBifDownloadException, so whichever of the two is called last
         * wins.
         */
        public Builder withBifDownloadError(@Nonnull final PluginLogConstants.DownloadError error) {
            Preconditions.checkNotNull(error, "DownloadError cannot be null");
            mBifError = error.getError();
            return this;
        }

        public Builder withBifDownloadException(@Nonnull final String message) {
            Preconditions.checkNotNull(message, "message");
            mBifError = message;
            return this;
        }

        // Expecting this in bytes
        public Builder withBifFileSize(@Nonnegative final long bytes) {
            Preconditions.checkArgument(bytes >= 0, "bif file size cannot be negative");
            // Converts bytes to kilobytes through DataUnit, and the long cast drops any fractional
            // part of the result.
            mBifFileSize = (long) DataUnit.BYTES.toKiloBytes(bytes);
            return this;
        }

        public Builder withBifFileLoadTime(@Nonnegative final long loadTime) {
            Preconditions.checkArgument(loadTime >= 0, "bif file time cannot be negative");
            mBifFileTime = loadTime;
            return this;
        }

        public Builder withCreateManifestError(@Nonnull final PluginLogConstants.DownloadError error) {
            Preconditions.checkNotNull(error, "DownloadError cannot be null");
            mCreateManifestError = error.getError();
            return this;
        }

        /**
         * Stores the exception's simple class name and its message, separated by a space. For
         * example, an IOException with message "disk full" becomes "IOException disk full". A null
         * message is concatenated as the text "null".
         */
        public Builder withCreateManifestException(@Nonnull final Exception exception) {
            Preconditions.checkNotNull(exception, "Exception cannot be null");
            mCreateManifestError = exception.getClass().getSimpleName() + " " + exception.getMessage();
            return this;
        }

        public Builder withManifestPersisted() {
            mCreateManifestPersisted = true;
            return this;
        }

        public Builder withManifestNotPersisted() {
            mCreateManifestPersisted = false;
            return this;
        }

        public Builder withCreateManifestTime(@Nonnegative final long loadTime) {
            Preconditions.checkArgument(loadTime >= 0, "Create manifest time cannot be negative");
            mCreateManifestTime = loadTime;
            return this;
        }

        /**
         * Called once per parsed image. Starting from unset, three calls move the count -1 → 1 → 2
         * → 3.
         */
        public Builder withNewParsedImage() {
            // The first parsed image starts the count at one rather than from the unset value
            mNumParsedImages = mNumParsedImages == INT_UNSET_VALUE ? 1 : mNumParsedImages + 1;
            return this;
        }

        public Builder withParseImagesTime(@Nonnegative final long loadTime) {
            Preconditions.checkArgument(loadTime >= 0, "parse image time cannot be negative");
            mParseImageTime = loadTime;
            return this;
        }

        /**
         * Throws NullPointerException if the asin or the trailer flag was never set. Throws
         * IllegalStateException if a DISK source lacks its path or URL. Every other field may stay
         * unset.
         */
        @Nonnull
        public TrickplayPluginLog build() {
            Preconditions.checkNotNull(mAsin, "Asin cannot be null");
            Preconditions.checkNotNull(mIsTrailer, "mIsTrailer cannot be null");
            // Means "if the source is DISK, a disk path must exist"; a null source or any other
            // source passes.
            Preconditions.checkState(
                    mManifestSource != Source.DISK || mManifestDiskPath != null,
                    "manifestDiskPath cannot be null if source is from disk"
            );
            // The same rule for the BIF: a DISK source needs a BIF URL path.
            Preconditions.checkState(
                    mBifSource != Source.DISK || mBifUrlPath != null,
                    "manifestDiskPath cannot be null if source is from disk"
            );
            // mIsTrailer is unboxed to boolean here; the null check above keeps that unboxing from
            // throwing.
            return new TrickplayPluginLog(
                    mAsin,
                    mIsTrailer,
                    mIsServerEnabled,
                    mManifestSource,
                    mManifestDiskPath,
                    mValidManifestTime,
                    mBifSource,
                    mBifUrlPath,
                    mBifError,
                    mBifFileSize,
                    mBifFileTime,
                    mCreateManifestPersisted,
                    mCreateManifestError,
                    mCreateManifestTime,
                    mNumParsedImages,
                    mParseImageTime
            );
        }
    }
}
