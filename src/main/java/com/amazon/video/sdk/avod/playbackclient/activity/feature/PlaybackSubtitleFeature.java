/*
 * Sets up, feeds and tears down subtitle display for one playback session on a video player.
 * prepareForPlayback builds the per-session pieces: poll loop, text controller, presenter, plugin
 * context, event dispatch and downloader. notifyStart runs onPlaybackStarting once per session,
 * either when the dispatch reports onStart or when called directly; that step creates the renderer
 * and starts the plugin executor and the download. The downloader then reports supported
 * languages, which are filtered by the audio track's group id and given to the presenter, and it
 * delivers loaded subtitle data. Preference changes are either stored in SubtitleConfig or held
 * temporarily, and the poll loop runs only while narratives exist or subtitles exist and are
 * enabled. reset undoes a session, and destroy runs once and turns every later callback into a
 * no-op.
 */
package com.amazon.video.sdk.avod.playbackclient.activity.feature;

import android.content.Context;
import android.view.ViewGroup;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.content.urlvending.AudioTrackMetadata;
import com.amazon.avod.core.Subtitle;
import com.amazon.avod.core.subtitle.SubtitleType;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginContext;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginExecutor;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginExecutorFactory;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginExecutorListener;
import com.amazon.avod.media.download.plugin.reporting.SubtitleChangeCause;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.perf.PlaybackSubtitleMetrics;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.amazon.avod.playback.IllegalPlayerStateException;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playback.sye.SyePlaybackExperienceController;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.playbackclient.listeners.SubtitleLoadListener;
import com.amazon.avod.playbackclient.subtitle.download.LanguageSupportedListener;
import com.amazon.avod.playbackclient.subtitle.download.SubtitleDownloader;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleCollection;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleConfig;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitlePreferences;
import com.amazon.avod.playbackclient.subtitle.presenters.SubtitleRenderer;
import com.amazon.avod.playbackclient.subtitle.views.SubtitleTextController;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Throwables2;
import com.amazon.video.sdk.avod.playbackclient.control.PlaybackEventDispatch;
import com.amazon.video.sdk.avod.playbackclient.control.PlaybackEventDispatchFactory;
import com.amazon.video.sdk.avod.playbackclient.control.states.PlaybackControllerContext;
import com.amazon.video.sdk.avod.playbackclient.subtitle.SubtitleEventReporter;
import com.amazon.video.sdk.avod.playbackclient.subtitle.SubtitlePresets;
import com.amazon.video.sdk.avod.playbackclient.subtitle.download.SubtitleContentPlugin;
import com.amazon.video.sdk.avod.playbackclient.subtitle.download.SubtitleDownloaderFactory;
import com.amazon.video.sdk.avod.playbackclient.subtitle.presenters.SubtitlePresenter;
import com.amazon.video.sdk.avod.playbackclient.subtitle.presenters.rendering.SubtitleRendererFactory;
import com.amazon.video.sdk.avod.playbackclient.subtitle.views.DefaultSubtitleTextController;
import com.amazon.video.sdk.avod.playbackclient.subtitle.views.TTMLV2SubtitleTextController;
import com.amazon.video.sdk.avod.playbackclient.subtitle.views.util.SubtitleRenderPresetsAivFactory;
import com.amazon.video.sdk.avod.playbackclient.subtitle.views.util.SubtitleRenderPresetsDeviceRetriever;
import com.amazon.video.sdk.avod.playbackclient.utils.LoopRunner;
import com.amazon.video.sdk.avod.playbackclient.utils.SubtitlesLanguageHelper;
import com.amazon.video.sdk.stream.AudioStreamGroup;
import com.amazon.video.sdk.stream.StreamPreferencesProvider;
import com.amazon.video.sdk.stream.TimedTextConfig;
import com.amazon.video.sdk.stream.TimedTextStream;
import com.amazon.video.sdk.stream.TimedTextStreamData;
import com.amazon.video.sdk.stream.TimedTextStreamMatcher;
import com.amazon.video.sdk.stream.TimedTextSubtype;
import com.amazon.video.sdk.stream.TimedTextType;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/*
 * This feature sets up and renders subtitles during Playback. Subtitles are not downloaded or
 * displayed until playback has started.
 */
public class PlaybackSubtitleFeature {

    /**
     * Format for the fallback plugin storage directory under the general file dir, used only when
     * the presentation gives no storage path; a title id of abc yields streaming-plugins/abc.
     */
    private static final String STREAMING_SUB_DIR = "streaming-plugins/%s";

    /**
     * Holds a listener registered before the SubtitleRenderer has been created, so it can be
     * applied once the renderer exists.
     */
    @Nullable
    private SubtitleRenderer.OnSubtitleLanguageChangeListener mPendingListener;

    /**
     * Taken from the player in prepareForPlayback; it supplies audio track metadata and the timed
     * text reporter, and its concrete type decides in onPlaybackStarting whether subtitle settings
     * are enabled.
     */
    @Nullable
    private PlaybackExperienceController mPlaybackExperienceController;

    /**
     * Created and attached to the player in each prepareForPlayback; both state listeners and the
     * audio track listener are registered on it, and reset removes them again.
     */
    @Nullable
    private PlaybackEventDispatch mPlaybackEventDispatch;

    /**
     * True from the end of prepareForPlayback until reset; onPlaybackStarting and most of reset do
     * nothing while it is false.
     */
    private boolean mIsFeatureActive;

    @Nullable
    private SubtitleEventReporter mSubtitleEventReporter;

    /**
     * Created in onPlaybackStarting, so it stays null before playback starts and
     * getCurrentSubtitleLanguage returns null until then.
     */
    @Nullable
    private SubtitleRenderer mSubtitleRenderer;

    /**
     * Chosen from config in prepareForPlayback; onParentViewChanged only gives it a parent view
     * once it exists.
     */
    @Nullable
    private SubtitleTextController mSubtitleTextController;

    @Nonnull
    private final StreamPreferencesProvider<TimedTextStreamMatcher> mTimedTextStreamPreferencesProvider;

    /**
     * Describes title, content type, storage path and session for the subtitle plugin; built in
     * prepareForPlayback and reused by the executor in onPlaybackStarting.
     */
    @Nullable
    private ContentFetcherPluginContext mContentFetcherPluginContent;

    @Nullable
    private ContentFetcherPluginExecutor mContentFetcherPluginExecutor;

    @Nullable
    private AudioTrackChangeListener mSpokenLanguageChangeListener;

