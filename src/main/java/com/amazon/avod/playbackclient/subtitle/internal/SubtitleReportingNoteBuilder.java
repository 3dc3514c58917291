package com.amazon.avod.playbackclient.subtitle.internal;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Builds notes for various SubtitleReporter calls.
 *
 * This class keeps its constructor private, so instances are created through
 * {@link #newBuilderForLanguage(String)}.
 */
public class SubtitleReportingNoteBuilder {

    /**
     * Never null, because the constructor rejects null.
     */
    private final String mLanguage;

    private SubtitleReportingNoteBuilder(@Nonnull final String language) {
       mLanguage = Preconditions.checkNotNull(language, "Cannot build note with null language");
    }

    /**
     * The only way to create an instance.
     */
    public static SubtitleReportingNoteBuilder newBuilderForLanguage(@Nonnull final String language) {
        return new SubtitleReportingNoteBuilder(language);
    }

    /**
     * Builds a note for success in parsing subtitle
     * @param parseTimeInMillis parse time in millis
     * @return a note
     */
    public String buildSuccessNote(final long parseTimeInMillis) {
        // The parse time must be strictly positive. Zero or a negative value throws
        // IllegalArgumentException.
        Preconditions.checkArgument(parseTimeInMillis > 0, "%d is an invalid value for subtitle "
                + "parse time", parseTimeInMillis);
        // The note is the language, then a slash, then the time. For example, language "en" and
        // 1500 ms give "en/1500".
        return mLanguage + '/' + parseTimeInMillis;
    }

}
