/*
 * Collects the details of one trickplay load into an immutable record: where the manifest came
 * from and how long validating it took, where the BIF file came from with its URL, error, size and
 * load time, and how manifest creation and image parsing went. Callers get a Builder from
 * newBuilder, call its with-methods, then call build, which checks the required fields and the
 * disk-source rules before passing every value to the private constructor. Later calls to the same
 * setter overwrite earlier ones, except withNewParsedImage, which adds up. Unset long fields hold
 * -1, and unset Boolean or reference fields hold null.
 */
package com.amazon.video.sdk.avod.playbackclient.trickplay.download;

import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.PluginLogConstants;
import com.amazon.avod.util.DataUnit;
import com.google.common.base.Preconditions;

import java.io.File;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class holds information that are needed to write download details about a single trickplay related event
 */
class TrickplayPluginLog {

    /**
     * Required; build rejects a builder that never received an ASIN.
     */
    @Nonnull
    private final String mAsin;
    /**
     * Primitive here, but the builder keeps a Boolean, so build can fail when isTrailer was never
     * called instead of quietly defaulting to false.
     */
    private final boolean mIsTrailer;
    /**
     * Three states: TRUE or FALSE from the two builder toggles, null when neither was called.
     */
    @Nullable
    private final Boolean mIsServerEnabled;

    // Manifest data
    @Nullable
    private final PluginLoadStatus.Source mManifestSource;
    /**
     * Never null when mManifestSource is DISK, because build checks that case.
     */
    @Nullable
    private final File mManifestDiskPath;
    /**
     * Nanoseconds according to the builder's javadoc, or -1 when withManifestValidationTime was
     * never called.
     */
    private final long mValidManifestTime;

    // BIF File data
    @Nullable
    private final PluginLoadStatus.Source mBifSource;
    @Nullable
    private final String mBifUrlPath;
    /**
     * Holds either a DownloadError's text or a raw exception message, whichever builder call came
     * last.
     */
    @Nullable
    private final String mBifError;
    /**
     * Stored in kilobytes, not bytes, because withBifFileSize converts its argument; -1 when
     * unset.
     */
    private final long mBifFileSize;
    private final long mBifFileTime;

    // Data parsing
    @Nullable
    private final Boolean mCreateManifestPersisted;
    /**
     * Either a DownloadError's text or "SimpleClassName message" from withCreateManifestException,
     * whichever was set last.
     */
    @Nullable
    private final String mCreateManifestError;
    private final long mCreateManifestTime;
    /**
     * Number of withNewParsedImage calls on the builder; 0 if none.
     */
    private final int mNumParsedImages;
    private final long mParseImageTime;