    /**
     * Filled in onPlaybackStarting and reset to empty if reading fails; an empty list makes
     * getMatchingTrackGroupId return null, so no group filtering happens.
     */
    @Nullable
    private ImmutableList<AudioTrackMetadata> mAudioTrackMetadataList = ImmutableList.of();

    /**
     * Id of the audio track whose group last filtered the languages; onPlaybackResume compares it
     * with the active stream and refilters only when they differ.
     */
    @Nullable
    private String mAudioTrackId;

    @Nonnull
    private TimedTextConfig mTimedTextConfig;

    @Nonnull
    private final AudioStreamGroup mAudioStreamGroup;

    /**
     * Non-null only while a non-persisted change is in effect; every reader falls back to the
     * config's preferences when it is null, and persisting or reset clears it.
     */
    @Nullable
    private SubtitlePreferences mCurrentSubtitlePreferences;

    /**
     * Language code from the latest non-persisted language choice; showSubtitles applies it to the
     * preferences it builds so toggling visibility keeps that temporary language.
     */
    @Nullable
    private String mTemporaryLanguageCode;

    /**
     * Subtitle type paired with mTemporaryLanguageCode; it is set, reapplied and cleared together
     * with it.
     */
    @Nullable
    private SubtitleType mTemporarySubtitleType;

    @Nullable
    private SubtitleContentPlugin mSubtitlePlugin;

    @Nullable
    private SubtitlePresenter mSubtitlePresenter;

    @Nullable
    private VideoPresentation mVideoPresentation;

    @Nonnull
    private final LoopRunner.Factory mLoopRunnerFactory;

    @Nonnull
    private final SubtitlesLanguageHelper mSubtitlesLanguageHelper;

    @Nonnull
    private final DownloadService mDownloadService;

    @Nonnull
    private final SubtitleConfig mSubtitleConfig;

    /**
     * Poll loop that asks the presenter to update its subtitles at the config's poll interval;
     * null before prepareForPlayback and after destroy.
     */
    @Nullable
    private LoopRunner mSubtitleUpdater;

    /**
     * Language of the active audio stream, read at start and after each completed audio track
     * change and passed to the renderer.
     */
    @Nullable
    private String mSpokenLanguage;

    /**
     * Unfiltered set from the latest downloader report, empty until then; whether it is empty
     * decides if subtitles count as available for the poll loop.
     */
    @Nonnull
    private ImmutableSet<SubtitleLanguage> mSupportedSubtitleLanguages = ImmutableSet.of();

    /**
     * Unfiltered forced narrative set from the latest report; when non-empty the poll loop runs
     * even with subtitles disabled.
     */
    @Nonnull
    private ImmutableSet<SubtitleLanguage> mSupportedNarrativeLanguages = ImmutableSet.of();

    @Nullable
    private Context mContext;

    /**
     * Set once by destroy; listeners and prepareForPlayback check it so events arriving after
     * destroy do nothing.
     */
    private final AtomicBoolean mIsFeatureDestroyed = new AtomicBoolean();

    /**
     * Guards notifyStart so the started check and onPlaybackStarting run once even when onStart
     * and a direct call overlap.
     */
    private final Object mMutex = new Object();

    private final LanguageSupportedListener mLanguageSupportedListener = new LanguageSupportedListener() {

        @Override
        public void onLanguagesAvailable(@Nonnull final ImmutableSet<SubtitleLanguage> supportedSubtitleLanguages,
                @Nonnull final ImmutableSet<SubtitleLanguage> supportedNarrativeLanguages) {
            // Reports before notifyStart has set the started flag are dropped without being
            // stored, so the language sets keep their previous values.
            if (mIsFeatureDestroyed.get() || !hasPlaybackStarted()) {
                return;
            }

            // Store supported subtitles/narrative languages.
            mSupportedSubtitleLanguages = Preconditions.checkNotNull(supportedSubtitleLanguages, "supportedSubtitleLanguages");
            mSupportedNarrativeLanguages = Preconditions.checkNotNull(supportedNarrativeLanguages, "supportedNarrativeLanguages");

            // Filtering uses the audio track id captured at start or on the last resume, not the
            // currently active stream.
            setAvailableFilteredByTrackGroupId(mAudioTrackId, mSupportedSubtitleLanguages, mSupportedNarrativeLanguages);
        }
    };

    private final PlaybackStateEventListener mPlaybackStateEventListener = new BasePlaybackStateEventListener() {
        @Override
        public void onStart(final PlaybackEventContext playbackEventContext) {
            // notifyStart ignores repeated starts, so a second onStart in the same session has no
            // effect.
            notifyStart();
        }

        @Override
        public void onResume(final PlaybackEventContext playbackEventContext) {
            if (mIsFeatureDestroyed.get()) {
                return;
            }
            // Refilters languages first if the audio track changed while paused; the updater is
            // then only started here, never stopped.
            onPlaybackResume();
            final SubtitlePreferences preferences =
                    mCurrentSubtitlePreferences != null ? mCurrentSubtitlePreferences : mSubtitleConfig.getSubtitlePreferences();
            resumeUpdaterIfNecessary(preferences);
        }

        @Override
        public void onPause(final PlaybackEventContext playbackEventContext){
            if (mIsFeatureDestroyed.get()) {
                return;
            }
            // Polling stops on pause; onResume starts it again when the availability rule allows.
            mSubtitleUpdater.stop();
        }
    };

    private final SubtitleLoadListener mSubtitleLoadListener = new SubtitleLoadListener() {

        @Override
        public void onDataLoadResponded(@Nonnull final SubtitleLanguage language,
                @Nullable final SubtitleCollection subtitleCollection,
                @Nonnull final Optional<Long> startTimeMillis,
                @Nonnull final Optional<Long> endTimeMillis) {

            // Data arriving before the presenter exists or after destroy is dropped.
            if (mIsFeatureDestroyed.get() || mSubtitlePresenter == null) {
                return;
            }
            Preconditions.checkNotNull(language, "language");
            // Null or empty collections still reach the presenter; only a non-empty one triggers
            // the loaded metric and log.
            mSubtitlePresenter.addDataSource(language, subtitleCollection, startTimeMillis, endTimeMillis);

            if (subtitleCollection != null && !subtitleCollection.isEmpty()) {
                Profiler.trigger(PlaybackSubtitleMetrics.SUBTITLE_DATA_LOADED);
                PlayerDLog.logf("%s successfully loaded", language);
            }
        }
    };

