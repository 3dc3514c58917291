package com.amazon.avod.playbackclient.audiotrack;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import android.content.Context;
import android.provider.Settings;

import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.util.IETFUtils;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Configs for the audio track (language) selection feature.
 */
public class AudioTrackConfig extends ConfigBase {

    /**
     * Server flag; the getter returns it unchanged and this class applies no other logic to it.
     */
    private final ConfigurationValue<Boolean> mIsMultiTrackAudioEnabled =
            newBooleanConfigValue("isMultiTrackAudioEnabled", true, ConfigType.SERVER);
    /**
     * Name of the Settings.Secure entry that getAudioTrackPreference reads when the platform
     * override is enabled.
     */
    private final ConfigurationValue<String> mAccessibilityAudioDescriptionsPlatformSettingsKey =
            newStringConfigValue("accessibilityAudioDescriptionsPlatformSettingsKey", "accessibility_audio_descriptions_enabled", ConfigType.SERVER);
    /**
     * Setting value treated as "audio descriptions on". It is compared ignoring case, so "1"
     * matches only the exact string "1".
     */
    private final ConfigurationValue<String> mAccessibilitySettingsValueForAudioTrackPreference =
        newStringConfigValue("valueForAccessibilitySettingsAudioDescriptiveFeatureKey", "1", ConfigType.SERVER);
    /**
     * Subtype that replaces the customer's subtype when the accessibility setting matches.
     */
    private final ConfigurationValue<String> mAudioSubTypePreferenceBasedOnAccessibilitySettings =
        newStringConfigValue("audioSubTypePreferenceBasedOnPlatformPreference", "descriptive", ConfigType.SERVER);
    /**
     * Off by default, so the platform accessibility setting has no effect unless the server turns
     * this on.
     */
    private final ConfigurationValue<Boolean> mOverrideUserAudioPreferenceBasedOnPlatformConfig =
        newBooleanConfigValue("overrideUserAudioPreferenceBasedOnPlatformConfig", false, ConfigType.SERVER);

    /**
     * The last time the "preferred audio language unavailable" toast was shown (in milliseconds
     * since epoch, see {@link System#currentTimeMillis()}).
     */
    private final ConfigurationValue<Long> mLastTimeUnavailableToastShownMillis =
            newLongConfigValue("audio_preference_unavailable_last_toast_time", 0L, ConfigType.INTERNAL);

    // Used for both multi-track VOD and Live audio
    private final ConfigurationValue<String> mLanguagePreference =
            newStringConfigValue("audio_language", null, ConfigType.ACCOUNT);
    /**
     * A null default means "nothing persisted". The three account preferences are written
     * independently, so any subset may be set.
     */
    private final ConfigurationValue<String> mSubtypePreference =
        newStringConfigValue("audio_track_subtype", null, ConfigType.ACCOUNT);
    private final ConfigurationValue<String> mIndexPreference =
        newStringConfigValue("audio_track_index", null, ConfigType.ACCOUNT);

    private final ConfigurationValue<Boolean> mSkipAudioLanguageXFormatInAccessibility =
        newBooleanConfigValue("audio_skipAudioLanguageXFormatInAccessibility", true, ConfigType.SERVER);

    /**
     * This default also serves as the fallback while the preference feature is disabled.
     */
    private final ConfigurationValue<AudioFormat> mCustomerSurroundSoundPreference =
            newEnumConfigValue("customer_surround_sound_preference", AudioFormat.AC_3_7_1, AudioFormat.class, ConfigType.ACCOUNT);

    /**
     * Flag to enable or disable persisting the customer's audio format preference.
     */
    private final ConfigurationValue<Boolean> mEnableCustomerSurroundSoundPreference =
            newBooleanConfigValue("enable_customer_surround_sound_preference", false, ConfigType.SERVER);

    /**
     * Enable or disable acquiring hlsAudioStreamMatchers for LIVE audio renditions
     */
    private final ConfigurationValue<Boolean> mShouldGenerateAudioStreamMatchersForLive =
            newBooleanConfigValue("audio_shouldGenerateAudioStreamMatchersForLive", false, ConfigType.SERVER);

    /**
     * Feature toggle for controlling whether to use the locally persisted
     * audio language preference for LIVE audio selection. When disabled, the
     * default audio language is always used.
     */
    private final ConfigurationValue<Boolean> mShouldUsePersistedAudioLanguageCodeForLive =
            newBooleanConfigValue("audio_shouldUsePersistedAudioLanguageCodeForLive", true, ConfigType.SERVER);

    /**
     * Transformer between a given customer language preference and the corresponding Manifest code
     */
    private final LiveLanguageTransformer mLiveLanguageTransformer = LiveLanguageTransformer.getInstance();

