/*
 * Holds a user's subtitle choices as one mutable value: whether subtitles and their settings are
 * on, the wanted language code and type, a font scale, and a preset source and number. Most
 * setters store their argument directly. The font scale alone goes through a
 * SubtitleTextSizeRationalizer given at construction, so the stored scale may differ from the
 * argument. equals, hashCode and toString work from the same six fields and leave the settings
 * flag out.
 */
package com.amazon.avod.playbackclient.subtitle.internal;

import com.amazon.avod.core.subtitle.SubtitleType;
import com.amazon.avod.playbackclient.subtitle.SubtitlePresetSource;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds all preference-related subtitle data together.
 */
public class SubtitlePreferences {
    private boolean mEnabled;
    /**
     * Settings start enabled, while subtitles themselves start disabled because a boolean field
     * defaults to false.
     */
    private boolean mSettingsEnabled = true;
    /**
     * Language and type stay null until their setters run; see getLanguage for what that means.
     */
    private String mLanguageCode = null;
    private SubtitleType mType = null;
    /**
     * This starting 100 is stored as is, without going through the rationalizer.
     */
    private int mFontScaleInPercent = 100;
    private SubtitlePresetSource mPresetSource = SubtitlePresetSource.DEFAULT;
    private int mPresetNumber = 0;
    private final SubtitleTextSizeRationalizer mTextSizeRationalizer;

    /**
     * Package-private so a caller in this package can supply its own rationalizer; the public
     * constructor uses a default one.
     */
    SubtitlePreferences(@Nonnull final SubtitleTextSizeRationalizer textSizeRationalizer) {
        mTextSizeRationalizer = Preconditions.checkNotNull(textSizeRationalizer, "textSizeRationalizer");
    }

    public SubtitlePreferences() {
        this(new SubtitleTextSizeRationalizer());
    }

    /**
     * @return A deep copy
     */
    public SubtitlePreferences copy() {
        // Built with the public constructor, so the copy gets a new default rationalizer rather
        // than sharing this instance's one.
        final SubtitlePreferences preferences = new SubtitlePreferences();

        preferences.mEnabled = mEnabled;
        preferences.mSettingsEnabled = mSettingsEnabled;
        preferences.mLanguageCode = mLanguageCode;
        preferences.mType = mType;
        preferences.mFontScaleInPercent = mFontScaleInPercent;
        preferences.mPresetSource = mPresetSource;
        preferences.mPresetNumber = mPresetNumber;

        return preferences;
    }

    public boolean areSubtitlesEnabled() {
        return mEnabled;
    }

    public void setSubtitlesEnabled(final boolean enabled) {
        this.mEnabled = enabled;
    }

    public boolean areSubtitlesSettingsEnabled() {
        return mSettingsEnabled;
    }

    public void setSubtitlesSettingsEnabled(final boolean enabled) {
       this.mSettingsEnabled = enabled;
    }

    @Nonnull
    public SubtitleLanguagePreference getLanguage() {
        // Throws NullPointerException if the language code or type has never been set, because
        // SubtitleLanguagePreference rejects nulls. The code is passed in its stored case, not
        // lowercased as getLanguageCode returns it.
        return new SubtitleLanguagePreference(mLanguageCode, mType);
    }

    /**
     * @return Language code that is requested, or null when the preferred language code has not
     *         been set before.
     */
    @Nullable
    public String getLanguageCode() {
        if (mLanguageCode != null) {
            // Lowercased with Locale.US so the result does not depend on the device locale: a
            // stored "EN" comes back as "en", while the field keeps its original case.
            return mLanguageCode.toLowerCase(Locale.US);
        }
        return null;
    }

    public void setLanguageCode(@Nonnull final String languageCode) {
        this.mLanguageCode = Preconditions.checkNotNull(languageCode);
    }

    /**
     * See javadoc comment for {@link #getLanguageCode()}.
     *
     * @return Subtitle type that is requested, or null
     */
    @Nullable
    public SubtitleType getSubtitleType() {
        return mType;
    }

    public void setSubtitleType(@Nonnull final SubtitleType type) {
        this.mType = Preconditions.checkNotNull(type);
    }
    public int getFontScaleInPercent() {
        return mFontScaleInPercent;
    }

    public void setFontScaleInPercent(int fontScaleInPercent) {
        // Whatever rationalize returns is stored, so a later getFontScaleInPercent may not match
        // the value passed here.
        mFontScaleInPercent  = mTextSizeRationalizer.rationalize(fontScaleInPercent);
    }

    @Nonnull
    public SubtitlePresetSource getPresetSource() {
        return mPresetSource;
    }

    /**
     * True only when all three hold. For example, AIV_SERVICE with settings on but subtitles off
     * gives false.
     */
    public boolean areDisplaySettingOverridesEnabled() {
        return  mPresetSource == SubtitlePresetSource.AIV_SERVICE
                && mSettingsEnabled
                && mEnabled;
    }

    public void setPresetSource(@Nonnull final SubtitlePresetSource presetSource) {
        this.mPresetSource = Preconditions.checkNotNull(presetSource);
    }

    public int getPresetNumber() {
        return mPresetNumber;
    }

    public void setPresetNumber(int presetNumber) {
        mPresetNumber = presetNumber;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SubtitlePreferences)) {
            return false;
        }
        final SubtitlePreferences cmp = (SubtitlePreferences)obj;
        // Compares the raw language code, so "EN" and "en" make two preferences unequal even
        // though getLanguageCode returns "en" for both; mSettingsEnabled is not compared.
        return  Objects.equal(mEnabled, cmp.mEnabled) &&
                Objects.equal(mLanguageCode, cmp.mLanguageCode) &&
                Objects.equal(mPresetSource, cmp.mPresetSource) &&
                Objects.equal(mPresetNumber, cmp.mPresetNumber) &&
                Objects.equal(mFontScaleInPercent, cmp.mFontScaleInPercent) &&
                Objects.equal(mType, cmp.mType);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal instances hash alike.
        return Objects.hashCode(
                mEnabled,
                mLanguageCode,
                mPresetSource,
                mPresetNumber,
                mFontScaleInPercent,
                mType);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("enabled", mEnabled)
                .add("languageCode", mLanguageCode)
                .add("presetSource", mPresetSource)
                .add("presetNumber", mPresetNumber)
                .add("fontScaleInPercent", mFontScaleInPercent)
                .add("type", mType)
                .toString();
    }
}
