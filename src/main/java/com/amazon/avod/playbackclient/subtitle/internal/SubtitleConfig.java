/*
 * Keeps subtitle settings as config values under one namespace: server-driven flags, numbers and
 * strings that parsing and rendering code reads, plus the user's subtitle preferences stored as
 * internal values. A single shared instance is reached through getInstance and can be swapped with
 * setInstance. getSubtitlePreferences reads the stored preferences into a SubtitlePreferences
 * object. setSubtitlePreferences writes one back and then notifies the change listeners, which are
 * held weakly. The class also builds subtitle file names and File paths inside a caller-given
 * directory. In the constructor, the default language and type values must be created before the
 * preferred values that copy them as defaults.
 */
package com.amazon.avod.playbackclient.subtitle.internal;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.core.subtitle.SubtitleType;
import com.amazon.avod.playbackclient.subtitle.SubtitlePresetSource;
import com.amazon.avod.util.IETFUtils;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Defines configuration parameters for subtitles.
 */
public class SubtitleConfig extends ConfigBase {

    /**
     * The holder class is loaded only on first access, so the default SubtitleConfig is built
     * lazily. That happens the first time either getInstance or setInstance touches
     * SingletonHolder.
     */
    public static final SubtitleConfig getInstance()
    {
        return SingletonHolder.sInstance;
    }

    public static void setInstance(@Nonnull final SubtitleConfig subtitleConfig)
    {
        // Null is rejected here, so once set, getInstance keeps returning a non-null instance.
        SingletonHolder.sInstance = Preconditions.checkNotNull(subtitleConfig, "subtitleConfig");
    }

    /**
     * The relative path that subtitle files are downloaded onto.
     */
    static final String RELATIVE_PATH_ON_DISK = "closedcaptioning";

    /**
     * Passed to ConfigBase in the constructor; every config key declared below is created under
     * this namespace.
     */
    private static final String LOCAL_NAMESPACE = "com.amazon.avod.captions";

    /**
     * List of all Unicode characters that need to be rotated in the standard orientation in vertical subtitles in order
     * to align the baseline.
     */
    private static final ImmutableSet<String> CHARACTERS_TO_ROTATE_IN_VERTICAL_SUBTITLES = ImmutableSet.of(
            "\uff08",
            "\u3014",
            "\uff3b",
            "\uff5b",
            "\u3008",
            "<",
            "\u300a",
            "\u300c",
            "\u300e",
            "\u3010",
            "\uff5f",
            "\u3018",
            "\u3016",
            "\u00ab",
            "\uff09",
            "\u3015",
            "\uff3d",
            "\uff5d",
            "\u3009",
            ">",
            "\u300b",
            "\u300d",
            "\u300f",
            "\u3011",
            "\uff60",
            "\u3019",
            "\u3017",
            "\u00bb",
            "\u2010",
            "\u301c",
            "\u30a0",
            "\u2013",
            "\u2014",
            "\u2026",
            "\u2025",
            "\u3002",
            "\u3001",
            "\u30fc",
            ")",
            "\u201c",
            "\uff1a",
            ":",
            "(",
            "\u201d",
            "\"",
            "\u2015"
    );

    /**
     * List of languages for which Unicode characters must be rotated in the standard orientation in vertical subtitles.
     */
    private static final ImmutableSet<String> CHARACTER_ROTATION_SUPPORTED_LANGUAGE_CODES = ImmutableSet.of("ja-jp");

    /**
     * Holds the shared instance so it is built when this nested class is first used, not when
     * SubtitleConfig is loaded.
     */
    private static final class SingletonHolder {
        /**
         * Not final, so setInstance can replace it after the lazy default has been created.
         */
        private static SubtitleConfig sInstance = new SubtitleConfig();
    }

    /**
     * Dedicated lock guarding only the listener set; preference values and the two plain fields
     * below are not guarded by it.
     */
    private final Object mListenerLock = new Object();
    /**
     * Backed by a WeakHashMap, so a listener is held weakly and can vanish from the set once
     * nothing else references it. Callers must keep their own strong reference. Being a set,
     * registering the same listener twice stores it once.
     */
    private final Set<SubtitleConfigChangeListener> mSubtitleConfigChangeListeners =
            Collections.newSetFromMap(new WeakHashMap<SubtitleConfigChangeListener, Boolean>());
    /**
     * Used on both read and write paths, so a text size outside the rationalizer's accepted values
     * is corrected either way.
     */
    private final SubtitleTextSizeRationalizer mTextSizeRationalizer;
    /**
     * Plain in-memory field, not a config value: it starts as DEFAULT in every new instance and
     * changes only through setSubtitlePreferences.
     */
    private SubtitlePresetSource mPresetSource = SubtitlePresetSource.DEFAULT;
    /**
     * Like mPresetSource, held only in memory; it starts true and is copied in and out of
     * SubtitlePreferences.
     */
    private boolean mSubtitleSettingsEnabled = true;

