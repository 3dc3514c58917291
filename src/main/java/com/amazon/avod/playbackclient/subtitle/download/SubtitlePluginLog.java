package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.atvplaybackresource.PRSException;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Logging structure to record subtitle file download progress.
 *
 * <p>Instances of this class should be constructed using the {@link Builder}.
 */
public class SubtitlePluginLog {

    private final String mAsin;
    /** Source used in getting metadata for subtitle plugin */
    private final PluginLoadStatus.Source mPresetSource;
    private final String mPresetError;
    private final String mPresetErrorReason;
    private final long mPresetActionDuration;
    /** Source used in getting the subtitle file */
    private final PluginLoadStatus.Source mUrlSource;
    private final String mUrlError;
    private final String mUrlErrorReason;
    private final long mUrlActionDuration;

    /** Number of subtitle languages detected in metadata of subtitle plugin */
    private final int mNumAvailable;
    /** Number of subtitle languages detected with malformed locale in metadata of subtitle plugin */
    private final int mNumMalformed;
    /** Number of subtitle languages from subtitle plugin that were enabled and accepted. */
    private final int mNumAccepted;
    /** Number of subtitle languages from subtitle plugin that were disabled and rejected. */
    private final int mNumRejected;
    /**
     * Null when withRejectedLanguages was never called, and empty when it was called with an empty
     * set.
     */
    private final ImmutableSet<SubtitleLanguage> mRejectedLanguageCodes;
    /**
     * Null when withDuplicateLanguages was never called, and empty when it was called with an
     * empty set.
     */
    private final ImmutableSet<SubtitleLanguage> mDuplicateLanguageCodes;
    /**
     * Never null; empty when no per-language log was added.
     */
    private final ImmutableSet<SubtitleLanguageLog> mDownloadedLanguageLogs;

    /**
     * Create a new builder of this class.
     *
     * @return Builder
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Only reached through Builder.build(). Throws NullPointerException for a null ASIN, source or
     * language-log set, and IllegalArgumentException for a negative duration or count. Error
     * fields and language-code sets may be null.
     */
    private SubtitlePluginLog(@Nonnull final String asin,
                              @Nonnull final PluginLoadStatus.Source presetSource,
                              @Nullable final String presetError,
                              @Nullable final String presetErrorReason,
                              @Nonnegative final long presetActionDuration,
                              @Nonnull final PluginLoadStatus.Source urlSource,
                              @Nullable final String urlError,
                              @Nullable final String urlErrorReason,
                              @Nonnegative final long urlActionDuration,
                              @Nonnegative final int numAvailable,
                              @Nonnegative final int numMalformed,
                              @Nonnegative final int numAccepted,
                              @Nonnegative final int numRejected,
                              @Nullable final ImmutableSet<SubtitleLanguage> rejectedLanguageCodes,
                              @Nullable final ImmutableSet<SubtitleLanguage> duplicateLanguageCodes,
                              @Nonnull final ImmutableSet<SubtitleLanguageLog> downloadedLanguageLogs) {
        mAsin = Preconditions.checkNotNull(asin, "Asin cannot be null");

        // The builder starts both durations at -1, so these checks fail whenever
        // withPresetActionStatus or withUrlActionStatus was not called.
        Preconditions.checkArgument(urlActionDuration >= 0, "Failed to set the duration of the url action");
        Preconditions.checkArgument(presetActionDuration >= 0, "Failed to set the duration of the presets action");

        Preconditions.checkArgument(urlActionDuration >= 0, "Cannot have negative url action duration");
        Preconditions.checkArgument(numAvailable >= 0, "Cannot have negative numAvailable");
        Preconditions.checkArgument(numMalformed >= 0, "Cannot have negative numMalformed");
        Preconditions.checkArgument(numAccepted >= 0, "Cannot have negative numAccepted");
        Preconditions.checkArgument(numRejected >= 0, "Cannot have negative numRejected");

        mPresetSource = Preconditions.checkNotNull(presetSource, "presetSource cannot be null");
        mPresetError = presetError;
        mPresetErrorReason = presetErrorReason;
        mPresetActionDuration = presetActionDuration;

        mUrlSource = Preconditions.checkNotNull(urlSource, "urlSource cannot be null");
        mUrlError = urlError;
        mUrlErrorReason = urlErrorReason;
        mUrlActionDuration = urlActionDuration;

        mNumAvailable = numAvailable;
        mNumMalformed = numMalformed;
        mNumAccepted = numAccepted;
        mNumRejected = numRejected;
        mRejectedLanguageCodes = rejectedLanguageCodes;
        mDuplicateLanguageCodes = duplicateLanguageCodes;
        mDownloadedLanguageLogs = Preconditions.checkNotNull(downloadedLanguageLogs,
                "ImmutableSet<SubtitleLanguageLog> downloadedLanguageLogs cannot be null");
    }