    /**
     * Takes every collaborator so each can be replaced; it only stores references, and nothing is
     * built until prepareForPlayback.
     */
    PlaybackSubtitleFeature(@Nonnull final Context context,
            @Nonnull final StreamPreferencesProvider<TimedTextStreamMatcher> timeTextPreferencesProvider,
            @Nonnull final TimedTextConfig timedTextConfig,
            @Nonnull final AudioStreamGroup audioStreamGroup,
            @Nonnull final LoopRunner.Factory loopRunnerFactory,
            @Nonnull final SubtitlesLanguageHelper subtitlesLanguageHelper,
            @Nonnull final DownloadService downloadService,
            @Nonnull final SubtitleConfig subtitleConfig,
            @Nullable final OnPreparedListener onPreparedListener) {
        mContext = Preconditions.checkNotNull(context, "context");
        mTimedTextStreamPreferencesProvider = Preconditions.checkNotNull(timeTextPreferencesProvider, "timeTextPreferencesProvider");
        mTimedTextConfig = Preconditions.checkNotNull(timedTextConfig, "timedTextConfig");
        mAudioStreamGroup = Preconditions.checkNotNull(audioStreamGroup, "audioStreamGroup");
        mLoopRunnerFactory = Preconditions.checkNotNull(loopRunnerFactory, "loopRunnerFactory");
        mSubtitlesLanguageHelper = Preconditions.checkNotNull(subtitlesLanguageHelper, "subtitlesLanguageHelper");
        mDownloadService = Preconditions.checkNotNull(downloadService, "downloadService");
        mSubtitleConfig = Preconditions.checkNotNull(subtitleConfig, "subtitleConfig");
        this.onPreparedListener = onPreparedListener;
    }

    public PlaybackSubtitleFeature(@Nonnull final Context context,
            @Nonnull final StreamPreferencesProvider<TimedTextStreamMatcher> timeTextPreferencesProvider,
            @Nonnull final TimedTextConfig timedTextConfig,
            @Nonnull final AudioStreamGroup audioStreamGroup,
            @Nullable final OnPreparedListener onPreparedListener) {
        // Supplies defaults: a new loop runner factory and language helper, the media system's
        // download service and the shared SubtitleConfig instance.
        this(context, timeTextPreferencesProvider, timedTextConfig, audioStreamGroup, new LoopRunner.Factory(), new SubtitlesLanguageHelper(),
                MediaSystem.getInstance().getDownloadService(), SubtitleConfig.getInstance(), onPreparedListener);
    }

    /**
     * Must run before onParentViewChanged, notifyStart and the preference setters, which otherwise
     * log a warning and return; after destroy it returns without building anything.
     */
    public void prepareForPlayback(@Nonnull final VideoPresentation videoPresentation) {
        Preconditions.checkNotNull(videoPresentation, "videoPresentation");
        if (mIsFeatureDestroyed.get()) {
            return;
        }

        // The loop only polls the presenter; the null check skips polling once destroy has cleared
        // the presenter.
        mSubtitleUpdater = mLoopRunnerFactory.newLoopRunner(mSubtitleConfig.getSubtitleUpdatePollMillis(), new Runnable() {
            @Override
            public void run() {
                if (mSubtitlePresenter != null) {
                    mSubtitlePresenter.updateSubtitles();
                }
            }
        });
        // The TTML v2 controller is used only when config reports full support; otherwise the
        // default controller is used.
        mSubtitleTextController =
                mSubtitleConfig.isTTMLV2FullySupportedInRothko() ? new TTMLV2SubtitleTextController() : new DefaultSubtitleTextController();
        mSubtitlePresenter = new SubtitlePresenter(mContext, mSubtitleTextController, mTimedTextConfig);

        mVideoPresentation = videoPresentation;
        final VideoPlayer player = videoPresentation.getPlayer();
        final PlaybackEventReporter reporter = videoPresentation.getReporter();
        final VideoSpecification videoSpecification = videoPresentation.getSpecification();
        final VideoOptions videoOptions = videoPresentation.getVideoOptions();

        mPlaybackExperienceController = player.getPlaybackExperienceController();

        // The presentation's storage path wins; otherwise the title id is formatted into
        // STREAMING_SUB_DIR under the general file dir.
        final File pluginStorageFile =
                mVideoPresentation.getStoragePath() != null ? mVideoPresentation.getStoragePath() : new File(StorageHelper.getInstance()
                        .getGeneralFileDir(), String.format(STREAMING_SUB_DIR, videoSpecification.getTitleId()));

        // Session type is PLAYBACK; the remaining positional arguments are fixed literals plus the
        // options' session context.
        mContentFetcherPluginContent = new ContentFetcherPluginContext(videoSpecification.getTitleId(), videoSpecification.getContentType(),
                videoSpecification, pluginStorageFile, reporter, ContentFetcherPluginContext.PluginSessionType.PLAYBACK, true, null,
                videoOptions.getSessionContext(), null, false);

        // The plugin is initialized with the context before the downloader is created, because the
        // downloader is given this same plugin.
        mSubtitlePlugin = new SubtitleContentPlugin.PluginProvider(mDownloadService).get();
        mSubtitlePlugin.init(mContentFetcherPluginContent);
        // The helper must be initialized before createDownloader below, since
        // getSupportedSubtitleLanguagesFromContext reads the helper's available subtitles.
        mSubtitlesLanguageHelper.initialize(videoSpecification,
                                            mContentFetcherPluginContent.getConsumptionType(),
                                            videoOptions,
                                            mPlaybackExperienceController);

        final PlaybackControllerContext playbackControllerContext = new PlaybackControllerContext("Main");
        // The dispatch is initialized before listeners are added; the state listener registered
        // here is what calls notifyStart on onStart.
        mPlaybackEventDispatch = new PlaybackEventDispatchFactory().createAndAttachDispatch(player, playbackControllerContext);
        mPlaybackEventDispatch.initialize();
        mPlaybackEventDispatch.addPlaybackStateEventListener(mPlaybackStateEventListener);

        // The event reporter also receives playback state events through the dispatch, and reset
        // removes it the same way.
        mSubtitleEventReporter = new SubtitleEventReporter(mPlaybackExperienceController.getAloysiusReporter().getAloysiusTimedTextReporter());
        mPlaybackEventDispatch.addPlaybackStateEventListener(mSubtitleEventReporter);

        // The downloader reports languages to mLanguageSupportedListener and data to
        // mSubtitleLoadListener, starting from the helper's subtitle set.
        mSubtitleDownloader = SubtitleDownloaderFactory.createDownloader(mPlaybackExperienceController,
                mLanguageSupportedListener,
                mSubtitleLoadListener,
                getSupportedSubtitleLanguagesFromContext(),
                mSubtitlePlugin);

        // Only initialized here; the download itself begins in onPlaybackStarting.
        mSubtitleDownloader.initialize();

        // Marked active only after all setup above, so onPlaybackStarting and reset act only on a
        // fully prepared session.
        mIsFeatureActive = true;
    }

