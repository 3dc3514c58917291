package com.amazon.avod.playback.event.playback;

import android.text.TextUtils;

import javax.annotation.Nullable;

/**
 * Event sent when timed text (subtitles, caption, ForcedNarrative) is enabled, changes language
 * or is disabled.
 */
public class TimedTextChangedEvent {

    /**
     * Subtitle types that matters to Aloysius.
     */
    public enum AloysiusTimedTextType {
        Subtitle,
        Caption,
        ForcedNarrative
    }

    /**
     * Subtitle sub types that matters to Aloysius.
     */
    public enum AloysiusTimedTextSubtype {
        Dialog,
        Commentary,
        Descriptive
    }

    /**
     * Stored as given; a disabled event may still carry a language code, type or subtype, since
     * nothing here clears them.
     */
    private final boolean mIsSubtitlesEnabled;

    @Nullable
    private final String mLanguageCode;

    @Nullable
    private final AloysiusTimedTextType mSubtitleType;

    @Nullable
    private final AloysiusTimedTextSubtype mSubtitleSubtype;

    /**
     * Constructs a TimedTextChangedEvent with the given parameters.
     *
     * @param subtitleEnabled boolean value for indicating if timed text is enabled or disabled
     * @param languageCode the language code of the timed text
     * @param subtitleType Aloysius Timed text type
     * @param subtitleSubtype Aloysius Timed text subtype
     */
    public TimedTextChangedEvent(final boolean subtitleEnabled,
                          @Nullable final String languageCode,
                          @Nullable final AloysiusTimedTextType subtitleType,
                          @Nullable final AloysiusTimedTextSubtype subtitleSubtype) {
        mIsSubtitlesEnabled = subtitleEnabled;
        mLanguageCode = languageCode;
        mSubtitleType = subtitleType;
        mSubtitleSubtype = subtitleSubtype;
    }

    public boolean isSubtitlesEnabled() {
        return mIsSubtitlesEnabled;
    }

    @Nullable
    public String getLanguageCode() {
        return mLanguageCode;
    }

    @Nullable
    public AloysiusTimedTextType getSubtitleType() {
        return mSubtitleType;
    }

    @Nullable
    public AloysiusTimedTextSubtype getSubtitleSubtype() {
        return mSubtitleSubtype;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof TimedTextChangedEvent)) {
            return false;
        }

        TimedTextChangedEvent timedTextChangedEvent = (TimedTextChangedEvent) object;
        // Language codes compare by content and null-safely through TextUtils; enum fields compare
        // by reference, which is enough because each enum constant is a single instance.
        return (mIsSubtitlesEnabled == timedTextChangedEvent.mIsSubtitlesEnabled
                && TextUtils.equals(mLanguageCode, timedTextChangedEvent.mLanguageCode)
                && mSubtitleType == timedTextChangedEvent.mSubtitleType
                && mSubtitleSubtype == timedTextChangedEvent.mSubtitleSubtype);
    }

    @Override
    public int hashCode() {
        // Concatenating the same four fields that equals compares keeps equal events on equal
        // hashes. For example, true, "en", Subtitle and Dialog hash the string
        // "trueenSubtitleDialog", and null fields become "null".
        return (mIsSubtitlesEnabled
                + mLanguageCode
                + mSubtitleType
                + mSubtitleSubtype
        ).hashCode();
    }
}