    @Nonnull
    public ImmutableSet<SubtitleLanguageLog> getDownloadedLanguageLogs() {
        return mDownloadedLanguageLogs;
    }

    @Nonnull
    public String getAsin() {
        return mAsin;
    }

    @Nonnull
    public PluginLoadStatus.Source getPresetSource() {
        return mPresetSource;
    }

    @Nullable
    public String getPresetError() {
        return mPresetError;
    }

    @Nullable
    public String getPresetErrorReason() {
        return mPresetErrorReason;
    }

    @Nonnegative
    public long getPresetActionDuration() {
        return mPresetActionDuration;
    }

    @Nonnull
    public PluginLoadStatus.Source getUrlSource() {
        return mUrlSource;
    }

    @Nullable
    public String getUrlError() {
        return mUrlError;
    }

    @Nullable
    public String getUrlErrorReason() {
        return mUrlErrorReason;
    }

    public long getUrlActionDuration() {
        return mUrlActionDuration;
    }

    public int getNumAvailable() {
        return mNumAvailable;
    }

    public int getNumMalformed() {
        return mNumMalformed;
    }

    public int getNumAccepted() {
        return mNumAccepted;
    }

    public int getNumRejected() {
        return mNumRejected;
    }

    @Nullable
    public ImmutableSet<SubtitleLanguage> getRejectedLanguageCodes() {
        return mRejectedLanguageCodes;
    }

    @Nullable
    public ImmutableSet<SubtitleLanguage> getDuplicateLanguageCodes() {
        return mDuplicateLanguageCodes;
    }

    /**
     * Builder class for SubtitlePluginLog.
     *
     * <p>This class must be instantiated using the
     * ({@link SubtitlePluginLog#newBuilder()} method.
     *
     * @see SubtitlePluginLog#newBuilder()
     */
    public static class Builder {

        /**
         * These have no defaults, so build() throws until each of them has been set.
         */
        private String mAsin;
        private PluginLoadStatus.Source mPresetSource;
        private PluginLoadStatus.Source mUrlSource;

        private String mPresetError = null;
        private String mPresetErrorReason = null;
        /**
         * -1 marks "not set". build() throws unless withPresetActionStatus replaces it.
         */
        private long mPresetActionDuration = -1;

        private String mUrlError = null;
        private String mUrlErrorReason = null;
        /**
         * -1 marks "not set". build() throws unless withUrlActionStatus replaces it.
         */
        private long mUrlActionDuration = -1;

        private int mNumAvailable = 0;
        private int mNumMalformed = 0;
        private int mNumAccepted = 0;
        private int mNumRejected = 0;
        /**
         * Comes only from the size of the set passed to withDuplicateLanguages, and feeds the
         * count check in build().
         */
        private int mNumDuplicated = 0;
        private ImmutableSet<SubtitleLanguage> mRejectedLanguageCodes = null;
        private ImmutableSet<SubtitleLanguage> mDuplicatedLanguageCodes = null;
        /**
         * Adds accumulate across calls. ImmutableSet.Builder drops a log equal to one already
         * added and keeps first-insertion order.
         */
        private final ImmutableSet.Builder<SubtitleLanguageLog> mDownloadedLanguageLogs = ImmutableSet.builder();

        private Builder() {
        }

        public Builder withAsin(@Nonnull final String asin) {
            mAsin = Preconditions.checkNotNull(asin, "Asin cannot be null");
            return this;
        }

        /**
         * Sets the source of the subtitle presets and the duration of the operation.
         *
         * @param presetSource Source of the subtitle presets
         * @param presetActionDuration The duration of the operation that downloads the subtitle presets
         * @return Builder to support method chaining
         */
        public Builder withPresetActionStatus(@Nonnull final PluginLoadStatus.Source presetSource,
                                              @Nonnegative final long presetActionDuration) {
            mPresetSource = Preconditions.checkNotNull(presetSource, "PresetSource cannot be null");
            Preconditions.checkArgument(presetActionDuration >= 0, "Total preset action time cannot be negative");
            mPresetActionDuration = presetActionDuration;
            return this;
        }

        /**
         * Sets the error that happened during download of the subtitle presets.
         *
         * @param e Exception that was thrown
         * @return Builder to support method chaining
         */
        public Builder withPresetActionError(@Nonnull Exception e) {
            Preconditions.checkNotNull(e, "exception");
            // Stores the simple class name, e.g. "IOException", and the message. The message is
            // null when the exception carries none, and a null reason is left out of the JSON.
            mPresetError = e.getClass().getSimpleName();
            mPresetErrorReason = e.getMessage();
            return this;
        }