    public void onParentViewChanged(@Nonnull final ViewGroup parent) {
        Preconditions.checkNotNull(parent, "parentView");
        // Rendering setup needs access to the parent view.
        if (mSubtitleTextController == null) {
            PlayerDLog.warnf("SubtitleTextController is null, indicating PlaybackSubtitleFeature has not been prepared");
            return;
        }
        mSubtitleTextController.initializeViews(parent);
    }

    /*
     * Get all available timed text streams. Falls back to the languages known to the SubtitlePresenter
     * when no subtitles are available from the language helper.
     */
    public ImmutableList<TimedTextStream> getCurrentTimedTextStreams() {
        // Before prepareForPlayback there is no presenter, so an empty list is returned.
        if (mSubtitlePresenter == null) {
            PlayerDLog.warnf("getCurrentTimedTextStreams() called before prepareForPlayback() can instantiate a SubtitlePresenter instance");
            return ImmutableList.of();
        }
        // An absent helper result counts as empty, which sends the method to the presenter
        // fallback below.
        final ImmutableList<Subtitle> availableTimedTextTracks = mSubtitlesLanguageHelper.getAvailableSubtitles().or(ImmutableList.<Subtitle>of());
        final List<TimedTextStream> timedTextStreams = new ArrayList<>();

        for (final Subtitle timedText : availableTimedTextTracks) {
            PlayerDLog.logf("Found time text language %s, %s, %s",
                    timedText.getLanguageCode(),
                    timedText.getType(),
                    timedText.getSubType());
            // Core subtitle enums are converted to the stream enums by name; the display name
            // fills both the first and last constructor arguments.
            final TimedTextSubtype subType = TimedTextSubtype.Companion.from(timedText.getSubType().name());
            final TimedTextType type = TimedTextType.Companion.from(timedText.getType().name());

            timedTextStreams.add(
                    new TimedTextStreamData(timedText.getDisplayName(),
                                            timedText.getLanguageCode(),
                                            TimedTextType.Companion.from(timedText.getType().name()),
                                            subType,
                                            new TimedTextStreamMatcher(timedText.getLanguageCode(), type, subType),
                                            timedText.getDisplayName()));
        }

        // The presenter's languages are used only when the helper gave none; the two sources are
        // never merged.
        final LinkedHashSet<SubtitleLanguage> availableSubtitleLanguages = mSubtitlePresenter.getAvailableSubtitles();
        if (timedTextStreams.isEmpty() && availableSubtitleLanguages != null) {
            for (final SubtitleLanguage supportedLanguage : availableSubtitleLanguages) {
                PlayerDLog.logf("Found time text language %s, %s, %s",
                        supportedLanguage.getLanguageCode(),
                        supportedLanguage.getSubtitleType(),
                        supportedLanguage.getSubtitleSubtype());
                final TimedTextSubtype subType = TimedTextSubtype.Companion.from(supportedLanguage.getSubtitleSubtype().name());
                final TimedTextType type = TimedTextType.Companion.from(supportedLanguage.getSubtitleType().name());

                timedTextStreams.add(
                        new TimedTextStreamData(supportedLanguage.getDisplayName(),
                                                supportedLanguage.getLanguageCode(),
                                                TimedTextType.Companion.from(supportedLanguage.getSubtitleType().name()),
                                                subType,
                                                new TimedTextStreamMatcher(supportedLanguage.getLanguageCode(), type, subType),
                                                supportedLanguage.getDisplayName()));
            }
        }
        // Returns an immutable snapshot, so later changes to the working list cannot reach the
        // caller.
        return ImmutableList.copyOf(timedTextStreams);
    }

    /*
     * Returns true if subtitles are enabled in the current preferences, false otherwise.
     */
    public boolean isShowingSubtitles() {
        // Temporary preferences win over the stored ones.
        final SubtitlePreferences preferences =
                mCurrentSubtitlePreferences != null ? mCurrentSubtitlePreferences : mSubtitleConfig.getSubtitlePreferences();
        return preferences.areSubtitlesEnabled();
    }

    /*
     * Returns the currently active subtitle language.
     */
    public @Nullable SubtitleLanguage getCurrentSubtitleLanguage() {
        // Null until onPlaybackStarting creates the renderer.
        if (mSubtitleRenderer != null) {
            return mSubtitleRenderer.getCurrentSubtitleLanguage();
        }
        return null;
    }

    /*
     * Show or hide subtitles.
     */
    public void showSubtitles(final boolean showSubtitles, final boolean persist) {
        if (mSubtitlePresenter == null) {
            PlayerDLog.warnf("Cannot show subtitles because SubtitlePresenter has not yet been instantiated");
            return;
        }

        // Starts from the stored config preferences rather than mCurrentSubtitlePreferences, so an
        // earlier temporary language is applied again below.
        final SubtitlePreferences preferences = mSubtitleConfig.getSubtitlePreferences();
        preferences.setSubtitlesEnabled(showSubtitles);

        // Persisting stores the enabled flag and drops temporary preferences; otherwise this
        // object becomes the temporary preferences.
        if (persist) {
            mSubtitleConfig.setSubtitlePreferences(preferences);
            mCurrentSubtitlePreferences = null;
        } else {
            mCurrentSubtitlePreferences = preferences;
        }

        // The temporary code and type are set on the same preferences object after the persist
        // step and before it reaches the presenter.
        if (mTemporaryLanguageCode != null) {
            preferences.setLanguageCode(mTemporaryLanguageCode);
        }

        if (mTemporarySubtitleType != null) {
            preferences.setSubtitleType(mTemporarySubtitleType);
        }

        // The presenter gets the change with cause SYSTEM_VALUE_CHANGE; the updater is then
        // started or stopped by availability.
        mSubtitlePresenter.updateUserPreferences(preferences, Optional.of(SubtitleChangeCause.SYSTEM_VALUE_CHANGE));

        startUpdaterIfNecessary(preferences);
    }