    // Cached config values, exposed through the public accessors below.
    private final ConfigurationValue<String> mDefaultLanguageCodes;
    private final ConfigurationValue<Boolean> mSupportsMultipleLanguages;
    private final ConfigurationValue<Long> mSubtitleUpdatePollMillis;
    private final ConfigurationValue<Boolean> mAllowSelectingUiLanguageAsFallback;
    /**
     * Its default depends on the fallback flag read in the constructor, so it must be created
     * after mAllowSelectingUiLanguageAsFallback.
     */
    private final ConfigurationValue<String> mDefaultLanguageCode;
    private final ConfigurationValue<String> mDefaultSubtitleType;
    private final ConfigurationValue<Boolean> mIsDynamicPositioningEnabled;
    private final ConfigurationValue<Boolean> mShouldShowPreferredLanguageUnavailableToast;
    private final ConfigurationValue<Boolean> mUpdateSubtitlesOnConfigChangeDuringPlayback;
    private final ConfigurationValue<Boolean> mEnableRetriableSubtitleDownloads;
    private final ConfigurationValue<Boolean> mIsSubtitleLanguageFilteringEnabled;
    private final ConfigurationValue<Boolean> mIsNarrativeLanguageFilteringEnabled;
    private final ConfigurationValue<Boolean> mShouldUseTTMLV2Parser;
    private final ConfigurationValue<Boolean> mShouldParseRegionStyle;
    private final ConfigurationValue<Boolean> mIsTTMLV2FullySupportedInRothko;
    private final ConfigurationValue<Boolean> mIsTTMLV2FullySupported;
    private final ConfigurationValue<Boolean> mIsRotationOfCharactersEnabled;
    private final ConfigurationValue<Boolean> mShouldTrimNewLineOverflow;
    private final ConfigurationValue<Float> mRubyToBaseSizeScalingFactor;
    private final ConfigurationValue<Float> mSpacingScaleAroundVerticalSubtitlesRotatedCharacters;
    private final ConfigurationValue<Float> mSubtitleBasePaddingVerticalScaleDownFactor;
    private final ConfigurationValue<Boolean> mSubtitleDynamicPlacementCorrectionEnabled;
    private final ConfigurationValue<Boolean> mShouldScaleDownSubtitleVerticalBasePadding;
    private final ConfigurationValue<Float> mDegreeOfRotationOfVerticalCharacters;
    private final ConfigurationValue<Set<String>> mCharacterRotationSupportedLanguageCodes;
    private final ConfigurationValue<Set<String>> mSetOfCharacterToRotateInVerticalSubtitle;
    private final ConfigurationValue<String> mHorizontalSubtitleExtent;
    private final ConfigurationValue<String> mVerticalSubtitleExtent;
    private final ConfigurationValue<String> mSubtitleTopOrigin;
    private final ConfigurationValue<String> mSubtitleLeftOrigin;
    private final ConfigurationValue<String> mSubtitleRightOrigin;
    private final ConfigurationValue<Boolean> mIsHorizontalSubtitleFontShearEnabled;
    private final ConfigurationValue<Boolean> mIsVerticalSubtitleFontShearEnabled;
    private final ConfigurationValue<Boolean> mIsTextCombineEnabled;
    private final ConfigurationValue<Boolean> mIsTextEmphasisEnabled;
    private final ConfigurationValue<Boolean> mAreAnnotationsEnabled;
    private final ConfigurationValue<Boolean> mIsTextAlignEnabled;
    private final ConfigurationValue<Boolean> mAreVerticalSubtitlesEnabled;
    private final ConfigurationValue<Boolean> mShouldShiftSubtitleWithMiroCarousel;
    private final ConfigurationValue<Boolean> mShouldUpdateSubtitlesOnAudioTrackChangeCompleted;
    private final ConfigurationValue<String> mDefaultFallbackSubtitleType;
    private final ConfigurationValue<Boolean> mIsSubtitlesEnabledDuringPlayback;
    /**
     * Its default is copied from mDefaultLanguageCode's value at construction time; later changes
     * to the default do not change this default.
     */
    private final ConfigurationValue<String> mPreferredLanguageCode;
    private final ConfigurationValue<String> mPreferredSubtitleType;
    private final ConfigurationValue<Integer> mPreferredTextSize;
    private final ConfigurationValue<Integer> mPreferredPresetNumber;
    private final ConfigurationValue<Boolean> mShouldHonorWhitespacesBetweenTags;
    private final ConfigurationValue<Boolean> mShouldSetHeightOfReplacementSpan;
    private final ConfigurationValue<Boolean> mShouldReportTTMLv2EventsPerSubtitle;
    private final ConfigurationValue<Long> mSubtitleLanguageInitializationLatchTimeoutInMillis;
    private final ConfigurationValue<Boolean> mIsForceNarrativeSupportEnabledForInBandSubtitle;