    /**
     * Read once when this config instance is built. Later changes to the live default do not reach
     * an existing instance.
     */
    private final String mLiveDefaultAudioLanguage = SmoothStreamingPlaybackConfig.INSTANCE.getLiveDefaultAudioLanguage();

    /**
     * Boolean value for the audio description toggle preference.
     */
    private final ConfigurationValue<Boolean> mRoverAudioDescriptionTogglePreference =
        newBooleanConfigValue("audio_description_toggle", false, ConfigType.ACCOUNT);

    /**
     * Whether to use the latest audio track matchers.
     */
    private final ConfigurationValue<Boolean> mShouldUseLatestAudioTrackMatchers =
            newBooleanConfigValue("audio_useLatestAudioTrackMatchers", false, ConfigType.SERVER);

    /**
     * The singleton instance.
     */
    public static AudioTrackConfig getInstance() {
        return SingletonHolder.sInstance;
    }

    private static class SingletonHolder {
        /**
         * Created lazily on the first getInstance call. The field is not final so that setInstance
         * can replace it.
         */
        private static AudioTrackConfig sInstance = new AudioTrackConfig();
    }

    /**
     * Replaces the singleton instance.
     */
    public static void setInstance(@Nonnull final AudioTrackConfig config) {
        // A null config is rejected here and the current instance is kept.
        SingletonHolder.sInstance = Preconditions.checkNotNull(config, "audioTrackConfig");
    }

    AudioTrackConfig() {
        super("com.amazon.avod.config.AudioTrackConfig");
    }

    /**
     * Check to determine if multiple audio track selection is enabled for this device.
     */
    public boolean isMultiTrackAudioEnabled() {
        return mIsMultiTrackAudioEnabled.getValue();
    }

    /**
     * Stores the customer's preferred audio format, if persisting it is enabled.
     */
    public void setCustomerPreferredAudioFormat(@Nonnull final AudioFormat format) {
        if (mEnableCustomerSurroundSoundPreference.getValue()) {
            // When persisting is disabled, the call does nothing and even a null format passes
            // without error.
            mCustomerSurroundSoundPreference.updateValue(Preconditions.checkNotNull(format, "format"));
        }
    }

    /**
     * Get a customer's preferred audio format.
     *
     * @return the preferred audio format, or the default value if the rollout is disabled
     *         OR the user has not modified the value.
     */
    @Nonnull
    public AudioFormat getCustomerPreferredAudioFormat() {
        // The stored value is ignored while disabled. A value persisted earlier reappears if the
        // flag is turned back on.
        return mEnableCustomerSurroundSoundPreference.getValue()
                ? mCustomerSurroundSoundPreference.getValue()
                : mCustomerSurroundSoundPreference.getDefaultValue();
    }

    /**
     * Set the audio track language preference.
     *
     * <p>
     * Note: partial updates to this preference object are supported.  Non-null/empty
     * values will be applied and the others will be ignored.
     */
    public void setAudioTrackPreference(@Nonnull final AudioTrackPreference audioTrackPreference) {
        Preconditions.checkNotNull(audioTrackPreference, "preference");
        PlayerDLog.logf("Updating audio track preferences to %s (null/empty values will be skipped)",
                audioTrackPreference);

        final String languageCode = audioTrackPreference.getLanguageCode();

        // Runs before the empty check, so every incoming code is reported, including ones that are
        // then skipped.
        IETFUtils.reportIfUnrecognizedLanguageTag(languageCode);

        // Each field is applied on its own. A null or empty value cannot clear a stored
        // preference; it only leaves it unchanged.
        if (!Strings.isNullOrEmpty(languageCode)) {
            mLanguagePreference.updateValue(languageCode);
        }

        if (!Strings.isNullOrEmpty(audioTrackPreference.getSubtype())) {
            mSubtypePreference.updateValue(audioTrackPreference.getSubtype());
        }

        if (!Strings.isNullOrEmpty(audioTrackPreference.getIndex())) {
            mIndexPreference.updateValue(audioTrackPreference.getIndex());
        }
    }

    /**
     * Same as {@link #getAudioTrackPreference(Context, Locale)}.
     *
     * @param contentLocale locale to fall back to if no customer preference is available
     */
    @Nonnull
    public AudioTrackPreference getAudioTrackPreferenceWithFallback(@Nonnull final Context context,
                                                                    @Nonnull final Locale contentLocale) {
        return getAudioTrackPreference(context, contentLocale);
    }