    /**
     * Overwrite the TimedText preference config. Has no effect before the SubtitlePresenter
     * has been instantiated.
     */
    public void setTimedTextConfig(@Nonnull final TimedTextConfig timedTextConfig) {
        // Before prepareForPlayback the new config is not even stored; afterwards it is stored and
        // passed to the presenter.
        if (mSubtitlePresenter == null) {
            PlayerDLog.warnf("Cannot set timed text config because SubtitlePresenter has not yet been instantiated");
            return;
        }

        mTimedTextConfig = Preconditions.checkNotNull(timedTextConfig, "timedTextConfig");
        mSubtitlePresenter.setAvailableTimedTexPreferences(timedTextConfig);
    }

    /*
     * Update the currently active subtitle language with given language code. The presenter is only
     * updated if subtitles are enabled. If persist is set, the updates will be reflected to local preference.
     */
    public void updateCurrentSubtitleLanguage(@Nonnull final String languageCode, @Nullable final String subtitleType, final boolean persist) {
        if (mSubtitlePresenter == null) {
            PlayerDLog.warnf("Cannot update current subtitle language because SubtitlePresenter has not yet been instantiated");
            return;
        }

        // A null subtitleType falls back to the config's default type before SubtitleType.lookup.
        final SubtitlePreferences preferences = mSubtitleConfig.getSubtitlePreferences();
        preferences.setLanguageCode(languageCode);
        preferences.setSubtitleType(SubtitleType.lookup(subtitleType != null ? subtitleType : mSubtitleConfig.defaultFallbackSubtitleType()));

        // Persisting clears all temporary state and stores the preferences; otherwise the code and
        // type are remembered so showSubtitles can reapply them.
        if (persist) {
            mCurrentSubtitlePreferences = null;
            mTemporaryLanguageCode = null;
            mTemporarySubtitleType = null;
            mSubtitleConfig.setSubtitlePreferences(preferences);
        } else {
            mCurrentSubtitlePreferences = preferences;
            mTemporaryLanguageCode = languageCode;
            // Resolves to the same type as set above, using the same fallback.
            mTemporarySubtitleType = SubtitleType.lookup(subtitleType == null ? mSubtitleConfig.defaultFallbackSubtitleType() : subtitleType);
        }

        // The presenter hears of the change only when subtitles are enabled, but the updater
        // decision always runs, so narratives alone can still start it.
        if (preferences.areSubtitlesEnabled()) {
            mSubtitlePresenter.updateUserPreferences(preferences, Optional.of(SubtitleChangeCause.SUBTITLE_MENU));
        }
        startUpdaterIfNecessary(preferences);
    }

    protected void onPlaybackStarting() {
        // Does nothing before prepareForPlayback or after reset.
        if (!mIsFeatureActive) {
            return;
        }

        // The executor runs only the subtitle plugin with the session context; its listener only
        // logs download start and completion.
        mContentFetcherPluginExecutor = new ContentFetcherPluginExecutorFactory().newPluginExecutor(mContentFetcherPluginContent,
                ImmutableSet.of(mSubtitlePlugin));

        mContentFetcherPluginExecutor.addPluginListener(new ContentFetcherPluginExecutorListener() {

            @Override
            public void onDownloadStart(@Nonnull final ContentFetcherPlugin plugin) {
                PlayerDLog.devf("onDownloadStart plugin: %s", plugin);
            }

            @Override
            public void onDownloadComplete(@Nonnull final ContentFetcherPlugin plugin, @Nonnull final TimeSpan timeSpan) {
                PlayerDLog.devf("onDownloadComplete plugin: %s timespan: %s ", plugin, timeSpan);
            }
        });

        mContentFetcherPluginExecutor.start();

        // These reads can throw; on failure the metadata list becomes empty, the exception goes to
        // Throwables2.propagateIfWeakMode, and fields after the failing call keep their previous
        // values.
        try {
            mAudioTrackMetadataList = mPlaybackExperienceController.getAudioTrackMetadataList();
            mAudioTrackId = getAudioTrackId();
            mSpokenLanguage = getCurrentAudioLanguage();
        } catch (final Exception e) {
            mAudioTrackMetadataList = ImmutableList.of();
            Throwables2.propagateIfWeakMode(e);
        }

        // The text controller is initialized before the renderer is built around it, and the
        // renderer receives the spoken language read above.
        mSubtitleTextController.initialize(null);
        mSubtitleRenderer = SubtitleRendererFactory.createSubtitleRenderer(mVideoPresentation.getPlayer(),
               mSubtitleTextController, mPlaybackExperienceController, mSpokenLanguage);

        //When audio track is changed, update the spoken language on the renderer
        mSpokenLanguageChangeListener = new SpokenLanguageChangeListener(mSubtitleRenderer);
        // The listener keeps this renderer, so audio track changes update the language on it.
        mPlaybackEventDispatch.addAudioTrackChangeListener(mSpokenLanguageChangeListener);

        //Apply a listener that was registered before the renderer existed
        if (mPendingListener != null) {
            mSubtitleRenderer.setOnSubtitleLanguageChangeListener(mPendingListener);
        }

        // The presenter gets app presets built from the defaults, the device's default presets,
        // the renderer and the reporter.
        if (mSubtitlePresenter != null) {
            PlayerDLog.logf("SubtitlePresenter has been properly instantiated. Proceeding with initializing SubtitlePresenter");
            mSubtitlePresenter.initialize(new SubtitleRenderPresetsAivFactory(mContext).create(SubtitlePresets.DEFAULT_PRESETS),
                    SubtitleRenderPresetsDeviceRetriever.DEFAULT_RETRIEVER.getDefaultPresets(),
                    mSubtitleRenderer,
                    mSubtitleEventReporter);
        }

        // Downloading starts only after the renderer and presenter are wired; notifyStart has
        // already set the started flag, so language reports from it are accepted.
        mSubtitleRenderer.updateSpokenLanguage(mSpokenLanguage);
        mSubtitleDownloader.startDownload();

        // Stored preferences are rewritten on every start with the settings flag chosen below.
        final SubtitlePreferences preferences = mSubtitleConfig.getSubtitlePreferences();

        /*
         * Subtitle settings are disabled for the SYE controller and enabled otherwise.
         */
        if (mPlaybackExperienceController instanceof SyePlaybackExperienceController) {
            preferences.setSubtitlesSettingsEnabled(false);
        } else {
            preferences.setSubtitlesSettingsEnabled(true);
        }

        mSubtitleConfig.setSubtitlePreferences(preferences);
    }

