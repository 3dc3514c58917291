/*
 * Supplies subtitles during streamed playback, where subtitle data arrives in chunks through a
 * playback callback rather than as files. At construction the languages given by the caller are
 * split into forced-narrative and normal sets, and startDownload reports them before registering
 * the nested listener with the playback controller. The listener resolves each chunk's language on
 * the callback thread, parses it on the shared executor, and posts the parsed collection to the UI
 * thread under its own token. destroy undoes this in reverse order: it deregisters the listener,
 * removes its pending UI posts, and shuts down the executor that the listener and downloader
 * share.
 */
package com.amazon.video.sdk.avod.playbackclient.subtitle.download;

import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.core.subtitle.SubtitleSubtype;
import com.amazon.avod.core.subtitle.SubtitleType;
import com.amazon.avod.media.framework.memory.ByteBufferInputStream;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.subtitles.SubtitlesListener;
import com.amazon.avod.playbackclient.audiotrack.LiveLanguageTransformer;
import com.amazon.avod.playbackclient.listeners.SubtitleLoadListener;
import com.amazon.avod.playbackclient.subtitle.download.LanguageSupportedListener;
import com.amazon.avod.playbackclient.subtitle.download.SubtitleDownloader;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleCollection;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleDataProvider;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.threading.ProfiledRunnable;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.Preconditions2;
import com.amazon.video.sdk.avod.playbackclient.subtitle.SubtitleLoader;
import com.amazon.video.sdk.avod.playbackclient.utils.SubtitlesLanguageHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link SubtitleDownloader} that receives subtitles streamed during playback through a
 * {@link com.amazon.avod.playback.subtitles.SubtitlesListener}.
 */
public class SubtitleStreamingDownloader implements SubtitleDownloader {

    /**
     * Class that listens to subtitle data to notify the clients
     */
    static class DataLoadedSubtitleListener implements SubtitlesListener {

        /**
         * Label and trace level for the ProfiledRunnable that wraps each UI-thread delivery.
         */
        private static final String PROFILED_MESSAGE = "Live Subtitle Parse Runnable";
        private static final Profiler.TraceLevel TRACE_LEVEL = Profiler.TraceLevel.INFO;

        private final SubtitleLoader mSubtitleLoader;
        private final SubtitleLoadListener mSubtitleLoadListener;
        private final LiveLanguageTransformer mLiveLanguageTransformer;
        private final ExecutorService mExecutorService;
        private final PlaybackExperienceController mPlaybackExperienceController;
        /**
         * Tags every UI-thread post from this listener, so clear() removes only this listener's
         * messages; the production constructor passes a fresh Object, giving each listener its own
         * token.
         */
        private final Object mToken;

        DataLoadedSubtitleListener(@Nonnull final SubtitleDataProvider subtitleDataProvider,
            @Nonnull final SubtitleLoadListener subtitleLoadListener,
            @Nonnull final ExecutorService executorService,
            @Nonnull final PlaybackExperienceController playbackExperienceController) {
            // Production wiring builds a SubtitleLoader around the data provider and uses the
            // shared LiveLanguageTransformer instance.
            this(new SubtitleLoader(subtitleDataProvider),
                subtitleLoadListener,
                LiveLanguageTransformer.getInstance(),
                new Object(),
                executorService,
                playbackExperienceController);
        }

        @VisibleForTesting
        DataLoadedSubtitleListener(@Nonnull final SubtitleLoader subtitleLoader,
                                   @Nonnull final SubtitleLoadListener subtitleLoadListener,
                                   @Nonnull final LiveLanguageTransformer liveLanguageTransformer,
                                   @Nonnull final Object token,
                                   @Nonnull final ExecutorService executorService,
                                   @Nonnull final PlaybackExperienceController playbackExperienceController) {
            mSubtitleLoader = Preconditions.checkNotNull(subtitleLoader, "subtitleLoader");
            mSubtitleLoadListener = Preconditions.checkNotNull(subtitleLoadListener, "subtitleLoadListener");
            mLiveLanguageTransformer = Preconditions.checkNotNull(liveLanguageTransformer, "liveLanguageTransformer");
            mExecutorService = Preconditions.checkNotNull(executorService, "executorService");
            mPlaybackExperienceController = Preconditions.checkNotNull(playbackExperienceController, "playbackExperienceController");
            this.mToken = token;
        }