    /**
     * Package-private, so outside the package instances come only from getInstance or a subclass;
     * supplies a fresh rationalizer.
     */
    SubtitleConfig() {
        this(new SubtitleTextSizeRationalizer());
    }

    /**
     * Lets a caller pass in the rationalizer, which the text-size paths of getSubtitlePreferences
     * and setSubtitlePreferences depend on.
     */
    SubtitleConfig(@Nonnull final SubtitleTextSizeRationalizer textSizeRationalizer) {
        // Registers the namespace before any new*ConfigValue call below, since each value is
        // created under it.
        super(LOCAL_NAMESPACE);

        // Needed to rationalize text size values read from the cache.
        mTextSizeRationalizer = Preconditions.checkNotNull(textSizeRationalizer, "rationalizer");

        // Stored as one comma-separated string; getDefaultLanguageCodes splits it. The default
        // yields four entries: en-us, eng-us, en_us and eng_us.
        mDefaultLanguageCodes = newStringConfigValue("closedcaptioning_defaultCodes",
                "en-us,eng-us,en_us,eng_us", ConfigType.SERVER);
        mSupportsMultipleLanguages = newBooleanConfigValue("captions_supports_multiple_languages",
                true, ConfigType.SERVER);

        // Server-side local config
        mSubtitleUpdatePollMillis = newLongConfigValue("SubtitleUpdatePollMillis", 500L, ConfigType.SERVER);
        // Read right away at the next step, so its value at construction time picks which default
        // the preferred default language code gets.
        mAllowSelectingUiLanguageAsFallback = newBooleanConfigValue("captions_allow_selecting_ui_language_fallback",
                true, ConfigType.SERVER);

        // When true, the default language code comes from the device locale instead of a fixed
        // code.
        if (mAllowSelectingUiLanguageAsFallback.getValue()) {
            Locale locale = Locale.getDefault();
            final String languageTag = IETFUtils.toIETFLanguageTag(locale);
            // Lowercasing with Locale.US keeps the result the same whatever the device locale is.
            // For example, a tag "ja-JP" becomes "ja-jp", the same form as the entries in
            // CHARACTER_ROTATION_SUPPORTED_LANGUAGE_CODES.
            final String subtitleIETFLanguageTag = languageTag.toLowerCase(Locale.US);
            mDefaultLanguageCode = newStringConfigValue("closedcaption_preferred_default_language_code",
                    subtitleIETFLanguageTag, ConfigType.SERVER);
        } else {
            // In this branch the default is stored exactly as written, mixed case, unlike the
            // lowercased tag of the fallback branch.
            mDefaultLanguageCode = newStringConfigValue("closedcaption_preferred_default_language_code", "en-US", ConfigType.SERVER);
        }

        // Stored as an enum constant name because getSubtitlePreferences turns the preferred type
        // string back with SubtitleType.valueOf.
        mDefaultSubtitleType = newStringConfigValue("preferred_default_type",
                SubtitleType.AUDIO.name(), ConfigType.SERVER);
        mIsDynamicPositioningEnabled = newBooleanConfigValue("isDynamicSubtitlePositioningEnabled",
                true, ConfigType.SERVER);
        mShouldShowPreferredLanguageUnavailableToast = newBooleanConfigValue("show_subtitle_preference_unavailable_toast",
                true, ConfigType.SERVER);
        mUpdateSubtitlesOnConfigChangeDuringPlayback = newBooleanConfigValue("update_subtitles_on_config_change_during_playback",
                true, ConfigType.SERVER);
        mEnableRetriableSubtitleDownloads = newBooleanConfigValue("captions_enableRetriableDownloads",
                true, ConfigType.SERVER);
        mIsSubtitleLanguageFilteringEnabled = newBooleanConfigValue("subtitle_enableFilteringByTrackGroupId",
                false, ConfigType.SERVER);
        mIsNarrativeLanguageFilteringEnabled = newBooleanConfigValue("narrative_enableFilteringByTrackGroupId",
                false, ConfigType.SERVER);
        mShouldUseTTMLV2Parser = newBooleanConfigValue("subtitle_shouldUseTTMLV2Parser",
                true, ConfigType.SERVER);
        mShouldParseRegionStyle = newBooleanConfigValue("subtitle_shouldParseRegionStyle",
                true, ConfigType.SERVER);
        mIsTTMLV2FullySupportedInRothko = newBooleanConfigValue("subtitle_isTTMLV2FullySupportedInRothko",
                false, ConfigType.SERVER);
        mIsTTMLV2FullySupported = newBooleanConfigValue("subtitle_isTTMLV2FullySupported",
                true, ConfigType.SERVER);
        mIsRotationOfCharactersEnabled = newBooleanConfigValue("subtitle_isRotationOfCharactersEnabled",
                true, ConfigType.SERVER);
        mShouldTrimNewLineOverflow = newBooleanConfigValue("subtitle_shouldTrimNewLineOverflow",
                true, ConfigType.SERVER);
        mRubyToBaseSizeScalingFactor = newFloatConfigValue("subtitle_rubyToBaseScalingFactor",
                0.7f, ConfigType.SERVER);
        mSpacingScaleAroundVerticalSubtitlesRotatedCharacters = newFloatConfigValue("subtitle_spacingScaleAroundVerticalSubtitlesRotatedCharacters",
                0.4f, ConfigType.SERVER);
        mSubtitleBasePaddingVerticalScaleDownFactor = newFloatConfigValue("subtitle_basePaddingVerticalScaleDownFactor",
                0.4f, ConfigType.SERVER);
        mSubtitleDynamicPlacementCorrectionEnabled = newBooleanConfigValue("subtitle_dynamicPlacementCorrectionEnabled",
                true, ConfigType.SERVER);
        mShouldScaleDownSubtitleVerticalBasePadding = newBooleanConfigValue("subtitle_shouldScaleDownSubtitleVerticalBasePadding",
                true, ConfigType.SERVER);
        mDegreeOfRotationOfVerticalCharacters = newFloatConfigValue("subtitle_degreeOfRotationOfVerticalCharacters"
                , 90f, ConfigType.SERVER);
        // The default is the constant set joined with commas, and "," is passed as the delimiter.
        // Each entry survives only if it contains no comma itself.
        mCharacterRotationSupportedLanguageCodes = newStringSetConfigValue("subtitle_characterRotationSupportedLanguageCodes",
                Joiner.on(",").join(CHARACTER_ROTATION_SUPPORTED_LANGUAGE_CODES), ",", ConfigType.SERVER);
        // Same join-and-delimiter scheme as the language codes above; none of the ASCII entries in
        // the constant set is a comma, so joining keeps them apart.
        mSetOfCharacterToRotateInVerticalSubtitle = newStringSetConfigValue("subtitle_setOfCharacterToRotateInVerticalSubtitle"
                , Joiner.on(",").join(CHARACTERS_TO_ROTATE_IN_VERTICAL_SUBTITLES), ",", ConfigType.SERVER);
        // Each extent and origin value is a raw string of two space-separated percentages; this
        // class does no parsing, it only hands the string to callers.
        mHorizontalSubtitleExtent = newStringConfigValue("subtitle_horizontalSubtitleExtent", "80% 15%", ConfigType.SERVER);
        mVerticalSubtitleExtent = newStringConfigValue("subtitle_verticalSubtitleExtent", "15% 80%", ConfigType.SERVER);
        mSubtitleTopOrigin = newStringConfigValue("subtitle_subtitleTopOrigin", "10% 10%", ConfigType.SERVER);
        mSubtitleLeftOrigin = newStringConfigValue("subtitle_subtitleLeftOrigin", "5% 10%", ConfigType.SERVER);
        mSubtitleRightOrigin = newStringConfigValue("subtitle_subtitleRightOrigin", "80% 10%", ConfigType.SERVER);
        mIsHorizontalSubtitleFontShearEnabled = newBooleanConfigValue("subtitle_horizontalSubtitleFontShearEnabled", true, ConfigType.SERVER);
        mIsVerticalSubtitleFontShearEnabled = newBooleanConfigValue("subtitle_verticalSubtitleFontShearEnabled", false, ConfigType.SERVER);
        mIsTextCombineEnabled = newBooleanConfigValue("subtitle_textCombineEnabled",
                true, ConfigType.SERVER);
        mIsTextEmphasisEnabled = newBooleanConfigValue("subtitle_textEmphasisEnabled",
                true, ConfigType.SERVER);
        mAreAnnotationsEnabled = newBooleanConfigValue("subtitle_annotationsEnabled",
                true, ConfigType.SERVER);
        mIsTextAlignEnabled = newBooleanConfigValue("subtitle_textAlignEnabled",
                true, ConfigType.SERVER);
        mAreVerticalSubtitlesEnabled = newBooleanConfigValue("subtitle_verticalSubtitlesEnabled",
                true, ConfigType.SERVER);
        mShouldShiftSubtitleWithMiroCarousel = newBooleanConfigValue("subtitle_shouldShiftSubtitleWithMiroCarousel",
                false, ConfigType.SERVER);
        mShouldUpdateSubtitlesOnAudioTrackChangeCompleted = newBooleanConfigValue("subtitle_shouldUpdateSubtitlesOnAudioTrackChangeCompleted",
                true, ConfigType.SERVER);
        mDefaultFallbackSubtitleType = newStringConfigValue("subtitle_defaultFallbackSubtitleType",
                "subtitle", ConfigType.SERVER);
        // This and the four preferred_caption values are INTERNAL values holding the user's
        // choices; setSubtitlePreferences writes them and getSubtitlePreferences reads them.
        mIsSubtitlesEnabledDuringPlayback = newBooleanConfigValue("show_cc_during_playback", false, ConfigType.INTERNAL);
        // Must follow the creation of mDefaultLanguageCode, whose current value becomes this
        // default.
        mPreferredLanguageCode = newStringConfigValue("preferred_caption_language_code",
                mDefaultLanguageCode.getValue(), ConfigType.INTERNAL);
        // Likewise depends on mDefaultSubtitleType being created first; the default is an enum
        // name such as AUDIO.
        mPreferredSubtitleType = newStringConfigValue("preferred_caption_type",
                mDefaultSubtitleType.getValue(), ConfigType.INTERNAL);
        // Default percent size 100; the stored value goes through the rationalizer on every read
        // and write.
        mPreferredTextSize = newIntConfigValue("preferred_caption_text_size", 100, ConfigType.INTERNAL);
        mPreferredPresetNumber = newIntConfigValue("preferred_caption_preset_number", 0, ConfigType.INTERNAL);
        mShouldHonorWhitespacesBetweenTags = newBooleanConfigValue("subtitle_shouldHonorWhitespacesBetweenTags",
                true, ConfigType.SERVER);
        mShouldSetHeightOfReplacementSpan = newBooleanConfigValue("subtitle_shouldSetHeightOfSpan", true,
                ConfigType.SERVER);
        mShouldReportTTMLv2EventsPerSubtitle = newBooleanConfigValue("subtitle_shouldReportTTMLv2EventsPerSubtitle", false,
                ConfigType.SERVER);
        mSubtitleLanguageInitializationLatchTimeoutInMillis = newLongConfigValue("subtitleLanguageInitializationLatchTimeoutInMillis",
                1000L, ConfigType.SERVER);
        mIsForceNarrativeSupportEnabledForInBandSubtitle = newBooleanConfigValue("subtitle_isForceNarrativeSupportEnabledForInBandSubtitle", true, ConfigType.SERVER);
    }