    protected void onPlaybackResume() {
        // Equal ids, including both null, leave the filtering as it is.
        final String currentAudioTrackId = getAudioTrackId();
        if (Objects.equal(currentAudioTrackId, mAudioTrackId)) return;
        mAudioTrackId = currentAudioTrackId;
        setAvailableFilteredByTrackGroupId(currentAudioTrackId, mSupportedSubtitleLanguages, mSupportedNarrativeLanguages);
    }

    @Nonnull
    private String getAudioTrackId() {
        // The active stream is used directly; its id becomes the key for group matching.
        return mAudioStreamGroup.getActiveStream().getId();
    }

    @Nonnull
    private String getCurrentAudioLanguage() {
        return mAudioStreamGroup.getActiveStream().getLanguage();
    }

    /**
     * Searches the given {@code audioTrackMetadataList} using audioTrackId, and returns the
     * corresponding trackGroupId value.
     *
     * @param audioTrackMetadataList
     *            MLFv2 audio track metadata list. Returns null if the given list is empty.
     * @param audioTrackId
     *            id of the current audio track. Returns null if it is null.
     * @return {@code String} the corresponding trackGroupId value.
     */
    @Nullable
    /* package */ static String getMatchingTrackGroupId(@Nonnull final ImmutableList<AudioTrackMetadata> audioTrackMetadataList,
            @Nullable final String audioTrackId) throws IllegalPlayerStateException {
        // Duplicate ids resolve to the first matching entry, since the loop returns on the first
        // match.
        Preconditions.checkNotNull(audioTrackMetadataList, "audioTrackMetadataList");

        if (audioTrackMetadataList.isEmpty()) {
            PlayerDLog.warnf("SubtitleFeature: MLFv2 metadata list is empty");
            return null;
        }

        if (audioTrackId == null) {
            PlayerDLog.warnf("SubtitleFeature: Null audioTrackId from catalog metadata");
            return null;
        }

        // Counted over the whole list only when no entry matched, because a match returns early.
        int audioTrackIdEmptyCount = 0;

        for(final AudioTrackMetadata audioTrackMetadataItem : audioTrackMetadataList) {
            // Count metadata entries without an audioTrackId
            if(audioTrackMetadataItem.getAudioTrackId().isEmpty()) {
                audioTrackIdEmptyCount++;
            }

            if (Objects.equal(audioTrackMetadataItem.getAudioTrackId(), audioTrackId)) {
                return audioTrackMetadataItem.getTrackGroupId();
            }
        }

        // Example: entries with ids empty and empty, audioTrackId a1: no match, count 2 equals
        // size, returns null. With ids empty and a2, a1 gives count 1, so the next branch throws.
        if (audioTrackIdEmptyCount == audioTrackMetadataList.size() && !audioTrackId.isEmpty()) {
            PlayerDLog.warnf("SubtitleFeature: AudioTrackId is empty in ALL MLFv2 metadata, but non-empty in catalog metadata");
            return null;

        } else if (audioTrackIdEmptyCount < audioTrackMetadataList.size() && !audioTrackId.isEmpty()) {
            throw new IllegalPlayerStateException("MLFv2 metadata list has missing audioTrackId in some tracks");

        } else {
            throw new IllegalPlayerStateException("No matching audioTrackId from catalog metadata is found in MLFv2 metadata");
        }
    }

    /*
     * Updates the list of available Subtitles and Forced Narratives based on the trackGroupId
     * matching the given audio track id.
     */
    private void setAvailableFilteredByTrackGroupId(final String audioTrackId,
            @Nonnull final ImmutableSet<SubtitleLanguage> supportedSubtitleLanguages,
            @Nonnull final ImmutableSet<SubtitleLanguage> supportedNarrativeLanguages) {
        // Nothing is filtered or set before prepareForPlayback builds the presenter.
        if (mSubtitlePresenter == null) {
            PlayerDLog.warnf("Cannot set available subtitle languages filtered by trackId because SubtitlePresenter has not yet been instantiated");
            return;
        }

        Preconditions.checkNotNull(supportedSubtitleLanguages, "supportedSubtitleLanguages");
        Preconditions.checkNotNull(supportedNarrativeLanguages, "supportedNarrativeLanguages");

        ImmutableSet<SubtitleLanguage> subtitleLanguages;
        ImmutableSet<SubtitleLanguage> narrativeLanguages;
        try {
            // A null group id, from empty metadata, a null audio id or all-empty entry ids, makes
            // the filter keep every language.
            final String trackGroupId = getMatchingTrackGroupId(mAudioTrackMetadataList, audioTrackId);

            subtitleLanguages =
                    getLanguageSetFilteredByTrackGroupId(supportedSubtitleLanguages, trackGroupId, mSubtitleConfig.isSubtitleLanguageFilteringEnabled());
            narrativeLanguages =
                    getLanguageSetFilteredByTrackGroupId(supportedNarrativeLanguages, trackGroupId, mSubtitleConfig.isNarrativeLanguageFilteringEnabled());
        } catch (final IllegalPlayerStateException e) {
            // With no usable group, subtitles are cleared only when filtering is enabled, while
            // narratives are always cleared.
            subtitleLanguages = mSubtitleConfig.isSubtitleLanguageFilteringEnabled() ? ImmutableSet.of() : supportedSubtitleLanguages;
            narrativeLanguages = ImmutableSet.of();
            PlayerDLog.exceptionf(e, "Can't find trackGroupId for given audioTrackId");
        }

        // Set supported subtitle languages in the Presenter
        mSubtitlePresenter.setAvailableLanguages(subtitleLanguages, narrativeLanguages);

        // Called after every language update, so the listener can fire several times in one
        // session.
        if (onPreparedListener != null) {
            onPreparedListener.onSubtitlesReady(getCurrentTimedTextStreams());
        }

        // The renderer's current language wins; preference matching runs against the unfiltered
        // set only when there is none.
        SubtitleLanguage preferredSubtitleLanguage = getCurrentSubtitleLanguage();

        // Without a current language, pick the best match from the user's preferences
        if (preferredSubtitleLanguage == null) {
            preferredSubtitleLanguage = getUserPreferredLanguage(supportedSubtitleLanguages, mTimedTextStreamPreferencesProvider.get());
        }

        // Fall back to the SubtitlePreferences from SubtitleConfig
        final SubtitlePreferences preferences =
                mCurrentSubtitlePreferences != null ? mCurrentSubtitlePreferences : mSubtitleConfig.getSubtitlePreferences();

        // Without any match the preferences keep their existing code and type.
        if (preferredSubtitleLanguage != null) {
            preferences.setLanguageCode(preferredSubtitleLanguage.getLanguageCode());
            preferences.setSubtitleType(preferredSubtitleLanguage.getSubtitleType());
        }

        // The presenter always gets the preferences here, with cause PLAYBACK_START.
        mSubtitlePresenter.updateUserPreferences(preferences, Optional.of(SubtitleChangeCause.PLAYBACK_START));

        // Same rule as startUpdaterIfNecessary: run when narratives exist, or subtitles exist and
        // are enabled, with the enabled flag taken from temporary preferences when they exist.
        if (mCurrentSubtitlePreferences == null) {
            if (areSubtitleEnabled(areForcedNarrativesAvailable(), areSubtitlesAvailable(), preferences.areSubtitlesEnabled())) {
                mSubtitleUpdater.start();
            } else {
                mSubtitleUpdater.stop();
            }
        } else if (areSubtitleEnabled(areForcedNarrativesAvailable(), areSubtitlesAvailable(), mCurrentSubtitlePreferences.areSubtitlesEnabled())) {
            mSubtitleUpdater.start();
        } else {
            mSubtitleUpdater.stop();
        }
    }