        /**
         * Sets the error that happened during download of the subtitle presets.
         *
         * @param e PRSException that was thrown
         * @return Builder to support method chaining
         */
        public Builder withPresetActionPRSError(@Nonnull PRSException e) {
            Preconditions.checkNotNull(e, "exception");
            mPresetError = e.getClass().getSimpleName();
            // The PRS message is optional. orNull() turns an absent message into null.
            mPresetErrorReason = e.message.orNull();
            return this;
        }

        /**
         * Sets the source of the subtitle file and the duration of the operation.
         *
         * @param urlSource Source of the subtitle file
         * @param urlActionDuration The duration of the operation that downloads the subtitle file
         * @return Builder to support method chaining
         */
        public Builder withUrlActionStatus(@Nonnull final PluginLoadStatus.Source urlSource,
                                           @Nonnegative final long urlActionDuration) {
            mUrlSource = Preconditions.checkNotNull(urlSource, "UrlSource cannot be null");
            Preconditions.checkArgument(urlActionDuration >= 0, "Total url action time cannot be negative");
            mUrlActionDuration = urlActionDuration;
            return this;
        }

        /**
         * Sets the error that happened during download of the subtitle url.
         *
         * @param error Name of the exception that was thrown
         * @param message Message of the exception that was thrown
         * @return Builder to support method chaining
         */
        public Builder withUrlActionError(@Nonnull String error,
                                          @Nonnull String message) {
            // Unlike the exception variants, both values must be non-null here.
            mUrlError = Preconditions.checkNotNull(error, "error");
            mUrlErrorReason = Preconditions.checkNotNull(message, "message");
            return this;
        }

        public Builder withAvailableLanguageCount(@Nonnegative final int numAvailable) {
            Preconditions.checkArgument(numAvailable >= 0, "numAvailablecannot be negative");
            mNumAvailable = numAvailable;
            return this;
        }

        public Builder withMalformedLanguageCount(@Nonnegative final int numMalformed) {
            Preconditions.checkArgument(numMalformed >= 0, "numMalformed be negative");
            mNumMalformed = numMalformed;
            return this;
        }

        public Builder withAcceptedLanguageCount(@Nonnegative final int numAccepted) {
            Preconditions.checkArgument(numAccepted >= 0, "numAccepted be negative");
            mNumAccepted = numAccepted;
            return this;
        }

        public Builder withRejectedLanguages(@Nonnull final ImmutableSet<SubtitleLanguage> rejectedLanguageCodes) {
            Preconditions.checkNotNull(
                    rejectedLanguageCodes, "Immutable set of SubtitleLanguages cannot be null");
            // The rejected count is always the set size. A second call replaces the earlier set
            // and count; it does not merge them.
            mNumRejected = rejectedLanguageCodes.size();
            mRejectedLanguageCodes = rejectedLanguageCodes;
            return this;
        }

        public Builder withDuplicateLanguages(@Nonnull final ImmutableSet<SubtitleLanguage> duplicatedLanguageCodes) {
            Preconditions.checkNotNull(duplicatedLanguageCodes, "duplicateLanguages");
            // The duplicate count is always the set size. A second call replaces the earlier set.
            mNumDuplicated = duplicatedLanguageCodes.size();
            mDuplicatedLanguageCodes = duplicatedLanguageCodes;
            return this;
        }

        public Builder withIndividualSubtitleLanguageLog(@Nonnull final SubtitleLanguageLog subtitleLanguageLog) {
            Preconditions.checkNotNull(subtitleLanguageLog, "subtitleLanguageLog cannot be null");
            // Each call adds one entry, and entries are never removed.
            mDownloadedLanguageLogs.add(subtitleLanguageLog);
            return this;
        }

        public SubtitlePluginLog build() {
            // The counts must balance, e.g. 6 available = 3 accepted + 1 malformed + 2 rejected +
            // 0 duplicated. Accepted and malformed come from plain setters, while rejected and
            // duplicated come from set sizes, so all four inputs have to describe the same
            // language list.
            Preconditions2.checkStateWeakly(
                    (mNumRejected + mNumAccepted + mNumMalformed + mNumDuplicated) == mNumAvailable,
                    "number of rejected + malformed + accepted + duplicated must equal the number of total available languages");

            // May be called more than once. Each call snapshots the language logs added so far,
            // and later additions do not change an earlier result.
            return new SubtitlePluginLog(
                    mAsin, mPresetSource, mPresetError, mPresetErrorReason, mPresetActionDuration,
                    mUrlSource, mUrlError, mUrlErrorReason, mUrlActionDuration, mNumAvailable,
                    mNumMalformed, mNumAccepted, mNumRejected, mRejectedLanguageCodes, mDuplicatedLanguageCodes,
                    mDownloadedLanguageLogs.build());
        }
    }
}
