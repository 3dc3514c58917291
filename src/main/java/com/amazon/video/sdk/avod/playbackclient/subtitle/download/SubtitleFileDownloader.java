/*
 * Turns subtitle files delivered by a content plugin into parsed subtitle collections for load
 * listeners. initialize() registers the listeners and enables handling. startDownload() wires
 * handler-based proxies into the plugin so that its download callbacks reach this class. Each
 * reported file starts a background parse task, and the parsed collection goes out through the
 * load listener proxy. A map of running parse tasks, keyed by language, blocks a second parse of
 * the same language until the first reports back; destroy() cancels whatever is still pending and
 * clears the proxies.
 */
package com.amazon.video.sdk.avod.playbackclient.subtitle.download;

import static com.google.common.base.Preconditions.checkNotNull;

import com.amazon.avod.core.Subtitle;
import com.amazon.avod.events.proxy.EventListenerProxy;
import com.amazon.avod.events.proxy.HandlerBasedListenerProxyFactory;
import com.amazon.avod.perf.PlaybackSubtitleMetrics;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.listeners.SubtitleLoadListener;
import com.amazon.avod.playbackclient.subtitle.download.LanguageDownloadListener;
import com.amazon.avod.playbackclient.subtitle.download.LanguageDownloadListenerProxy;
import com.amazon.avod.playbackclient.subtitle.download.LanguageSupportedListener;
import com.amazon.avod.playbackclient.subtitle.download.LanguageSupportedListenerProxy;
import com.amazon.avod.playbackclient.subtitle.download.SubtitleDownloader;
import com.amazon.avod.playbackclient.subtitle.download.SubtitleLoadListenerProxy;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleCollection;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleDataProvider;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.amazon.avod.threading.ATVAndroidAsyncTask;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.sdk.avod.playbackclient.subtitle.SubtitleLoader;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Handles downloading and parsing subtitles. Download is facilitated by an instance of {@link
 * SubtitleContentPlugin}.
 */
public class SubtitleFileDownloader implements SubtitleDownloader {
    /**
     * Started in startDownload. Guava's Stopwatch throws IllegalStateException if start is called
     * while it is already running, so a second startDownload call fails here.
     */
    private final Stopwatch mTimer = Stopwatch.createUnstarted(Tickers.androidTicker());

    private final LanguageSupportedListener mLanguageSupportedListener;
    private final SubtitleLoadListener mSubtitleLoadListener;

    /**
     * Registered on the load proxy in initialize. Removing the finished task from the map lets the
     * same language be parsed again on a later download callback.
     */
    private final SubtitleLoadListener mSubtitleParseLoadListener = new SubtitleLoadListener() {
        @Override
        public void onDataLoadResponded(SubtitleLanguage subtitleLanguage,
                                        SubtitleCollection subtitleCollection,
                                        Optional<Long> startOffsetOptional,
                                        Optional<Long> endOffsetOptional) {
            mSubtitleParseTasks.remove(subtitleLanguage);
        }
    };

    /**
     * Callbacks that arrive before initialize or after destroy are dropped, so no parse task
     * starts on a torn-down instance.
     */
    private final LanguageDownloadListener mLanguageDownloadListener = new LanguageDownloadListener() {
        @Override
        public void onLanguageDownload( final Subtitle subtitle, final long downloadMillis, final File subsFile ) {
            if (!mIsInitialized) {
                return;
            }

            PlayerDLog.logf("%s ready to parse (took %s to download)", subtitle, downloadMillis);
            startSubtitleParseTask( subsFile, subtitle );
        }
    };

    private final SubtitleDataProvider mSubtitleDataProvider;
    private final SubtitleLoadListenerProxy mSubtitleLoadListenerProxy;
    private final HandlerBasedListenerProxyFactory mHandlerBasedListenerProxyFactory;
    private final LanguageSupportedListenerProxy mLanguageSupportedListenerProxy;
    private final LanguageDownloadListenerProxy mLanguageDownloadListenerProxy;
    // Mapping of in progress subtitle parsing tasks, used to cancel when appropriate.
    private final Map<SubtitleLanguage, SubtitleParseTask> mSubtitleParseTasks;
    /**
     * True only between initialize and destroy; it gates both download callbacks and teardown.
     */
    private boolean mIsInitialized;

    @Nonnull
    private final SubtitleContentPlugin mSubtitlePlugin;

