package com.amazon.avod.playbackclient.subtitle.internal;

import com.amazon.avod.core.Subtitle;
import com.amazon.avod.core.subtitle.SubtitleSubtype;
import com.amazon.avod.core.subtitle.SubtitleType;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents Subtitle/Narrative type of language
 */
public class SubtitleLanguage {
    /** Language of subtitle. */
    private final String mLanguageCode;

    /** Subtitle or Narrative */
    private final SubtitleType mType;

    /** Subtitle Subtype */
    private final SubtitleSubtype mSubtitleSubtype;

    /**
     * May be null. It takes part in equals and hashCode but not in equalsIgnoreTrackGroupId.
     */
    private final String mTrackGroupId;

    /** Flag indicating if the text track is forced display or not (narrative). */
    private final boolean mIsForced;

    private final String mDisplayName;

    /**
     * The only mutable field. It is null until setSampleText is called and is left out of equals
     * and hashCode, so setting it never changes equality or the hash of an instance held in a set
     * or map.
     */
    private String mSampleText;

    /**
     * Copies the fields of the given Subtitle, so the null checks of the main constructor apply to
     * its language code, type and display name.
     */
    public SubtitleLanguage(@Nonnull final Subtitle subtitle) {
        this(subtitle.getLanguageCode(),
                subtitle.getType(),
                subtitle.getSubType(),
                subtitle.getTrackGroupId(),
                subtitle.isForcedNarrative(),
                subtitle.getDisplayName());
    }

    /**
     * @param languageCode the language of subtitle/narative
     * @param type the type of the subtitle/narrative track
     * @param isForced indicating if the subtitle is forced display or not.
     * @param displayName the name of this subtitle/narative track to display to user. ex) English
     */
    public SubtitleLanguage(@Nonnull final String languageCode,
                            @Nonnull final SubtitleType type,
                            @Nullable SubtitleSubtype subtitleSubtype,
                            @Nullable String trackGroupId,
                            final boolean isForced,
                            @Nonnull final String displayName) {
        // Language code, type and display name are required, and a null throws
        // NullPointerException naming the argument. Subtype and track group id may be null.
        this.mLanguageCode = Preconditions.checkNotNull(languageCode, "languageCode");
        this.mType = Preconditions.checkNotNull(type, "type");
        this.mSubtitleSubtype = subtitleSubtype;
        this.mTrackGroupId = trackGroupId;
        this.mIsForced = isForced;
        this.mDisplayName = Preconditions.checkNotNull(displayName, "displayName");
    }

    /**
     * Sample text is set via setter so that it does not affect any other subtitle logic.
     * @param sampleText subtitle sample text
     */
    public void setSampleText(@Nonnull final String sampleText) {
        this.mSampleText = sampleText;
    }

    /**
     * @return language code such as 'en', 'jp', 'cn', etc
     */
    @Nonnull
    public String getLanguageCode() {
        return mLanguageCode;
    }

    @Nonnull
    public SubtitleType getSubtitleType() {
        return mType;
    }

    @Nullable
    public SubtitleSubtype getSubtitleSubtype() {
        return mSubtitleSubtype;
    }

    @Nullable
    public String getTrackGroupId() { return mTrackGroupId; }

    public boolean isForced() {
        return mIsForced;
    }

    @Nullable
    public String getDisplayName() {
        return mDisplayName;
    }

    @Nullable
    public String getSampleText() {
        return mSampleText;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The leading label comes from the forced flag, not from mType. Locale.US keeps the output
        // the same on every device locale.
        return String.format(Locale.US, "%s trackGroupId(%s) language (%s) type (%s) DisplayName (%s) SampleText(%s)",
                mIsForced ? "Narrative" : "Subtitle",
                mTrackGroupId,
                mLanguageCode,
                mType.name(),
                mDisplayName,
                mSampleText);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof SubtitleLanguage)) {
            return false;
        }

        SubtitleLanguage rhs = (SubtitleLanguage) other;
        // Subtype and sample text are ignored here. The five fields compared must stay the same as
        // those hashed in hashCode.
        return Objects.equal(mLanguageCode, rhs.mLanguageCode)
                && Objects.equal(mTrackGroupId, rhs.mTrackGroupId)
                && Objects.equal(mType, rhs.mType)
                && Objects.equal(mDisplayName, rhs.mDisplayName)
                && Objects.equal(mIsForced, rhs.mIsForced);
    }

    /**
     * Compares two languages without taking the trackGroupId into account
     * @param other another subtitle/narrative
     * @return result of comparison
     */
    public boolean equalsIgnoreTrackGroupId(final SubtitleLanguage other) {
        // other must not be null. Unlike equals, two tracks that differ only in track group count
        // as equal.
        return Objects.equal(mLanguageCode, other.mLanguageCode)
                && Objects.equal(mType, other.mType)
                && Objects.equal(mDisplayName, other.mDisplayName)
                && Objects.equal(mIsForced, other.mIsForced);
    }

    /**
     * Only language code and type are compared, as exact case-sensitive values, so any track
     * group, display name or forced flag fits.
     */
    public boolean doesFitLanguagePreference(final SubtitleLanguagePreference languagePreference) {
        return Objects.equal(mLanguageCode, languagePreference.getLanguageCode())
                && Objects.equal(mType, languagePreference.getSubtitleType());
    }

    @Override
    public int hashCode() {
        // Same five fields as equals, so equal instances hash alike.
        return Objects.hashCode( mTrackGroupId, mLanguageCode, mType, mIsForced, mDisplayName);
    }
}
