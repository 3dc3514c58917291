/*
 * Coordinates subtitle display during playback. It keeps the set of subtitle languages the stream
 * offers, picks the best match for the user's preferences, and drives a SubtitleRenderer to start,
 * stop or switch rendering, while a SubtitleTextController applies the text language and style.
 * The constructor only stores collaborators, so initialize must run first: addDataSource, the
 * two-argument setAvailableLanguages, updateUserPreferences and applyRenderPreset return early
 * until it has. Languages whose subtitle data is missing or empty are disabled, and once as many
 * languages are disabled as are supported, rendering stops and a toast is shown. The text style is
 * rebuilt from the current TimedTextConfig each time it is applied.
 */
package com.amazon.video.sdk.avod.playbackclient.subtitle.presenters;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import com.amazon.avod.media.download.plugin.reporting.SubtitleChangeCause;
import com.amazon.avod.playbackclient.subtitle.SubtitleLanguagePicker;
import com.amazon.avod.playbackclient.subtitle.SubtitlePresetSource;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleCollection;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleConfig;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitlePreferences;
import com.amazon.avod.playbackclient.subtitle.presenters.SubtitleRenderer;
import com.amazon.avod.playbackclient.subtitle.views.SubtitleTextController;
import com.amazon.avod.playbackclient.subtitle.views.util.SubtitleRenderPreset;
import com.amazon.avod.playbackclient.subtitle.views.util.SubtitleRenderPresets;
import com.amazon.avod.util.IETFUtils;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.player.sdk.R;
import com.amazon.video.sdk.avod.playbackclient.subtitle.SubtitleEventReporter;
import com.amazon.video.sdk.avod.playbackclient.subtitle.views.util.TypefaceFactory;
import com.amazon.video.sdk.stream.TimedTextConfig;
import com.amazon.video.sdk.stream.TimedTextUtilsKt;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SubtitlePresenter {
    @Nonnull
    private final String mUiLanguageCode;
    @Nonnull
    private final Set<SubtitleLanguage> mDisabledLanguages;
    @Nonnull
    private final SubtitleConfig mSubtitleConfig;
    @Nonnull
    private final SubtitleTextController mSubtitleTextController;
    @Nonnull
    private final TypefaceFactory mTypefaceFactory;
    @Nonnull
    private TimedTextConfig mTimedTextConfig;
    @Nullable
    private Toast mAllFailureToast;
    /**
     * Null until the two-argument setAvailableLanguages runs, and again after clear; while null,
     * disabling a language only records it in mDisabledLanguages.
     */
    @Nullable
    private ImmutableSet<SubtitleLanguage> mSupportedSubtitleLanguages;
    /**
     * Insertion-ordered working copy of the offered languages; disabled languages are removed from
     * it, and its first element is the fallback used by disableSubtitles. The enable and disable
     * methods throw if it has not been set.
     */
    @Nullable
    private LinkedHashSet<SubtitleLanguage> mAvailableSubtitleLanguages;
    /**
     * Last preferences passed to updateUserPreferences, null until then; the next call compares
     * against it to tell whether the language changed.
     */
    @Nullable
    private SubtitlePreferences mSubtitlePreferences;
    @Nullable
    private SubtitleRenderer mSubtitleRenderer;
    @Nonnull
    private final Map<SubtitlePresetSource, SubtitleRenderPresets> mAvailableRenderPresets = Maps.newHashMap();
    private Context mContext;
    private SubtitleEventReporter mSubtitleEventReporter;

    private boolean mIsInitialized = false;

    public SubtitlePresenter(@Nonnull final Context context,
                             @Nonnull final SubtitleTextController subtitleTextController,
                             @Nonnull final TimedTextConfig timedTextConfig) {
        // Uses the device's default locale, as an IETF tag, for the UI language, the shared config
        // and typeface instances, and a fresh mutable set of disabled languages.
        this(context, subtitleTextController, IETFUtils.toIETFLanguageTag(Locale.getDefault()),
                SubtitleConfig.getInstance(), timedTextConfig, TypefaceFactory.getInstance(),
                Sets.newHashSet());
    }

    /**
     * Lets every collaborator be supplied. disabledLanguages must be mutable, because
     * disableSubtitleLanguage adds to it.
     */
    SubtitlePresenter(
            @Nonnull final Context context,
            @Nonnull final SubtitleTextController subtitleTextController,
            @Nonnull final String uiLanguageCode,
            @Nonnull final SubtitleConfig subtitleConfig,
            @Nonnull final TimedTextConfig timedtTextConfig,
            @Nonnull final TypefaceFactory typefaceFactory,
            @Nonnull final Set<SubtitleLanguage> disabledLanguages ) {
        mContext = Preconditions.checkNotNull(context, "context");
        mSubtitleTextController = Preconditions.checkNotNull(subtitleTextController, "subtitleTextController");
        mUiLanguageCode = Preconditions.checkNotNull(uiLanguageCode, "uiLanguageCode");
        mSubtitleConfig = Preconditions.checkNotNull(subtitleConfig, "subtitleConfig");
        mTimedTextConfig = Preconditions.checkNotNull(timedtTextConfig, "timedTextConfig");
        mTypefaceFactory = Preconditions.checkNotNull(typefaceFactory, "typefaceFactory");
        mDisabledLanguages = Preconditions.checkNotNull(disabledLanguages, "disabledLanguages");
    }

    /**
     * Initializes this subtitle presenter with {@link SubtitleRenderer}
     * and its default {@link SubtitleRenderPresets}
     *
     * @param defaultAivRenderPresets default AIV {@link SubtitleRenderPresets}
     * @param defaultDeviceRenderPresets default device {@link SubtitleRenderPresets}
     * @param subtitleRenderer subtitle renderer for this presenter
     */
    public void initialize(
            @Nonnull final SubtitleRenderPresets defaultAivRenderPresets,
            @Nonnull final SubtitleRenderPresets defaultDeviceRenderPresets,
            @Nonnull final SubtitleRenderer subtitleRenderer,
            @Nonnull final SubtitleEventReporter eventReporter) {

        // The renderer is stored before the presets are checked, so a preset from the wrong source
        // throws after the renderer is already assigned. eventReporter is not null-checked here,
        // yet enableSubtitlesIfAvailable calls it on every use.
        mSubtitleRenderer = Preconditions.checkNotNull(subtitleRenderer, "subtitleRenderer");
        mSubtitleEventReporter = eventReporter;
        checkArgumentRenderPresets(Preconditions.checkNotNull(defaultAivRenderPresets, "defaultAivRenderPresets"), SubtitlePresetSource.AIV_SERVICE);
        checkArgumentRenderPresets(Preconditions.checkNotNull(defaultDeviceRenderPresets, "defaultDeviceRenderPresets"), SubtitlePresetSource.DEVICE);
        setAvailableRenderPresetsReferences(defaultAivRenderPresets);
        setAvailableRenderPresetsReferences(defaultDeviceRenderPresets);
        // Set only after both preset sets are stored, so the early-return guards in other methods
        // never see a half-built presenter.
        mIsInitialized = true;
    }

    /**
     * Throws IllegalArgumentException naming both the expected and the actual source when they
     * differ, for example when DEVICE presets are passed as the AIV_SERVICE defaults.
     */
    private static void checkArgumentRenderPresets(@Nonnull final SubtitleRenderPresets renderPresets,
                                                   @Nonnull final SubtitlePresetSource renderPresetSource){
        Preconditions.checkNotNull(renderPresets,
                "Supplied defaults for [%s] were null", renderPresetSource);
        Preconditions.checkArgument(renderPresets.getPresetSource() == renderPresetSource,
                "Supplied defaults for [%s] came from the wrong source [%s]",
                renderPresetSource, renderPresets.getPresetSource());
    }

    public void addDataSource(@Nonnull final SubtitleLanguage subtitleLanguage,
                                     @Nullable final SubtitleCollection subtitleMap,
                                     @Nonnull final Optional<Long> startTime,
                                     @Nonnull final Optional<Long> endTime) {

        // Before initialize, the call is ignored silently, including the argument checks below.
        if(!isInitialized()) {
            return;
        }
        Preconditions.checkNotNull(subtitleLanguage, "subtitleLanguage");
        Preconditions.checkNotNull(startTime, "startTime");
        Preconditions.checkNotNull(endTime, "endTime");


        // A null or empty collection counts as a failed language, so it is disabled rather than
        // handed to the renderer.
        if (subtitleMap == null || subtitleMap.isEmpty()) {
            PlayerDLog.warnf("Unable to render subtitle language %s, disabling", subtitleLanguage.toString());
            disableSubtitleLanguage(subtitleLanguage);
            return;
        }

        if (mSubtitleRenderer != null) {
            mSubtitleRenderer.addLanguage(subtitleLanguage, subtitleMap, startTime, endTime);
        }
    }

    /**
     * Clear the data source (subtitle files)
     *
     * @return true if successful
     */
    public boolean clear() {
        // The renderer and context are released, but mIsInitialized stays true and the disabled
        // set is kept; the method returns true in every case.
        mSupportedSubtitleLanguages = null;
        // Reset the subtitleTextController view
        // Clear the data source and subscribers in subtitlePresenter
        if (mSubtitleRenderer != null) {
            mSubtitleRenderer.clear();
        }
        mSubtitleTextController.reset();
        // Null all references here unless they's referenced elsewhere
        mSubtitleRenderer = null;
        mContext = null;
        return true;
    }

    private void disableSubtitleLanguage(@Nonnull final SubtitleLanguage subtitleLanguage) {
        mDisabledLanguages.add(subtitleLanguage);
        if (mSupportedSubtitleLanguages == null) {
            return;
        }
        // Sizes are compared, not contents. For example, with three supported languages and a
        // third one disabled, rendering stops and the toast is shown.
        if (mDisabledLanguages.size() == mSupportedSubtitleLanguages.size()) {
            PlayerDLog.warnf("None of the supported subtitle languages are available: %s", mDisabledLanguages);
            mSubtitleRenderer.stopRenderingSubtitles();
            showNoSubtitlesAvailableToast();
        } else if (mSubtitlePreferences != null) {
            disableSubtitlesIfUnavailable(mSubtitlePreferences, subtitleLanguage);
        } else if (mAvailableSubtitleLanguages != null) {
            mAvailableSubtitleLanguages.remove(subtitleLanguage);
        }
    }

    /**
     * Does nothing before initialize or after clear, because the renderer is null then.
     */
    public void updateSubtitles() {
        if (mSubtitleRenderer != null) {
            mSubtitleRenderer.render();
        }
    }

    /**
     * Can be called before initialize: the new config is stored and read the next time a preset is
     * built. Once initialized, the style is applied again at once.
     */
    public void setAvailableTimedTexPreferences(@Nonnull final TimedTextConfig timedTextConfig) {
        mTimedTextConfig = Preconditions.checkNotNull(timedTextConfig, "timedTextConfig");
        if(isInitialized()){
            // Reapply render preset after updating config
            mSubtitleTextController.applyRenderPreset(getSubtitleRenderPreset());
        }
    }

    private void setAvailableRenderPresetsReferences(@Nonnull final SubtitleRenderPresets subtitleRenderPresets) {
        Preconditions.checkNotNull(subtitleRenderPresets);
        PlayerDLog.logf("Storing %s", subtitleRenderPresets);
        mAvailableRenderPresets.put(subtitleRenderPresets.getPresetSource(), subtitleRenderPresets);
    }

    /**
     * Records the supported set and rebuilds the available set, which discards languages removed
     * earlier. It stops rendering when nothing is offered, then re-evaluates the selection, but
     * only if preferences are already known.
     */
    public void setAvailableLanguages(@Nonnull final ImmutableSet<SubtitleLanguage> supportedSubtitleLanguages,
                                      @Nonnull final ImmutableSet<SubtitleLanguage> unavailableLanguages) {

        if(!isInitialized()) {
            return;
        }
        mSupportedSubtitleLanguages = Preconditions.checkNotNull(supportedSubtitleLanguages, "subtitleLanguages");
        setAvailableLanguages(mSupportedSubtitleLanguages);
        if (mSupportedSubtitleLanguages.isEmpty()) {
            mSubtitleRenderer.stopRenderingSubtitles();
        }
        updateSubtitleAvailability(Optional.<SubtitleChangeCause>absent(), false, mSubtitlePreferences);
    }

    public void updateUserPreferences(@Nonnull final SubtitlePreferences preferences,
                                             @Nonnull final Optional<SubtitleChangeCause> cause) {
        if(!isInitialized()) {
            return;
        }
        // Computed before mSubtitlePreferences is overwritten; on the first call there is no
        // previous value, so it is always false.
        final boolean languageChanged = mSubtitlePreferences != null && !Objects.equal(mSubtitlePreferences.getLanguageCode(), preferences.getLanguageCode());
        Preconditions.checkNotNull(cause, "cause");
        mSubtitlePreferences = Preconditions.checkNotNull(preferences, "preferences");
        PlayerDLog.logf("Subtitle preferences have changed to %s", preferences);
        final String languageCode = preferences.getLanguageCode();
        // Applies the language, then the style, then the availability check, so the controller is
        // configured before rendering may start.
        mSubtitleTextController.applyLanguageCode(languageCode);
        applyRenderPreset();
        updateSubtitleAvailability(cause, languageChanged, preferences);
    }

    void applyRenderPreset() {
        // Apply parameter changes to the subtitleTextController
        if(!isInitialized()){
            return;
        }
        mSubtitleTextController.applyRenderPreset(getSubtitleRenderPreset());
    }

    /**
     * Builds a CLIENT-sourced preset. Each color is combined with its own opacity, and the font
     * style is converted twice: once to obtain the typeface through the context, and once to
     * obtain its transformation.
     */
    SubtitleRenderPreset getSubtitleRenderPreset() {
        int fontColor = getColorWithOpacity(TimedTextUtilsKt.getTimedTextColor(mTimedTextConfig.getTextColor()), TimedTextUtilsKt.getTimedTextOpacity(mTimedTextConfig.getTextOpacity()));
        int backgroundColor = getColorWithOpacity(TimedTextUtilsKt.getTimedTextColor(mTimedTextConfig.getTextBackgroundColor()), TimedTextUtilsKt.getTimedTextOpacity(mTimedTextConfig.getTextBackgroundOpacity()));
        int windowColor = getColorWithOpacity(TimedTextUtilsKt.getTimedTextColor(mTimedTextConfig.getTextWindowColor()), TimedTextUtilsKt.getTimedTextOpacity(mTimedTextConfig.getTextWindowOpacity()));

        return new SubtitleRenderPreset(SubtitlePresetSource.CLIENT.name(),
                null,
                mTypefaceFactory.getTypefaceFromFamily(mContext, TimedTextUtilsKt.getTimedTextFontStyle(mTimedTextConfig.getFontStyle())),
                mTypefaceFactory.getTypefaceTransformation(TimedTextUtilsKt.getTimedTextFontStyle(mTimedTextConfig.getFontStyle())),
                TimedTextUtilsKt.getEdgeType(mTimedTextConfig.getCharacterEdgeType()),
                TimedTextUtilsKt.getFontSize(mTimedTextConfig.getFontSize()),
                fontColor,
                backgroundColor,
                windowColor
                );
    }

    /**
     * Acts only once both the supported set and the preferences exist, so whichever of
     * setAvailableLanguages and updateUserPreferences runs second triggers the selection.
     */
    private void updateSubtitleAvailability(@Nonnull final Optional<SubtitleChangeCause> cause,
                                            final boolean languageChanged,
                                            @Nullable final SubtitlePreferences preferences) {
        if (mSupportedSubtitleLanguages != null && preferences != null) {
            enableSubtitlesIfAvailable(preferences, cause, languageChanged);
        }
    }

    private void showNoSubtitlesAvailableToast() {
        // Uses the stored context, so it relies on clear not having run yet.
        mAllFailureToast = Toast.makeText(mContext, mContext.getString(R.string.AV_MOBILE_ANDROID_ERRORS_SUBTITLES), Toast.LENGTH_LONG);
        mAllFailureToast.show();
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * Copies the languages into a new LinkedHashSet, keeping their iteration order, and replaces
     * any previous set.
     */
    public void setAvailableLanguages(@Nonnull final ImmutableSet<SubtitleLanguage> subtitleLanguages) {
        Preconditions.checkNotNull(subtitleLanguages, "supportedLanguages");

        mAvailableSubtitleLanguages = Sets.newLinkedHashSet();
        for (final SubtitleLanguage language : subtitleLanguages) {
            mAvailableSubtitleLanguages.add(language);
        }
    }

    public void enableSubtitlesIfAvailable(@Nonnull final SubtitlePreferences preferences,
                                           @Nonnull final Optional<SubtitleChangeCause> cause,
                                           final boolean languageChanged) {
        Preconditions.checkNotNull(cause, "cause");
        Preconditions.checkNotNull(preferences, "preferences");
        Preconditions.checkNotNull(mAvailableSubtitleLanguages,
                "Cannot enable a language before setting available languages");

        // A new picker is built on each call from the UI language and config; it may return null
        // when no available language fits the preference.
        final SubtitleLanguagePicker languageSelector = new SubtitleLanguagePicker(mUiLanguageCode, mSubtitleConfig);
        final SubtitleLanguage bestSubtitleLanguage = languageSelector.getBestMatch(
                mAvailableSubtitleLanguages, preferences.getLanguage());

        final boolean subtitlesOn = preferences.areSubtitlesEnabled();

        // Inform aloysius of the language being used for TimedText
        mSubtitleEventReporter.reportTimedTextEventToAloysius(subtitlesOn, bestSubtitleLanguage);

        // With subtitles off, rendering stops, but streaming subtitles still start the
        // forced-narrative download.
        if (!subtitlesOn) {
            mSubtitleRenderer.stopRenderingSubtitles();
            if (mSubtitleRenderer.isStreamingSubtitle()) {
                mSubtitleRenderer.startForcedNarrativeDownload();
            }
        } else if (bestSubtitleLanguage != null) {
            mSubtitleRenderer.updateCurrentSubtitleLanguage(bestSubtitleLanguage);
            mSubtitleRenderer.startRenderingSubtitles();
        } else {
            // Subtitles are on but no offered language fits, so the preferences fall back and are
            // switched off.
            disableSubtitles(preferences);
        }
    }

    public void disableSubtitlesIfUnavailable(@Nonnull final SubtitlePreferences preferences,
                                              @Nonnull final SubtitleLanguage disabledLanguage) {
        Preconditions.checkNotNull(preferences, "preferences");
        Preconditions.checkNotNull(disabledLanguage, "disabledLanguage");
        Preconditions.checkNotNull(mAvailableSubtitleLanguages,
                "Cannot disable a language before setting available languages");
        // Always removed, even when the preferences do not change.
        mAvailableSubtitleLanguages.remove(disabledLanguage);
        // We update the prefs iff language fits subtitle lang
        if (disabledLanguage.doesFitLanguagePreference(preferences.getLanguage())) {
            disableSubtitles(preferences);
        }
    }

    /**
     * Mutates the given preferences: they are pointed at the first remaining available language
     * and then switched off. For example, with available [en, fr] and preferences set to de and
     * on, they become en and off.
     */
    private void disableSubtitles(@Nonnull final SubtitlePreferences preferences) {
        // Marking first language as valid if available
        if (!mAvailableSubtitleLanguages.isEmpty()) {
            final SubtitleLanguage oldLanguage = mAvailableSubtitleLanguages.iterator().next();
            preferences.setLanguageCode(oldLanguage.getLanguageCode());
            preferences.setSubtitleType(oldLanguage.getSubtitleType());
        }
        // Disable
        preferences.setSubtitlesEnabled(false);
        // Handle streaming subtitle
        final boolean isStreamingSubtitle = mSubtitleRenderer.isStreamingSubtitle();

        // Streaming subtitles start the forced-narrative download instead of simply stopping
        // rendering.
        if (isStreamingSubtitle) {
            mSubtitleRenderer.startForcedNarrativeDownload();
        } else {
            mSubtitleRenderer.stopRenderingSubtitles();
        }
    }

    @Nullable
    public LinkedHashSet<SubtitleLanguage> getAvailableSubtitles() {
        return mAvailableSubtitleLanguages;
    }

    /**
     * Scales the color's own alpha by opacity, truncates the result and caps it at 255, keeping
     * the RGB channels. For example, alpha 255 with opacity 0.5 gives 127.
     */
    private int getColorWithOpacity(final int color, final float opacity) {
        return Color.argb(Math.min(255, (int) ((float) Color.alpha(color) * opacity)), Color.red(color), Color.green(color), Color.blue(color));
    }
}