    /**
     * Takes every collaborator as a parameter so tests can supply their own proxies and provider.
     */
    @VisibleForTesting
    SubtitleFileDownloader(
            @Nonnull final SubtitleDataProvider subtitleDataProvider,
            @Nonnull final SubtitleLoadListenerProxy subtitleLoadListenerProxy,
            @Nonnull final HandlerBasedListenerProxyFactory handlerBasedListenerProxyFactory,
            @Nonnull final LanguageSupportedListenerProxy languageSupportedListenerProxy,
            @Nonnull final LanguageDownloadListenerProxy languageDownloadListenerProxy,
            @Nonnull final LanguageSupportedListener languageSupportedListener,
            @Nonnull final SubtitleLoadListener subtitleLoadListener,
            @Nonnull final SubtitleContentPlugin subtitlePlugin) {

        mSubtitleDataProvider = checkNotNull(subtitleDataProvider, "SubtitleDataProvider cannot be null");
        mSubtitleLoadListenerProxy = checkNotNull(subtitleLoadListenerProxy, "SubtitleLoadListenerProxy cannot be null");
        mHandlerBasedListenerProxyFactory = checkNotNull(handlerBasedListenerProxyFactory, "HandlerBasedListenerProxyFactory cannot be null");
        mLanguageSupportedListenerProxy = checkNotNull(languageSupportedListenerProxy, "LanguageSupportedListenerProxy cannot be null");
        mLanguageDownloadListenerProxy = checkNotNull(languageDownloadListenerProxy, "LanguageDownloadListenerProxy cannot be null");
        mSubtitleParseTasks = Maps.newHashMap();
        mLanguageSupportedListener = checkNotNull(languageSupportedListener, "languageSupportedListener");
        mSubtitleLoadListener = checkNotNull(subtitleLoadListener, "subtitleLoadListener");
        mSubtitlePlugin = checkNotNull(subtitlePlugin, "subtitlePlugin");
    }

    /**
     * Creates a new SubtitleFileDownloader
     *
     * @param languageSupportedListener the language supported listener
     * @param subtitleLoadListener Subtitle Load Listener
     * @param subtitlePlugin the plugin used to download subtitle
     */
    public SubtitleFileDownloader(@Nonnull final LanguageSupportedListener languageSupportedListener,
                                  @Nonnull final SubtitleLoadListener subtitleLoadListener,
                                  @Nonnull final SubtitleContentPlugin subtitlePlugin) {
        // Production constructor; it builds fresh, unshared proxies and a new data provider for
        // each downloader.
        this(new SubtitleDataProvider(),
                new SubtitleLoadListenerProxy(),
                new HandlerBasedListenerProxyFactory(),
                new LanguageSupportedListenerProxy(),
                new LanguageDownloadListenerProxy(),
                languageSupportedListener,
                subtitleLoadListener,
                subtitlePlugin);
    }

    @Override
    public void initialize() {
        // The internal parse listener and the caller's load listener share one proxy, so each
        // parse result both clears the task map entry and reaches the caller.
        mSubtitleLoadListenerProxy.addListener(mSubtitleParseLoadListener);
        mLanguageSupportedListenerProxy.addListener(mLanguageSupportedListener);
        mSubtitleLoadListenerProxy.addListener(mSubtitleLoadListener);
        mIsInitialized = true;
    }

    @Override
    public void startDownload() {
        Profiler.trigger(PlaybackSubtitleMetrics.BEGIN_SUBTITLE_DOWNLOAD_TASK);
        mTimer.start();

        // Added here rather than in initialize, so download callbacks reach the parser only after
        // startDownload.
        mLanguageDownloadListenerProxy.addListener(mLanguageDownloadListener);
        // Wraps both proxies in handler-based proxies; these wrappers, not the raw proxies, are
        // what the plugin receives.
        final LanguageSupportedListener languageSupportedUiListener = mHandlerBasedListenerProxyFactory.createUiProxy(
                LanguageSupportedListener.class, mLanguageSupportedListenerProxy);
        final LanguageDownloadListener languageDownloadedUiListener = mHandlerBasedListenerProxyFactory.createUiProxy(
                LanguageDownloadListener.class, mLanguageDownloadListenerProxy);
        // Dispatching is started before the wrappers are handed to the plugin in the next step.
        EventListenerProxy.startDispatchingEvents(languageSupportedUiListener);
        EventListenerProxy.startDispatchingEvents(languageDownloadedUiListener);

        mSubtitlePlugin.setLanguageSupportedListener(languageSupportedUiListener);
        mSubtitlePlugin.setLanguageDownloadListener(languageDownloadedUiListener);
    }