    /**
     * Registers a {@link SubtitleConfigChangeListener} interface implementation to be called
     * whenever the subtitle preferences change.
     *
     * @param listener the listener implementation. Ignored if null.
     */
    public void registerOnConfigChangeListener(@Nullable final SubtitleConfigChangeListener listener)
    {
        // A null listener is ignored rather than stored.
        if (listener == null) { return; }
        synchronized(mListenerLock) {
            // Adding a listener already present leaves the set unchanged.
            mSubtitleConfigChangeListeners.add(listener);
        }
    }

    /**
     * Deregisters a {@link SubtitleConfigChangeListener} interface implementation from being called
     * whenever the subtitle preferences change.
     *
     * @param listener the listener implementation. Ignored if null.
     */
    public void deregisterOnConfigChangeListener(@Nullable final SubtitleConfigChangeListener listener)
    {
        if (listener == null) { return; }
        synchronized(mListenerLock) {
            // Removing a listener that was never registered, or was already cleared by garbage
            // collection, does nothing.
            mSubtitleConfigChangeListeners.remove(listener);
        }
    }

    /**
     * Returns the same directory name constant that the rest of the package uses.
     */
    @Deprecated
    public String getRelativePath() {
        return RELATIVE_PATH_ON_DISK;
    }

    public boolean isSubtitleLanguageFilteringEnabled() {
        return mIsSubtitleLanguageFilteringEnabled.getValue();
    }

