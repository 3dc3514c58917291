package com.amazon.avod.playbackclient.subtitle.internal;

import com.amazon.avod.core.subtitle.SubtitleType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Represents customer's preference of subtitle language.
 * It does not have trackGroupId, so any track group of the same language fits it.
 */
public class SubtitleLanguagePreference {
    /** Language of subtitle. */
    private final String mLanguageCode;

    /** Subtitle or Narrative */
    private final SubtitleType mSubtitleType;

    /**
     * Both values are required, and a null throws NullPointerException. This class does not
     * override equals, so two preferences with the same values are still different objects.
     */
    public SubtitleLanguagePreference(@Nonnull final String languageCode,
                                      @Nonnull final SubtitleType type) {
        this.mLanguageCode = Preconditions.checkNotNull(languageCode, "languageCode");
        this.mSubtitleType = Preconditions.checkNotNull(type, "type");
    }

    @Nonnull
    public String getLanguageCode() {
        return mLanguageCode;
    }

    @Nonnull
    public SubtitleType getSubtitleType() {
        return mSubtitleType;
    }

    @Override
    public String toString() {
        // mSubtitleType is never null, so name() cannot throw here.
        return MoreObjects.toStringHelper(this)
                .add("languageCode", mLanguageCode)
                .add("subtitleType", mSubtitleType.name())
                .toString();

    }
}