        /**
         * Invoked once per subtitle chunk, off the main thread. Both early returns and the parse
         * task call onSubtitlesCallbackComplete, so the controller hears back even when no
         * subtitles are delivered.
         */
        @Override
        public void onRenderSubtitles(ByteBuffer bytesBuffer, long startPTSinMillisec, long endPTSinMillisec, long trackStartTime,
                                      StreamIndex streamIndex, long streamStartTime, long liveWindowStartTime) {
            Preconditions2.checkNotMainThread();
            final String subtitleManifestLanguage = streamIndex.getLanguage();
            // A chunk whose stream has no manifest language cannot be matched to a
            // SubtitleLanguage, so it is dropped once completion is signalled.
            if (Strings.isNullOrEmpty(subtitleManifestLanguage)) {
                mPlaybackExperienceController.onSubtitlesCallbackComplete();
                return;
            }

            String subtitleLanguage = subtitleManifestLanguage;
            // The mapped language code replaces the manifest code only when the transformer knows
            // it, so an unmapped code passes through unchanged.
            if (mLiveLanguageTransformer.transformManifestCodeToLanguageCode(subtitleManifestLanguage) != null) {
                subtitleLanguage = mLiveLanguageTransformer.transformManifestCodeToLanguageCode(subtitleManifestLanguage);
            }
            if (subtitleLanguage == null) {
                mPlaybackExperienceController.onSubtitlesCallbackComplete();
                return;
            }

            // Only the first entry (index 0) of the stream index's label, type and subtype is
            // read. A label containing "forced", for example "English forced", marks the track as
            // forced narrative, while a null label gives false.
            final String displayName = streamIndex.getLabel(0);
            final boolean isForceNarrative = displayName != null && displayName.contains("forced");

            final String subtitleType = streamIndex.getSubtitleType(0);
            final String subtitleSubtype = streamIndex.getSubtitleSubType(0);

            // The wrapper is created here, but the parse task reads it later on the executor
            // thread.
            final ByteBufferInputStream byteBufferInputStream = new ByteBufferInputStream(bytesBuffer);

            // Both times are always present for streamed chunks; they are wrapped in Optional
            // because the load listener takes that form.
            final Optional<Long> startTime = Optional.of(startPTSinMillisec);
            final Optional<Long> endTime = Optional.of(endPTSinMillisec);

            // An effectively final copy, so that the local class below can capture the resolved
            // code.
            final String languageCode = subtitleLanguage;

            // Captures the values computed above and runs on mExecutorService, so parsing happens
            // outside the render callback.
            class SubtitleParseRunnable implements Runnable {

                @SuppressWarnings("ConstantConditions")
                @Override
                public void run() {
                    // The raw type and subtype strings are normalised by SubtitlesLanguageHelper
                    // before lookup; a null label becomes an empty display name.
                    final SubtitleLanguage language = new SubtitleLanguage(languageCode,
                            SubtitleType.lookup(
                                    SubtitlesLanguageHelper.getSubtitleType(subtitleType,
                                            subtitleSubtype)),
                            SubtitleSubtype.lookup(
                                    SubtitlesLanguageHelper.getSubtitleSubtype(subtitleType,
                                            subtitleSubtype)), null, isForceNarrative,
                            displayName != null ? displayName : "");

                    // The track, chunk, stream and live-window times are passed through so the
                    // loader can place cues on the playback timeline. A null result means nothing
                    // is posted.
                    final SubtitleCollection subtitleCollection = mSubtitleLoader.loadFromStream(byteBufferInputStream,
                                                                                                 language,
                                                                                                 trackStartTime,
                                                                                                 startPTSinMillisec,
                                                                                                 streamStartTime,
                                                                                                 liveWindowStartTime);
                    // Completion is signalled once parsing is done and before delivery, so the
                    // controller does not wait for the UI thread.
                    mPlaybackExperienceController.onSubtitlesCallbackComplete();
                    if (subtitleCollection != null) {

                        class OnDataLoadedRunnable implements Runnable {

                            @Override
                            public void run() {
                                mSubtitleLoadListener.onDataLoadResponded(language, subtitleCollection,
                                    startTime, endTime);
                            }
                        }
                        // Delivery to the load listener happens on the UI thread, tagged with
                        // mToken so that clear() can cancel it while it is still pending.
                        UIThreadUtils.postToUIThreadWithToken(new ProfiledRunnable(new OnDataLoadedRunnable(),
                                TRACE_LEVEL, PROFILED_MESSAGE), mToken);
                    }
                }
            }
            mExecutorService.execute(new SubtitleParseRunnable());
        }

        /**
         * Removes UI-thread deliveries that were posted with this listener's token and have not
         * yet run.
         */
        public void clear() {
            UIThreadUtils.removeCallbacksAndMessages(mToken);
        }
    }

    /**
     * The forced and normal sets start empty and are replaced by separateForcedNarrative only when
     * the constructor input is non-empty, so startDownload never reports null sets.
     */
    private ImmutableSet<SubtitleLanguage> mAvailableSubtitleLanguagesSubtitles = ImmutableSet.of();
    /**
     * Keeps the caller's set unsplit, exactly as it was passed to the constructor.
     */
    private final ImmutableSet<SubtitleLanguage> mAvailableSubtitleLanguagesAll;
    private ImmutableSet<SubtitleLanguage> mAvailableSubtitleLanguagesForcedNarrative = ImmutableSet.of();
    private final PlaybackExperienceController mPlaybackExperienceController;
    private final ExecutorService mExecutorService;
    private final DataLoadedSubtitleListener mSubtitlesListener;
    private final LanguageSupportedListener mLanguageSupportedListener;