    public boolean isNarrativeLanguageFilteringEnabled() {
        return mIsNarrativeLanguageFilteringEnabled.getValue();
    }

    /**
     * Checks every argument for null, then names the file with getSubtitleFileName inside the
     * given directory. The file does not have to exist.
     */
    public File getSubtitleFileForTitle(@Nonnull final File subtitleDirectory,
            @Nonnull final SubtitleLanguage language,
            @Nonnull final UrlType urlType)
    {
        Preconditions.checkNotNull(subtitleDirectory, "subtitleDirectory");
        Preconditions.checkNotNull(language, "language");
        Preconditions.checkNotNull(urlType, "urlType");

        final String fileName = getSubtitleFileName(language, urlType);
        return new File(subtitleDirectory, fileName);
    }

    public File getLegacySubtitleFile(@Nonnull final File subtitleDirectory,
            @Nonnull final SubtitleLanguage language,
            @Nonnull final UrlType urlType)
    {
        Preconditions.checkNotNull(subtitleDirectory, "subtitleDirectory");
        Preconditions.checkNotNull(language, "language");
        Preconditions.checkNotNull(urlType, "urlType");

        // Legacy name pattern: "caption_" + language code + "_" + urlType legacy name + ".xml".
        // For code "en-us" and legacy name L, it gives caption_en-us_L.xml. Unlike the newer
        // pattern, it has no forced marker and no subtitle type.
        final String fileName = String.format(Locale.US, "caption_%s_%s.xml",
                language.getLanguageCode(), urlType.getLegacyName());
        return new File(subtitleDirectory, fileName);
    }