    /**
     * Get a customer's preferred audio language. If a customer preferred audio preference is not available
     * the language is taken from the given locale. The created preference is returned to the caller.
     * It is not persisted.
     *
     * @param preferredLocale (Optional) locale to fallback to if the customer language
     *                        preference is not available.
     */
    @Nonnull
    public AudioTrackPreference getAudioTrackPreference(@Nullable final Context context,
                                                        @Nullable final Locale preferredLocale) {
        String languagePreference = mLanguagePreference.getValue();
        String subtypePreference = mSubtypePreference.getValue();
        final String indexPreference = mIndexPreference.getValue();

        // If no audio preferences were persisted yet, determine the audio
        // language based on the given locale.
        if (Strings.isNullOrEmpty(languagePreference)
                && Strings.isNullOrEmpty(subtypePreference)
                && Strings.isNullOrEmpty(indexPreference)
                && preferredLocale != null) {
            // The locale fallback applies only when all three preferences are empty. A persisted
            // subtype or index alone blocks it, and the language stays unset. For example, a
            // stored subtype "descriptive" with no stored language yields a null language even if
            // a locale is given.
            languagePreference = IETFUtils.sanitize(preferredLocale.toString());
        }

        // The platform accessibility setting may override the subtype with the audio descriptive one.
        if (context != null) {
            // Requires both the server flag and a content resolver; otherwise the persisted
            // subtype is returned as is.
            if (mOverrideUserAudioPreferenceBasedOnPlatformConfig.getValue() && context.getContentResolver() != null) {
                final String audioDescriptiveFeatureDefaultSettingsValue = Settings.Secure.getString(context.getContentResolver(),
                    mAccessibilityAudioDescriptionsPlatformSettingsKey.getValue());
                PlayerDLog.logf("Accessibility settings value for descriptive Audio track: %s",
                    audioDescriptiveFeatureDefaultSettingsValue);
                // A missing setting reads as null, and equalsIgnoreCase(null) is false, so an
                // absent setting never triggers the override.
                if (mAccessibilitySettingsValueForAudioTrackPreference.getValue().equalsIgnoreCase(
                    audioDescriptiveFeatureDefaultSettingsValue)) {
                    // This replaces the customer's persisted subtype as well, while language and
                    // index are kept. The result is not written back.
                    subtypePreference = mAudioSubTypePreferenceBasedOnAccessibilitySettings.getValue();
                }
            }
        }

        return new AudioTrackPreference(languagePreference, subtypePreference, indexPreference);
    }
    /**
     * Get the customer's persisted audio language preference transformed into a platform
     * supported Manifest code resource reference. If preference not available, the default is
     * used instead.
     */
    @Nonnull
    public String getLiveAudioLanguage() {
        // With the toggle off, the persisted language is ignored and the live default is always
        // returned.
        if (mShouldUsePersistedAudioLanguageCodeForLive.getValue()) {
            String languageFromPreference = mLanguagePreference.getValue();
            if (languageFromPreference != null) {
                String manifestCode = mLiveLanguageTransformer.transformLanguageCodeToManifestCode(languageFromPreference);
                if (manifestCode != null) {
                    // Reached only when the persisted code has an entry in the live mapping. For
                    // example, "en-US" becomes "eng" with the default mapping; unmapped codes fall
                    // through to the default.
                    return manifestCode;
                }
            }
        }
        return mLiveDefaultAudioLanguage;
    }

    /**
     * Check to see if we should show a toast when a customer's preferred audio language is not
     * available. At most one toast is shown per day.
     */
    public boolean canShowPreferredLanguageUnavailableToast() {
        // With the default of 0, the difference is very large, so the first toast is always
        // allowed. If the stored time is ahead of the clock, no toast is allowed until a full day
        // past that stored time.
        return System.currentTimeMillis() - mLastTimeUnavailableToastShownMillis.getValue()
                >= TimeUnit.DAYS.toMillis(1);
    }

    /**
     * Store the current time as the last time the toast about preferred audio language
     * unavailability was shown.
     */
    public void setPreferredLanguageUnavailableToastShownNow() {
        // Callers must invoke this after showing the toast, or the once-per-day limit never takes
        // effect.
        mLastTimeUnavailableToastShownMillis.updateValue(System.currentTimeMillis());
    }

    /**
     * To check should skip xyz-ABC format for international languages in accessibility service
     */
    public boolean getSkipAudioLanguageXFormatInAccessibility() {
        return mSkipAudioLanguageXFormatInAccessibility.getValue();
    }

    public boolean shouldGenerateAudioStreamMatchersForLive() {
        return mShouldGenerateAudioStreamMatchersForLive.getValue();
    }

    public boolean getAudioDescriptionTogglePreference() {
        return mRoverAudioDescriptionTogglePreference.getValue();
    }

    public void setRoverAudioDescriptionTogglePreference(boolean state) {
        mRoverAudioDescriptionTogglePreference.updateValue(state);
    }

    public boolean shouldUseLatestAudioTrackMatchers() {
        return mShouldUseLatestAudioTrackMatchers.getValue();
    }
}