    /**
     * Private, so instances come only from Builder.build after its checks; the ASIN null check
     * below repeats the one build already made.
     */
    private TrickplayPluginLog(@Nonnull final String asin,
                               final boolean isTrailer,
                               @Nullable final Boolean isServerEnabled,
                               @Nullable final PluginLoadStatus.Source manifestSource,
                               @Nullable final File maniftestDiskPath,
                               final long validManifestTime,
                               @Nullable final PluginLoadStatus.Source bifSource,
                               @Nullable final String bifUrlPath,
                               @Nullable final String bifError,
                               final long bifFileSize,
                               final long bifFileTime,
                               @Nullable final Boolean createManifestPersisted,
                               @Nullable final String createManifestError,
                               final long createManifestTime,
                               final int numParsedImages,
                               final long parseImageTime) {
        mAsin = Preconditions.checkNotNull(asin, "Asin cannot be null");
        mIsTrailer = isTrailer;
        mIsServerEnabled = isServerEnabled;
        // manifestSource
        mManifestSource = manifestSource;
        mManifestDiskPath = maniftestDiskPath;
        mValidManifestTime = validManifestTime;
        // bifSource
        mBifSource = bifSource;
        mBifUrlPath = bifUrlPath;
        mBifError = bifError;
        mBifFileSize = bifFileSize;
        mBifFileTime = bifFileTime;

        mCreateManifestPersisted = createManifestPersisted;
        mCreateManifestError = createManifestError;
        mCreateManifestTime = createManifestTime;
        mNumParsedImages = numParsedImages;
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
     * Returns null when the builder recorded neither server state, so callers must not unbox
     * without a check.
     */
    @Nullable
    public Boolean isServerEnabled() {
        return mIsServerEnabled;
    }

    @Nullable
    public PluginLoadStatus.Source getManifestSource() {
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
    public PluginLoadStatus.Source getBifSource() {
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

    public long getBifFileSize() {
        return mBifFileSize;
    }

    public long getBifFileTime() {
        return mBifFileTime;
    }

    /**
     * Returns null when neither withManifestPersisted nor withManifestNotPersisted was called.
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

    public int getNumParsedImages() {
        return mNumParsedImages;
    }

    public long getParseImageTime() {
        return mParseImageTime;
    }

    /**
     * Each call returns a new, empty builder; the builder is mutable, so one builder is meant to
     * describe a single event.
     */
    @Nonnull
    public static Builder newBuilder() {
        return new Builder();
    }

    static class Builder {
        private static final int INT_UNSET_VALUE = -1;
        /**
         * Marks a timing or size field that was never set; every setter rejects negative input, so
         * -1 cannot be mistaken for a recorded value.
         */
        private static final long LONG_UNSET_VALUE = -1L;

        private String mAsin;
        /**
         * Boxed so that null means "not set" and build can reject it.
         */
        private Boolean mIsTrailer;
        /**
         * Stays null until one of the two server toggles is called.
         */
        private Boolean mIsServerEnabled;

        private PluginLoadStatus.Source mManifestSource;
        private File mManifestDiskPath;
        private long mValidManifestTime = LONG_UNSET_VALUE;

        private PluginLoadStatus.Source mBifSource;
        private String mBifUrlPath;
        private String mBifError;
        private long mBifFileSize = LONG_UNSET_VALUE;
        private long mBifFileTime = LONG_UNSET_VALUE;

        private Boolean mCreateManifestPersisted;
        private String mCreateManifestError;
        private long mCreateManifestTime = LONG_UNSET_VALUE;

        /**
         * Starts at 0 and withNewParsedImage adds one per call. Three calls give 3, and no call
         * leaves 0.
         */
        private int mNumParsedImages = 0;
        private long mParseImageTime = LONG_UNSET_VALUE;

        public Builder withAsin(@Nonnull final String asin) {
            mAsin = Preconditions.checkNotNull(asin, "Asin cannot be null");
            return this;
        }

        public Builder isTrailer(final boolean isTrailer) {
            mIsTrailer = isTrailer;
            return this;
        }

        public Builder withTrickplayServerEnabled() {
            mIsServerEnabled = Boolean.TRUE;
            return this;
        }

        public Builder withTrickplayServerDisabled() {
            mIsServerEnabled = Boolean.FALSE;
            return this;
        }

        public Builder withManifestSource(@Nonnull final PluginLoadStatus.Source source) {
            mManifestSource = Preconditions.checkNotNull(source, "PluginDataSource cannot be null");
            return this;
        }

        public Builder withManifestDiskUrl(@Nonnull final File diskUrl) {
            mManifestDiskPath = Preconditions.checkNotNull(diskUrl, "diskUrl cannot be null");
            return this;
        }

        /**
         * Sets 'validManifestTime' property
         *
         * @param timeNanos Elapsed time. Cannot be negative
         * @return Builder
         */
        public Builder withManifestValidationTime(@Nonnegative final long timeNanos) {
            // A negative value throws IllegalArgumentException and leaves the previous value in
            // place.
            Preconditions.checkArgument(timeNanos >= 0, "valid manifest check time cannot be negative");
            mValidManifestTime = timeNanos;
            return this;
        }

        public Builder withBifFileSource(@Nonnull final PluginLoadStatus.Source source) {
            mBifSource = Preconditions.checkNotNull(source, "PluginDataSource cannot be null");
            return this;
        }

        public Builder withBifFromUrl(@Nonnull final String url) {
            mBifUrlPath = Preconditions.checkNotNull(url, "url cannot be null");
            return this;
        }

        /**
         * Captures the error that happened during bif download
         *
         * @param error Error type
         * @return Builder
         */
        public Builder withBifDownloadError(@Nonnull final PluginLogConstants.DownloadError error) {
            Preconditions.checkNotNull(error, "DownloadError cannot be null");
            // Only the error's string form is kept, and it replaces any message stored earlier by
            // withBifDownloadException.
            mBifError = error.getError();
            return this;
        }

        /**
         * Captures the exception that happened during bif download
         *
         * @param message Exception description
         * @return Builder
         */
        public Builder withBifDownloadException(@Nonnull final String message) {
            Preconditions.checkNotNull(message, "message");
            // Replaces any error set earlier by withBifDownloadError.
            mBifError = message;
            return this;
        }

        /**
         * Sets 'bifFileSize' property
         *
         * @param bytes File size in bytes. Cannot be negative
         * @return Builder
         */
        public Builder withBifFileSize(@Nonnegative final long bytes) {
            Preconditions.checkArgument(bytes >= 0, "bif file size cannot be negative");
            // The size is stored after conversion from bytes to kilobytes, and the cast to long
            // drops any fractional part of the converted value.
            mBifFileSize = (long) DataUnit.BYTES.toKiloBytes(bytes);
            return this;
        }

        /**
         * Sets 'bifFileTime' property
         *
         * @param timeNanos Elapsed time. Cannot be negative
         * @return Builder
         */
        public Builder withBifFileLoadTime(@Nonnegative final long timeNanos) {
            Preconditions.checkArgument(timeNanos >= 0, "bif file time cannot be negative");
            mBifFileTime = timeNanos;
            return this;
        }

        public Builder withCreateManifestError(@Nonnull final PluginLogConstants.DownloadError error) {
            Preconditions.checkNotNull(error, "DownloadError cannot be null");
            mCreateManifestError = error.getError();
            return this;
        }

        public Builder withCreateManifestException(@Nonnull final Exception exception) {
            Preconditions.checkNotNull(exception, "Exception cannot be null");
            // Joins the exception's simple class name and message with a space: an
            // IllegalStateException with message "bad" gives "IllegalStateException bad", and a
            // null message gives "IllegalStateException null" through string concatenation.
            mCreateManifestError = exception.getClass().getSimpleName() + " " + exception.getMessage();
            return this;
        }

        public Builder withManifestPersisted() {
            mCreateManifestPersisted = Boolean.TRUE;
            return this;
        }

        public Builder withManifestNotPersisted() {
            mCreateManifestPersisted = Boolean.FALSE;
            return this;
        }

        /**
         * Sets 'createManifestTime' property
         *
         * @param timeNanos Elapsed time. Cannot be negative
         * @return Builder
         */
        public Builder withCreateManifestTime(@Nonnegative final long timeNanos) {
            Preconditions.checkArgument(timeNanos >= 0, "Create manifest time cannot be negative");
            mCreateManifestTime = timeNanos;
            return this;
        }

        public Builder withNewParsedImage() {
            // Adds one per call with no upper limit, so the count reflects how many times the
            // caller reported a parsed image.
            mNumParsedImages++;
            return this;
        }

        /**
         * Sets 'parseImageTime' property
         *
         * @param timeNanos Elapsed time. Cannot be negative
         * @return Builder
         */
        public Builder withParseImagesTime(@Nonnegative final long timeNanos) {
            Preconditions.checkArgument(timeNanos >= 0, "parse image time cannot be negative");
            mParseImageTime = timeNanos;
            return this;
        }

        @Nonnull
        public TrickplayPluginLog build() {
            // Both required fields are checked here rather than in the constructor, so a missing
            // isTrailer call fails with a NullPointerException at build time.
            Preconditions.checkNotNull(mAsin, "Asin cannot be null");
            Preconditions.checkNotNull(mIsTrailer, "mIsTrailer cannot be null");
            // Fails with IllegalStateException only when the manifest came from DISK without a
            // path; a null source or any other source passes with or without a path.
            Preconditions.checkState(!(mManifestSource == PluginLoadStatus.Source.DISK && mManifestDiskPath == null),
                    "manifestDiskPath cannot be null if source is from disk");
            // The same rule applied to the BIF: a DISK source needs mBifUrlPath to have been set
            // through withBifFromUrl.
            Preconditions.checkState(!(mBifSource == PluginLoadStatus.Source.DISK && mBifUrlPath == null),
                    "manifestDiskPath cannot be null if source is from disk");

            // mIsTrailer cannot be null here because of the check above, so unboxing it cannot
            // throw.
            return new TrickplayPluginLog(mAsin,
                    mIsTrailer.booleanValue(),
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
                    mParseImageTime);
        }
    }
}