    /**
     * Returns a new mutable HashSet on every call, so changes made by a caller do not reach the
     * config.
     */
    public Set<String> getDefaultLanguageCodes()
    {
        // Reads the flag's current value, while the constructor used its value at construction
        // time. With the flag on, the result is a one-element set holding the device locale's
        // lowercased tag.
        if (allowSelectingUiLanguageAsFallback()) {
            return Sets.newHashSet(IETFUtils.toIETFLanguageTag(Locale.getDefault()).toLowerCase(Locale.US));
        }

        final String defaultLanguageCodesString = mDefaultLanguageCodes.getValue().toLowerCase(Locale.US);
        // Split on commas with no trimming. "en-us, fr-fr" would give "en-us" and " fr-fr" with a
        // leading space, and repeated codes collapse into one set entry.
        return Sets.newHashSet(defaultLanguageCodesString.split(","));
    }

    public boolean supportsMultipleLanguages()
    {
        return mSupportsMultipleLanguages.getValue();
    }

    public float getDegreeOfRotation() {
        return mDegreeOfRotationOfVerticalCharacters.getValue();
    }

    public Set<String> getCharacterRotationSupportedLanguageCodes() {
        return mCharacterRotationSupportedLanguageCodes.getValue();
    }

    public String getHorizontalSubtitleExtent() {
        return mHorizontalSubtitleExtent.getValue();
    }

    public String getVerticalSubtitleExtent() {
        return mVerticalSubtitleExtent.getValue();
    }

    public String getSubtitleTopOrigin() {
        return mSubtitleTopOrigin.getValue();
    }

    public String getSubtitleLeftOrigin() {
        return mSubtitleLeftOrigin.getValue();
    }

    public String getSubtitleRightOrigin() {
        return mSubtitleRightOrigin.getValue();
    }

    public boolean isHorizontalSubtitleFontShearEnabled() {
        return mIsHorizontalSubtitleFontShearEnabled.getValue();
    }

    public boolean isVerticalSubtitleFontShearEnabled() {
        return mIsVerticalSubtitleFontShearEnabled.getValue();
    }

    public boolean isTextCombineEnabled() {
        return mIsTextCombineEnabled.getValue();
    }

    public boolean areAnnotationsEnabled() {
        return mAreAnnotationsEnabled.getValue();
    }

    public boolean isTextEmphasisEnabled() {
        return mIsTextEmphasisEnabled.getValue();
    }

    public boolean isTextAlignEnabled() {
        return mIsTextAlignEnabled.getValue();
    }

    public boolean areVerticalSubtitlesEnabled() {
        return mAreVerticalSubtitlesEnabled.getValue();
    }

    /**
     * Returns the set parsed from the config string; with the default config it matches
     * CHARACTERS_TO_ROTATE_IN_VERTICAL_SUBTITLES.
     */
    public Set<String> getCharactersToRotateInVerticalSubtitles() {
        return mSetOfCharacterToRotateInVerticalSubtitle.getValue();
    }

    public boolean shouldHonorWhitespacesBetweenTags() {
        return mShouldHonorWhitespacesBetweenTags.getValue();
    }

