package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.PluginLogConstants;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Log class that captures the behavior of a subtitle language.
 */
public class SubtitleLanguageLog {

    private final String mLanguageCode;
    private final PluginLoadStatus.Source mSource;
    private final long mDownloadTime;
    private final long mFileSize;
    private final String mErrorReason;

    /**
     * This repeats the builder's checks, so a log instance always has a language code, a source
     * and non-negative size and time. The error reason is the only optional field.
     */
    private SubtitleLanguageLog(@Nonnull final String languageCode,
                               @Nonnull final PluginLoadStatus.Source source,
                               @Nonnegative final long downloadTime,
                               @Nonnegative final long fileSize,
                               @Nullable final String errorReason) {
        this.mLanguageCode = Preconditions.checkNotNull(languageCode, "languageCode cannot be null");
        this.mSource = Preconditions.checkNotNull(source, "Source cannot be null");
        Preconditions.checkArgument(downloadTime >= 0 , "downloadTime cannot be negative");
        Preconditions.checkArgument(fileSize >= 0, "fileSize cannot be negative");
        this.mDownloadTime = downloadTime;
        this.mFileSize = fileSize;
        this.mErrorReason = errorReason;
    }

    /**
     * This method should be avoided since it does not enforce the building of SubtitleLanguage instance.
     *
     * @param languageCode
     *          Language code associated with this log
     * @see SubtitleLanguageLog#newBuilder(SubtitleLanguage)
     * @return {@link SubtitleLanguageLogBuilder}
     */
    @Deprecated
    @Nonnull
    public static SubtitleLanguageLogBuilder newBuilder(@Nonnull final String languageCode) {
        return new SubtitleLanguageLogBuilder(languageCode);
    }

    /**
     * A safer alternative to {@link SubtitleLanguageLog#newBuilder(String)}.
     *
     * @param language
     *          The identifying details about the subtitle that must be extracted from the log.
     *
     * @return {@link SubtitleLanguageLogBuilder}
     */
    public static SubtitleLanguageLogBuilder newBuilder(@Nonnull final SubtitleLanguage language) {
        // Only the language code is taken from the language; none of its other fields are kept in
        // the log.
        return new SubtitleLanguageLogBuilder(language.getLanguageCode());
    }

    /**
     * Gets language code.
     *
     * @return language code
     */
    @Nonnull
    public String getLanguageCode() {
        return mLanguageCode;
    }

    /**
     * Gets subtitle file source.
     *
     * @return subtitle file source
     */
    @Nonnull
    public PluginLoadStatus.Source getSource() {
        return mSource;
    }

    /**
     * Gets error reason if Error occurred.
     *
     * @return error reason
     */
    @Nullable
    public String getErrorReason() {
        return mErrorReason;
    }

    /**
     * Gets file size.
     *
     * @return file size
     */
    @Nonnegative
    public long getFileSize() {
        return mFileSize;
    }

    /**
     * Gets download time.
     *
     * @return download time
     */
    @Nonnegative
    public long getDownloadTime() {
        return mDownloadTime;
    }

    /**
     * Builder for {@link SubtitleLanguageLog}
     */
    public static final class SubtitleLanguageLogBuilder {

        /**
         * There is no default source. build() throws NullPointerException if
         * withSubtitleFileSource was never called.
         */
        private PluginLoadStatus.Source mSource;
        /**
         * Size and time default to 0, which passes the non-negative checks when they are never
         * set.
         */
        private long mFileSize = 0;
        private long mDownloadTime = 0;
        private String mErrorReason = null;
        private String mExceptionReason = null;
        private final String mLanguageCode;

        private SubtitleLanguageLogBuilder(@Nonnull final String languageCode) {
            this.mLanguageCode = Preconditions.checkNotNull(languageCode, "languageCode cannot be null");
        }

        /**
         * Sets the source information.
         *
         * @param source Contains information about source of the subtitle file downloaded
         *
         * @return {@link SubtitleLanguageLogBuilder}
         */
        public SubtitleLanguageLogBuilder withSubtitleFileSource(@Nonnull final PluginLoadStatus.Source source) {
            this.mSource = Preconditions.checkNotNull(source, "fileSource cannot be null");
            return this;
        }

        /**
         * Sets the size information.
         *
         * @param fileSize file size
         *
         * @return {@link SubtitleLanguageLogBuilder}
         */
        public SubtitleLanguageLogBuilder withSubtitleFileSize(@Nonnegative final long fileSize) {
            Preconditions.checkArgument(fileSize >= 0, "fileSize cannot be negative");
            this.mFileSize = fileSize;
            return this;
        }

        /**
         * Sets the download time taken information.
         *
         * @param downloadTime Time taken in milliseconds
         *
         * @return {@link SubtitleLanguageLogBuilder}
         */
        public SubtitleLanguageLogBuilder withSubtitleFileDownloadTime(@Nonnegative final long downloadTime) {
            Preconditions.checkArgument(downloadTime >= 0, "totalDownloadTime cannot be negative");
            this.mDownloadTime = downloadTime;
            return this;
        }

        /**
         * Specify the download error during the download.
         *
         * @param downloadError
         *        Specified download error
         *
         * @return {@link SubtitleLanguageLogBuilder}
         */
        public SubtitleLanguageLogBuilder withSubtitleFileDownloadError(@Nonnull final PluginLogConstants.DownloadError downloadError) {
            Preconditions.checkNotNull(downloadError, "DownloadError cannot be null");
            // Only the error's string form is stored. Calling this again replaces the earlier
            // value.
            this.mErrorReason = downloadError.getError();
            return this;
        }

        /**
         * Specify the exception that happened during download.
         *
         * @param exception
         *          Exception that happened during the download
         *
         * @return {@link SubtitleLanguageLogBuilder}
         */
        public SubtitleLanguageLogBuilder withSubtitleFileDownloadException(@Nonnull final Exception exception) {
            Preconditions.checkNotNull(exception, "Exception cannot be null");
            // The value is the simple class name, a space, then the message. For example, an
            // IOException with message "timeout" gives "IOException timeout", and a null message
            // gives "IOException null".
            this.mExceptionReason = exception.getClass().getSimpleName() + " " + exception.getMessage();
            return this;
        }

        public SubtitleLanguageLog build() {
            // A download error and an exception cannot both be recorded. Setting both makes
            // build() throw IllegalStateException, whichever setter was called first.
            Preconditions.checkState(mExceptionReason == null || mErrorReason == null,
                    "Cannot have both exception reason and error reason");
            return new SubtitleLanguageLog(mLanguageCode, mSource, mDownloadTime, mFileSize,
                    mErrorReason != null ? mErrorReason : mExceptionReason);
        }
    }
}