    @Override
    public void initialize() {
        // Purposely left empty as the interface default initialization should be no-op here
    }

    @Override
    public void startDownload() {
        // Report the available languages, then register for subtitle data streamed during playback
        mLanguageSupportedListener.onLanguagesAvailable(mAvailableSubtitleLanguagesSubtitles, mAvailableSubtitleLanguagesForcedNarrative);
        // From here on, chunks reach the nested listener's onRenderSubtitles; the languages have
        // already been reported to the supported listener.
        mPlaybackExperienceController.registerSubtitleListener(mSubtitlesListener);
    }

    @Override
    public void downloadFinished() {
        // Purposely left empty as this should be a no-op here
    }

    @Override
    public void updateAvailableLanguages(@Nonnull ImmutableSet<SubtitleLanguage> languages) {
        // Purposely left empty as this should be a no-op here
    }

    @Override
    public void destroy() {
        // Deregistering first stops new chunks from arriving; clear then drops pending UI posts;
        // shutdown refuses new parse tasks.
        mPlaybackExperienceController.deregisterSubtitleListener(mSubtitlesListener);
        mSubtitlesListener.clear();
        mExecutorService.shutdown();
    }

    /**
     * Every other constructor delegates here. The language split happens only here, so the
     * reported sets are fixed for the downloader's lifetime.
     */
    SubtitleStreamingDownloader(@Nonnull final PlaybackExperienceController playbackExperienceController,
                                @Nonnull final DataLoadedSubtitleListener subtitlesListener,
                                @Nonnull final LanguageSupportedListener  languageSupportedListener,
                                @Nonnull final ImmutableSet<SubtitleLanguage>  subtitlesFromContext,
                                @Nonnull final ExecutorService executorService) {
        mPlaybackExperienceController = Preconditions.checkNotNull(playbackExperienceController, "playbackExperienceController");
        mSubtitlesListener = Preconditions.checkNotNull(subtitlesListener, "subtitlesListener");
        mLanguageSupportedListener = Preconditions.checkNotNull(languageSupportedListener, "languageSupportedListener");
        mAvailableSubtitleLanguagesAll = Preconditions.checkNotNull(subtitlesFromContext, "subtitlesFromContext");
        separateForcedNarrative(mAvailableSubtitleLanguagesAll);
        mExecutorService = Preconditions.checkNotNull(executorService, "executorService");
    }

    public SubtitleStreamingDownloader(@Nonnull PlaybackExperienceController playbackExperienceController,
                                       @Nonnull LanguageSupportedListener languageSupportedListener,
                                       @Nonnull SubtitleLoadListener subtitleLoadListener,
                                       @Nonnull ImmutableSet<SubtitleLanguage>  subtitlesFromContext) {
        // The executor built here has one fixed thread, so parse tasks run one at a time in the
        // order they were submitted.
        this(playbackExperienceController,
             new SubtitleDataProvider(),
             languageSupportedListener,
             subtitleLoadListener,
             subtitlesFromContext,
             ExecutorBuilder.newBuilderFor(SubtitleStreamingDownloader.class).withFixedThreadPoolSize(1).build());
    }

    @VisibleForTesting
    SubtitleStreamingDownloader(@Nonnull PlaybackExperienceController playbackExperienceController,
                                @Nonnull SubtitleDataProvider subtitleDataProvider,
                                @Nonnull LanguageSupportedListener languageSupportedListener,
                                @Nonnull SubtitleLoadListener subtitleLoadListener,
                                @Nonnull ImmutableSet<SubtitleLanguage>  subtitlesFromContext,
                                @Nonnull final ExecutorService executorService) {
        // The same executor goes to both the listener and the downloader, which lets destroy shut
        // down the listener's parse work.
        this(playbackExperienceController,
                new DataLoadedSubtitleListener(subtitleDataProvider, subtitleLoadListener, executorService, playbackExperienceController),
                languageSupportedListener, subtitlesFromContext, executorService);
    }

    /**
     * Splits languages by isForced(). For example, {en, en-forced, fr} gives forced {en-forced}
     * and normal {en, fr}. Null or empty input leaves both fields as their empty defaults. The
     * HashSets do not keep the input order.
     */
    private void separateForcedNarrative(@Nullable ImmutableSet<SubtitleLanguage> availableSubtitles) {
        if (availableSubtitles != null && !availableSubtitles.isEmpty()) {
            final Set<SubtitleLanguage> forceNarrativeSubtitles = new HashSet<>();
            final Set<SubtitleLanguage> normalSubtitles = new HashSet<>();
            for (final SubtitleLanguage subtitleLanguage: availableSubtitles) {
                if (subtitleLanguage.isForced()) {
                    forceNarrativeSubtitles.add(subtitleLanguage);
                } else {
                    normalSubtitles.add(subtitleLanguage);
                }
            }
            mAvailableSubtitleLanguagesForcedNarrative = ImmutableSet.copyOf(forceNarrativeSubtitles);
            mAvailableSubtitleLanguagesSubtitles = ImmutableSet.copyOf(normalSubtitles);
        }
    }
}