    public long getSubtitleLanguageInitializationLatchTimeoutInMillis() {
        return mSubtitleLanguageInitializationLatchTimeoutInMillis.getValue();
    }

    public boolean shouldUpdateSubtitlesOnAudioTrackChangeCompleted() {
        return mShouldUpdateSubtitlesOnAudioTrackChangeCompleted.getValue();
    }

    /**
     * Poll interval in milliseconds, 500 by default.
     */
    public long getSubtitleUpdatePollMillis()
    {
        return mSubtitleUpdatePollMillis.getValue();
    }

    /**
     * Gets the stored subtitle preferences, rationalizing the stored text size if needed.
     * @return Preferences of Subtitle
     */
    @Nonnull
    public SubtitlePreferences getSubtitlePreferences()
    {
        // Each stored preference is read once here; the result is a new SubtitlePreferences on
        // every call.
        final boolean areSubtitlesEnabled = mIsSubtitlesEnabledDuringPlayback.getValue();
        final String languageCode = mPreferredLanguageCode.getValue();
        final String subtitleTypeStr = mPreferredSubtitleType.getValue();
        final int presetNumber = mPreferredPresetNumber.getValue();
        final int textSize = mPreferredTextSize.getValue();

        // If the rationalizer changes the stored size, the corrected size is written back, so the
        // next read finds it already valid. When the rationalizer returns the same value, nothing
        // is written.
        final int rationalizedTextSize = mTextSizeRationalizer.rationalize(textSize);
        if (textSize != rationalizedTextSize) {
            mPreferredTextSize.updateValue(rationalizedTextSize);
        }

        final SubtitlePreferences subtitlePreferences = new SubtitlePreferences();
        subtitlePreferences.setSubtitlesEnabled(areSubtitlesEnabled);
        subtitlePreferences.setLanguageCode(languageCode);
        // valueOf needs the stored string to be exactly a SubtitleType constant name; any other
        // string throws IllegalArgumentException.
        subtitlePreferences.setSubtitleType(SubtitleType.valueOf(subtitleTypeStr));
        subtitlePreferences.setFontScaleInPercent(rationalizedTextSize);
        subtitlePreferences.setPresetNumber(presetNumber);
        // Preset source and settings-enabled come from the in-memory fields, not from stored
        // config, so a new instance reports their starting values.
        subtitlePreferences.setPresetSource(mPresetSource);
        subtitlePreferences.setSubtitlesSettingsEnabled(mSubtitleSettingsEnabled);

        return subtitlePreferences;
    }

    /**
     * Writes every stored preference first, then the two in-memory fields, and notifies only at
     * the end. Listeners therefore see the full new state in one notification.
     */
    public void setSubtitlePreferences(@Nonnull final SubtitlePreferences subtitlePreferences)
    {
        // Update values and notify change listeners
        mIsSubtitlesEnabledDuringPlayback.updateValue(subtitlePreferences.areSubtitlesEnabled());
        mPreferredLanguageCode.updateValue(subtitlePreferences.getLanguageCode());
        final SubtitleType subtitleType = subtitlePreferences.getSubtitleType();
        // A null subtitle type is stored as null rather than as an enum name.
        mPreferredSubtitleType.updateValue(subtitleType != null ? subtitleType.name() : null);
        // The size is rationalized before it is stored, so the stored value is already corrected
        // when getSubtitlePreferences reads it.
        mPreferredTextSize.updateValue(mTextSizeRationalizer
                .rationalize(subtitlePreferences.getFontScaleInPercent()));
        mPreferredPresetNumber.updateValue(subtitlePreferences.getPresetNumber());

        // Held only in memory; it is not written through a config value, unlike the preferences
        // above.
        mPresetSource = subtitlePreferences.getPresetSource();
        mSubtitleSettingsEnabled = subtitlePreferences.areSubtitlesSettingsEnabled();

        // Listeners run on the thread that called setSubtitlePreferences, after all values have
        // been updated.
        onConfigChanged();
    }

    public boolean isDynamicPositioningEnabled() {
        return mIsDynamicPositioningEnabled.getValue();
    }

    public boolean canShowPreferredLanguageUnavailableToast() {
        return mShouldShowPreferredLanguageUnavailableToast.getValue();
    }

    public boolean canUpdateSubtitlesOnConfigChangeDuringPlayback() {
        return mUpdateSubtitlesOnConfigChangeDuringPlayback.getValue();
    }

    public boolean allowSelectingUiLanguageAsFallback() {
        return mAllowSelectingUiLanguageAsFallback.getValue();
    }