    /**
     * Searches the given {@code subtitleLanguages} using {@code timedTextStreamMatchers} to find the user
     * preferred language.
     *
     * @param subtitleLanguages
     *            language list to be searched.
     * @param timedTextStreamMatchers
     *            a list of timed text streams matchers containing user language preferences.
     * @return {@code SubtitleLanguage} user preferred language.
     */
    @Nullable
    static SubtitleLanguage getUserPreferredLanguage(@Nonnull final ImmutableSet<SubtitleLanguage> subtitleLanguages,
            @Nullable final List<TimedTextStreamMatcher> timedTextStreamMatchers) {
        // Example: languages en/A then en/B, matchers en/B. en/A matches language only and is
        // kept; en/B matches both and ends the search, so en/B is returned. Null or empty matchers
        // return null.
        SubtitleLanguage preferredSubtitleLanguage = null;
        if (timedTextStreamMatchers != null && !timedTextStreamMatchers.isEmpty()) {

            subtitles_loop: for (final SubtitleLanguage subtitleLanguage : subtitleLanguages) {

                for (final TimedTextStreamMatcher timedTextStreamPreference : timedTextStreamMatchers) {
                    // Language and subtype comparisons ignore case; among language-only matches
                    // the earliest in the set's order wins, not the earliest preference.
                    if (timedTextStreamPreference.getLanguage().equalsIgnoreCase(subtitleLanguage.getLanguageCode())) {
                        if (timedTextStreamPreference.getSubType().toString()
                                .equalsIgnoreCase(subtitleLanguage.getSubtitleSubtype().toString())) {
                            // The subtype of this preference matches the type of the subtitle which means this
                            // is the best match, so exit entirely and don't process further languages
                            preferredSubtitleLanguage = subtitleLanguage;
                            break subtitles_loop;
                        } else if (preferredSubtitleLanguage == null) {
                            // The language matched but not the subtype, so record it but keep looking
                            // in case we find a more exact match
                            preferredSubtitleLanguage = subtitleLanguage;
                        }
                    }
                }
            }
        }
        return preferredSubtitleLanguage;
    }

    /**
     * Filters the given {@code languageSet} using {@code trackGroupId} and yields a new list which only contains the
     * {@code SubtitleLanguage}s that has the same {@code trackGroupId}.
     *
     * @param languageSet
     *            language list to be searched.
     * @param trackGroupId
     *            a trackGroupId used for filtering.
     * @param isStreamFeatureEnabled
     *            a boolean flag that indicates if the filtering should be performed.
     * @return a filtered {@code languageSet} based on {@code trackGroupId}
     */
    static ImmutableSet<SubtitleLanguage> getLanguageSetFilteredByTrackGroupId(@Nonnull final ImmutableSet<SubtitleLanguage> languageSet,
            @Nullable final String trackGroupId, final boolean isStreamFeatureEnabled) {
        // When filtering is off the input set is returned unchanged.
        if (!isStreamFeatureEnabled) {
            return languageSet;
        }
        final ImmutableSet.Builder<SubtitleLanguage> setBuilder = ImmutableSet.builder();
        for (final SubtitleLanguage language : languageSet) {
            // Example: group g1 over languages tagged g1, g2 and null keeps only g1; a null or
            // empty group keeps all three.
            if (Strings.isNullOrEmpty(trackGroupId) || Objects.equal(language.getTrackGroupId(), trackGroupId)) {
                setBuilder.add(language);
            }
        }
        return setBuilder.build();
    }

    /*
     * Starts the timed text updater if one of the following is true:
     * i) forced narratives are available
     * ii) subtitles are available AND subtitles are enabled
     * Otherwise this method will call mSubtitleUpdater.stop()
     */
    private void startUpdaterIfNecessary(final SubtitlePreferences preferences) {
        // Unlike resumeUpdaterIfNecessary, this also stops the updater when the rule fails.
        if (areForcedNarrativesAvailable() || (areSubtitlesAvailable() && preferences.areSubtitlesEnabled())) {
            mSubtitleUpdater.start();
        } else {
            mSubtitleUpdater.stop();
        }
    }

    /*
     * If either the forced narratives are available, or
     * the subtitles are available and enabled, the subtitle updater will be started.
     */
    private void resumeUpdaterIfNecessary(@Nonnull final SubtitlePreferences preferences) {
        Preconditions.checkNotNull(preferences, "preferences");
        // Never stops the updater, so an already running loop keeps running.
        if (areSubtitleEnabled(areForcedNarrativesAvailable(), areSubtitlesAvailable(), preferences.areSubtitlesEnabled())) {
            mSubtitleUpdater.start();
        }
    }

    private boolean areSubtitlesAvailable() {
        // Checks the unfiltered set, so subtitles count as available even when filtering left the
        // presenter none.
        return mSupportedSubtitleLanguages != null && !mSupportedSubtitleLanguages.isEmpty();
    }

    private boolean areForcedNarrativesAvailable() {
        // Like areSubtitlesAvailable, checks the unfiltered narrative set.
        return mSupportedNarrativeLanguages != null && !mSupportedNarrativeLanguages.isEmpty();
    }

    @Nonnull
    private ImmutableSet<SubtitleLanguage> getSupportedSubtitleLanguagesFromContext() {
        // An absent helper result is passed on as null to the transform.
        final ImmutableList<Subtitle> allSubtitles = mSubtitlesLanguageHelper.getAvailableSubtitles().orNull();
        return mSubtitlesLanguageHelper.transformToSubtitleLanguage(allSubtitles);
    }