    @Override
    public void updateAvailableLanguages(@Nonnull final ImmutableSet<SubtitleLanguage> languages) {
        // Do nothing
    }

    @Override
    public void downloadFinished() {
        // Only ends the profiler marker begun in startDownload; no listener or task is touched.
        Profiler.trigger(PlaybackSubtitleMetrics.END_SUBTITLE_DOWNLOAD_TASK);
    }

    @Override
    public void destroy() {
        // Calling this before initialize, or a second time, does nothing.
        if (!mIsInitialized) {
            return;
        }

        // Cancels the parse tasks still in the map; their results are then not expected, and the
        // map is emptied so no stale entries block later parses.
        ATVAndroidAsyncTask.cancelAsyncTasksIfNeeded(mSubtitleParseTasks.values());
        mSubtitleParseTasks.clear();

        if (mSubtitlePlugin != null) {
            mLanguageDownloadListenerProxy.clear();
            mLanguageSupportedListenerProxy.clear();
        }
        // Removes the internal parse listener and the caller's load listener together.
        mSubtitleLoadListenerProxy.clear();

        mIsInitialized = false;
    }

    /**
     * Starts at most one parse per language at a time, where the language is derived from the
     * subtitle data.
     */
    private void startSubtitleParseTask(final File file, final Subtitle subsData) {
        final SubtitleLanguage subtitleLanguage = new SubtitleLanguage(subsData);

        // A language already in the map is skipped. For example, if the same language is reported
        // twice before its first parse finishes, only one task runs.
        if (mSubtitleParseTasks.containsKey(subtitleLanguage)) {
            return;
        }

        // Results go to the shared load proxy, which reaches both the internal map cleanup and the
        // caller's listener.
        final SubtitleParseTask subtitleParseTask = new SubtitleParseTask(file, subsData, mSubtitleLoadListenerProxy, mSubtitleDataProvider);
        subtitleParseTask.execute();

        mSubtitleParseTasks.put(subtitleLanguage, subtitleParseTask);
        PlayerDLog.logf("Started parsing: %s for %s", subtitleParseTask, subtitleLanguage.toString().toLowerCase(Locale.US));
    }

    /**
     * Loads and parses one subtitle file in doInBackground and publishes the result from
     * onPostExecute.
     */
    private static class SubtitleParseTask extends ATVAndroidAsyncTask<Void, Void, SubtitleCollection> {
        private final File mFile;
        private final Subtitle mSubtitleData;
        private final SubtitleLoader mSubtitleLoader;
        private final SubtitleLoadListener mSubtitleLoadListener;

        SubtitleParseTask(@Nonnull final File subtitleFile,
                          @Nonnull final Subtitle subtitleData,
                          @Nonnull final SubtitleLoadListener subtitleLoadListener,
                          @Nonnull final SubtitleDataProvider subtitleDataProvider) {
            this(subtitleFile, subtitleData, subtitleLoadListener, new SubtitleLoader(subtitleDataProvider));
        }

        SubtitleParseTask(@Nonnull final File subtitleFile,
                          @Nonnull final Subtitle subtitleData,
                          @Nonnull final SubtitleLoadListener subtitleLoadListener,
                          @Nonnull final SubtitleLoader subtitleLoader) {

            mFile = checkNotNull(subtitleFile, "subtitleFile");
            mSubtitleData = checkNotNull(subtitleData, "subtitleData");
            mSubtitleLoadListener = checkNotNull(subtitleLoadListener, "SubtitleLoadListener cannot be null");
            mSubtitleLoader = checkNotNull(subtitleLoader, "subtitleLoader");
        }

        @Override
        protected SubtitleCollection doInBackground(final Void... params) {
            // Runs the parse through a loader built on the shared data provider.
            return mSubtitleLoader.loadFromFile(mFile, mSubtitleData);
        }

        @Override
        public void onPostExecute(final SubtitleCollection subtitleCollection) {
            final SubtitleLanguage subtitleLanguage = new SubtitleLanguage(mSubtitleData);
            // Rebuilds the language key from the subtitle data, so it matches the key used in the
            // task map. Both offsets are passed as absent.
            mSubtitleLoadListener.onDataLoadResponded(subtitleLanguage, subtitleCollection, Optional.<Long>absent(), Optional.<Long>absent());
        }
    }
}