    /**
     * Notifies all registered {@link SubtitleConfigChangeListener}s that the preferences changed.
     */
    private void onConfigChanged() {
        final Set<SubtitleConfigChangeListener> listeners;
        // Copy the listeners under the lock
        synchronized (mListenerLock) {
            // The snapshot holds strong references, so no weakly held listener is collected during
            // this pass. Listeners registered or removed during the callbacks do not affect the
            // current pass.
            listeners = Sets.newHashSet(mSubtitleConfigChangeListeners);
        }
        // Iterate without locking so a callback cannot deadlock
        for (final SubtitleConfigChangeListener listener : listeners) {
            // A listener that throws stops the loop, and any listeners after it in the snapshot
            // are not notified.
            listener.onConfigChanged();
        }
    }

    public boolean isRetriableSubtitleDownloadsEnabled() {
        return mEnableRetriableSubtitleDownloads.getValue();
    }

    public boolean shouldUseTTMLV2Parser() {
        return mShouldUseTTMLV2Parser.getValue();
    }

    public boolean shouldParseRegionStyle() {
        return mShouldParseRegionStyle.getValue();
    }

    public boolean isTTMLV2FullySupported() {
        return mIsTTMLV2FullySupported.getValue();
    }

    /**
     * Separate from isTTMLV2FullySupported, with the opposite default (false vs true); callers
     * choose which one applies.
     */
    public boolean isTTMLV2FullySupportedInRothko() {
        return mIsTTMLV2FullySupportedInRothko.getValue();
    }

    public boolean isRotationOfCharactersEnabled()
    {
        return mIsRotationOfCharactersEnabled.getValue();
    }

    public boolean shouldTrimNewLineOverflow()
    {
        return mShouldTrimNewLineOverflow.getValue();
    }

    /**
     * Float ratio of ruby text size to base text size, 0.7 by default.
     */
    public float getRubyToBaseScalingFactor() {
        return mRubyToBaseSizeScalingFactor.getValue();
    }

    public float getSpacingScaleAroundVerticalSubtitlesRotatedCharacters() {
        return mSpacingScaleAroundVerticalSubtitlesRotatedCharacters.getValue();
    }

    public float getSubtitleBasePaddingVerticalScaleDownFactor() {
        return mSubtitleBasePaddingVerticalScaleDownFactor.getValue();
    }

    public boolean isSubtitleDynamicPlacementCorrectionEnabled() {
        return mSubtitleDynamicPlacementCorrectionEnabled.getValue();
    }

    public boolean shouldScaleDownSubtitleVerticalBasePadding() {
        return mShouldScaleDownSubtitleVerticalBasePadding.getValue();
    }

    public boolean shouldSetHeightOfReplacementSpan() {
        return mShouldSetHeightOfReplacementSpan.getValue();
    }

    public boolean shouldReportTTMLv2EventsPerSubtitle() {
        return mShouldReportTTMLv2EventsPerSubtitle.getValue();
    }

    public boolean shouldShiftSubtitleWithMiroCarousel() {
        return mShouldShiftSubtitleWithMiroCarousel.getValue();
    }

    /**
     * Boolean default true, returned as is to the code handling in-band subtitles.
     */
    public boolean isForceNarrativeSupportEnabledForInBandSubtitle() {
        return mIsForceNarrativeSupportEnabledForInBandSubtitle.getValue();
    }

    public boolean isSubtitlesEnabledDuringPlayback() {
        return mIsSubtitlesEnabledDuringPlayback.getValue();
    }

    /**
     * Returns the raw configured string, "subtitle" by default; no check is made that it names a
     * SubtitleType.
     */
    public String defaultFallbackSubtitleType() {
        return mDefaultFallbackSubtitleType.getValue();
    }

    /**
     * Builds a subtitle file name
     * @param subtitleLanguage the language whose file is named
     * @param urlType the URL type whose legacy name ends the file name
     * @return the file name
     */
    private String getSubtitleFileName(
            final SubtitleLanguage subtitleLanguage,
            final UrlType urlType
        )
    {
        // The first part of the name tells forced from normal languages, so both kinds of track
        // for one language get separate files.
        final String isNarrative = subtitleLanguage.isForced() ? "narrative" : "subtitle";
        // Pattern: prefix_code_type_legacy.xml. For a forced language "fr-fr" with type T and URL
        // legacy name L, it gives narrative_fr-fr_T_L.xml. The same language unforced gives
        // subtitle_fr-fr_T_L.xml.
        return String.format(Locale.US, "%s_%s_%s_%s.xml", isNarrative, subtitleLanguage.getLanguageCode(),
                subtitleLanguage.getSubtitleType().name(), urlType.getLegacyName());
    }
}