    /*
     * Reset this object to its initial state. This will undo what was done in prepareForPlayback and onPlaybackStarting.
     */
    public void reset() {
        // The helper is reset even when the feature is not active, before the active check.
        mSubtitlesLanguageHelper.reset();

        if (!mIsFeatureActive) {
            return;
        }

        // Counted once per active reset when the stored preferences have subtitles disabled.
        if (!mSubtitleConfig.getSubtitlePreferences().areSubtitlesEnabled()) {
            Profiler.incrementCounter("Subtitle-Disabled", PlaybackSubtitleMetrics.PLAYBACK_SUBTITLES_EVENT_DATA);
        }

        // Stops downloads and detaches every listener before clearing the presenter, so no late
        // callback refills it.
        mSubtitleDownloader.destroy();
        mPlaybackEventDispatch.removePlaybackStateEventListener(mPlaybackStateEventListener);
        mPlaybackEventDispatch.removePlaybackStateEventListener(mSubtitleEventReporter);
        if (mSpokenLanguageChangeListener != null) {
            mPlaybackEventDispatch.removeAudioTrackChangeListener(mSpokenLanguageChangeListener);
        }
        if (mSubtitlePresenter != null) {
            PlayerDLog.logf("Clearing SubtitlePresenter");
            mSubtitlePresenter.clear();
        }
        mSubtitleUpdater.stop();

        if (mSubtitleRenderer != null) {
            mSubtitleRenderer.removeOnSubtitleLanguageChangeListener();
        }

        if (mContentFetcherPluginExecutor != null) {
            mContentFetcherPluginExecutor.clear();
        }

        // Clearing the started flag lets notifyStart run onPlaybackStarting again after a new
        // prepareForPlayback; the renderer, presenter and updater objects stay in place.
        mIsFeatureActive = false;
        mHasPlaybackStarted = false;
        mSpokenLanguage = null;
        mSubtitleEventReporter = null;
        mCurrentSubtitlePreferences = null;
        mTemporaryLanguageCode = null;
        mTemporarySubtitleType = null;
    }

    public void destroy() {
        // getAndSet makes destroy run its body only once, even when called concurrently.
        if (mIsFeatureDestroyed.getAndSet(true)) {
            return;
        }
        reset();
        // reset has already stopped the loop when active; this stop also covers a prepared session
        // whose reset returned early, then drops the loop.
        if (mSubtitleUpdater != null) {
            mSubtitleUpdater.stop();
            mSubtitleUpdater = null;
        }
        // With the presenter gone, later setter calls log and return, and the loop's runnable
        // skips polling.
        mSubtitlePresenter = null;
        mContext = null;
    }

    /**
     * Written under mMutex in notifyStart but cleared in reset without the lock.
     */
    private boolean mHasPlaybackStarted;

    protected boolean hasPlaybackStarted() {
        return mHasPlaybackStarted;
    }

    /**
     * Public so callers can start the sequence without waiting for onStart; it runs at most once
     * until reset clears the flag.
     */
    public void notifyStart() {
        synchronized (mMutex) {
            if (mIsFeatureDestroyed.get()) {
                return;
            }

            if (mHasPlaybackStarted) {
                return;
            }

            // Set before onPlaybackStarting so language reports from the download it starts are
            // accepted; it stays true even if that method returns early because the feature is
            // inactive.
            mHasPlaybackStarted = true;
            onPlaybackStarting();
            final SubtitlePreferences preferences =
                    mCurrentSubtitlePreferences != null ? mCurrentSubtitlePreferences : mSubtitleConfig.getSubtitlePreferences();
            resumeUpdaterIfNecessary(preferences);
        }
    }

    /**
     * Set the subscription for the current subtitle change callback
     */
    public void setOnSubtitleLanguageChangeListener(final SubtitleRenderer.OnSubtitleLanguageChangeListener onSubtitleLanguageChangeListener) {
        // Always stored, so a listener set before the renderer exists is applied in
        // onPlaybackStarting, including in later sessions.
        mPendingListener = onSubtitleLanguageChangeListener;
        if (mSubtitleRenderer != null) {
            //Not null once the renderer has been created
            mSubtitleRenderer.setOnSubtitleLanguageChangeListener(onSubtitleLanguageChangeListener);
        }
    }

    /**
     * Keeps the renderer given at creation, shadowing the outer field, so it keeps updating the
     * renderer it was built with.
     */
    private class SpokenLanguageChangeListener implements AudioTrackChangeListener {

        private final SubtitleRenderer mSubtitleRenderer;

        public SpokenLanguageChangeListener(@Nonnull final SubtitleRenderer subtitleRenderer) {
            mSubtitleRenderer = Preconditions.checkNotNull(subtitleRenderer, "subtitleRenderer");
        }

        @Override
        public void onAudioTrackChangeCompleted(@Nonnull final Status status) {
            // Rereads the active audio language and pushes it to the outer field and the renderer.
            mSpokenLanguage = getCurrentAudioLanguage();
            mSubtitleRenderer.updateSpokenLanguage(mSpokenLanguage);

            // For streaming subtitles the presenter gets the stored config preferences again, not
            // any temporary ones.
            if (mSubtitlePresenter != null && mSubtitleRenderer.isStreamingSubtitle()) {
                mSubtitlePresenter.updateUserPreferences(mSubtitleConfig.getSubtitlePreferences(), Optional.of(SubtitleChangeCause.PLAYBACK_START));
            }
        }

        @Override
        public void onAudioTrackChangeStarted(@Nonnull final Optional<String> optional, @Nonnull final Optional<String> audioTrackId) {
        }
    }

    private boolean areSubtitleEnabled(final boolean hasNarratives,
            final boolean hasSubtitles,
            final boolean currentSubtitlesState) {
        // True when narratives exist, or when subtitles exist and are enabled; example: no
        // narratives, subtitles present but disabled gives false.
        return hasNarratives || (hasSubtitles && currentSubtitlesState);
    }

    /**
     * Created in prepareForPlayback, started in onPlaybackStarting and destroyed in reset.
     */
    @Nullable
    private SubtitleDownloader mSubtitleDownloader;

    /**
     * Optional; fixed in the constructor and told each time available languages are set.
     */
    @Nullable
    private final OnPreparedListener onPreparedListener;

    /**
     * Called when Timedtext streams are available.
     */
    public interface OnPreparedListener {

        /**
         * Called each time the available subtitle languages are set.
         */
        void onSubtitlesReady(ImmutableList<TimedTextStream> streams);
    }
}
