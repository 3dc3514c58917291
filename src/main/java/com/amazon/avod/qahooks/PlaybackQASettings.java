package com.amazon.avod.qahooks;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.amazon.avod.fileio.MediaStoreFileUtil;
import com.amazon.avod.perf.internal.DefaultPerfSettings;
import com.amazon.avod.perf.internal.PerfSettings;
import com.amazon.avod.util.InitializationLatch;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Accessor for QA hook settings.
 */
public class PlaybackQASettings {
    /**
     * Keys looked up in the override settings; a key that is absent falls back to the defaults in
     * the parser methods below.
     */
    private static final String DISABLE_QA_HOOKS = "disable_qa_hooks";
    private static final String ENABLE_DOWNLOADS_MIGRATION_DEBUG =
            "aiv_enable_downloads_migration_debug";
    public static final String PLAYBACK_NEXTUP_AUTOPLAY_TIMER = "playback_nextup_autoplay_timer";
    private static final String TRUE = "true";

    /**
     * Resolved once, when the class loads, from the public Downloads directory, so the override
     * file path is fixed for the whole process.
     */
    private static final String PLAYBACK_QA_HOOKS_DIRECTORY = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

    private static final String PLAYBACK_QA_HOOKS_FILENAME = "QA_HOOKS.properties";

    private static final String PLAYBACK_QA_HOOKS_DISK_PATH = PLAYBACK_QA_HOOKS_DIRECTORY + File.separator + PLAYBACK_QA_HOOKS_FILENAME;

    private static final String ENABLE_PROFILER_LAZY_FORMATTING = "aiv_profiler_lazy_formatting";
    private static final String PROFILER_TRACE_LEVEL = "aiv_profiler_trace_level";
    private static final String PROFILER_MEMORY_BUFFER_MAX_SIZ = "aiv_profiler_memory_buffer_size";
    private static final String ENABLE_PROFILER_FILE_LOGGING = "aiv_profiler_file_logging";

    /**
     * Fallback when the buffer size value cannot be parsed; it must stay equal to the "50000"
     * default used when the key is missing.
     */
    private static int MEMORY_BUFFER_MAX_SIZE = 50000;

    /**
     * Gates reads until whichever of initialize or setQaHooksOverrides runs first has finished.
     */
    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);

    private File mPlaybackQAOverrideFile = new File(PLAYBACK_QA_HOOKS_DISK_PATH);

    private File mPlaybackQAOverrideDirectory = new File(PLAYBACK_QA_HOOKS_DIRECTORY);

    /**
     * Until overrides are installed: hooks report disabled, downloads debug reports off, and the
     * timer reports 0.
     */
    private PlaybackQAHookSettings mPlaybackQAHookSettings = new DefaultPlaybackQAHookSettings();

    private QaSettings mQaSettings = QaSettings.getInstance();

    //Initialize PerfSettings with default PerfSettings
    private PerfSettings mPerfSettings = new DefaultPerfSettings();

    private MediaStoreFileUtil mMediaStoreFileUtil = new MediaStoreFileUtil();


    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final PlaybackQASettings INSTANCE = new PlaybackQASettings();

    }

    private PlaybackQASettings(){};

    public static PlaybackQASettings getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Initializes the override settings file
     *
     * @param shouldCreateQaHooksFile Whether to ensure the QA hooks file exists and read overrides from it.
     * @param context The context in which the file exists.
     */
    public void initialize(final boolean shouldCreateQaHooksFile, @Nonnull final Context context) {

        // Only the first call to initialize or setQaHooksOverrides takes effect; every later call
        // returns here.
        if (mInitializationLatch.isInitialized()) {
            return;
        }
        mInitializationLatch.start(30, TimeUnit.SECONDS);

        try {
            // When this is false, or the file cannot be ensured, the defaults stay in place, but
            // the latch still completes.
            if (shouldCreateQaHooksFile) {
                if (ensureQaHooksOverrideFile(context)) {
                    final PlaybackQAOverrideSettingsParser playbackQAOverrideSettingsParser =
                            new PlaybackQAOverrideSettingsParser(mPlaybackQAOverrideFile, context);

                    // Both settings objects share one parser, so QA hooks and perf settings read
                    // the same override values.
                    mPlaybackQAHookSettings = new OverridePlaybackQAHookSettings(playbackQAOverrideSettingsParser);
                    mPerfSettings = new OverridePerfSettings(playbackQAOverrideSettingsParser);
                }
            }
        } finally {
            // Completing in finally marks initialization done even if parsing throws, so readers
            // waiting on the latch are released.
            mInitializationLatch.complete();
        }
    }

    /**
     * If override file does not exist, creates it.
     *
     * @param context
     *            Context used to create the file through the media store
     * @return true if the override file exists or was created, false otherwise
     */
    private boolean ensureQaHooksOverrideFile(@Nonnull final Context context) {
        // Override file already exists
        if (mPlaybackQAOverrideFile.exists()) {
            return true;
        }

        boolean fileExists;
        // Create override file if it doesn't exist
        if (Build.VERSION.SDK_INT < 29) {
            try {
                if (!mPlaybackQAOverrideDirectory.exists()) {
                    // If mkdirs fails, createNewFile is never attempted and the result is false.
                    fileExists = mPlaybackQAOverrideDirectory.mkdirs() && mPlaybackQAOverrideFile.createNewFile();
                } else {
                    // createNewFile returns false when the file already exists at this point.
                    fileExists = mPlaybackQAOverrideFile.createNewFile();
                }
            } catch (IOException e) {
                PlayerDLog.warnf("Unable to create new QA_HOOKS file");
                // On an IOException the method reports no file, and the caller keeps the default
                // settings.
                return false;
            }
        } else {
            fileExists = mMediaStoreFileUtil.createFile(mPlaybackQAOverrideFile, context, null);
        }

        return fileExists;
    }

    /**
     * This will allow direct setting of QA Hook properties through a map instead of reading from the
     * QA Hooks properties file.
     *
     * @param qaHooksSettings
     *          key value pairs of settings
     * @param context
     *          Context passed to the settings parser
     */
    public void setQaHooksOverrides(@Nonnull final Map<String, String> qaHooksSettings,
                                    @Nonnull final Context context) {
        // Ignored once initialized, including after an earlier initialize call.
        if (mInitializationLatch.isInitialized()) {
            return;
        }

        mInitializationLatch.start(30, TimeUnit.SECONDS);
        try {
            // The file is passed only to satisfy the parent constructor; the settings come from
            // the map.
            final PlaybackQAOverrideSettingsParserFromMap settingsParserFromMap =
                    new PlaybackQAOverrideSettingsParserFromMap(mPlaybackQAOverrideFile,
                            context, qaHooksSettings);

            mPerfSettings = new OverridePerfSettings(settingsParserFromMap);
            mPlaybackQAHookSettings = new OverridePlaybackQAHookSettings(settingsParserFromMap);
        } finally {
            mInitializationLatch.complete();
        }
    }
    /**
     * @return A boolean value indicating whether playback QA hooks are enabled.
     */
    public boolean isPlaybackQAHooksEnabled() {
        // Reads wait only when the app mode supports QA; otherwise they return at once and may see
        // defaults.
        if (shouldWaitOnInit()) {
            mInitializationLatch.waitOnInitializationUninterruptibly();
        }
        return mPlaybackQAHookSettings.isPlaybackQAHooksEnabled();
    }

    /**
     * @return A boolean value indicating whether downloads migration debug is enabled.
     */
    public boolean isDownloadsMigrationDebugEnabled() {
        if (shouldWaitOnInit()) {
            mInitializationLatch.waitOnInitializationUninterruptibly();
        }
        return mPlaybackQAHookSettings.isDownloadsMigrationDebugEnabled();
    }

    public long getPlaybackNextUpAutoPlayTimer() {
        if (shouldWaitOnInit()) {
            mInitializationLatch.waitOnInitializationUninterruptibly();
        }
        return mPlaybackQAHookSettings.getPlaybackNextUpAutoPlayTimer();
    }

    /**
     * @return A boolean value indicating whether the current app mode supports QA
     */
    public boolean qaSettings() {
        // Reports only whether the app mode supports QA; no override settings are read.
        return shouldWaitOnInit();
    }

    /**
     *
     * @return A PerfSettings value indicating trace level settings configured
     */
    @Nonnull
    public PerfSettings getPerfSettings() {
        // Does not wait on the latch, so a call made before initialization finishes gets
        // DefaultPerfSettings.
        return mPerfSettings;
    }

    // Settings reads wait on initialization only when the app mode supports QA.
    private boolean shouldWaitOnInit() {
        return mQaSettings.getAppMode().supportsQa();
    }

    /**
     * This class is default PlaybackQAHookSettings which provided public access methods to get encapsulated settings
     */
    private static class DefaultPlaybackQAHookSettings implements PlaybackQAHookSettings {

        private DefaultPlaybackQAHookSettings() {}

        @Override
        public boolean isPlaybackQAHooksEnabled() {
            return false;
        }

        @Override
        public boolean isDownloadsMigrationDebugEnabled() {
            return false;
        }

        @Override
        public Long getPlaybackNextUpAutoPlayTimer() {
            return 0L;
        }
    }

    /**
     * This class provides a clean way to parse qa hook and perf settings
     */
    private static class PlaybackQAOverrideSettingsParser extends CoreQAOverrideSettingsParser {

        private PlaybackQAOverrideSettingsParser(@Nonnull final File disableQaHooksFile,
                                                 @Nonnull final Context context) {
            super(disableQaHooksFile, context);
        }

        private boolean isPlaybackQAHooksEnabled() {
            // Hooks stay enabled unless the key is "true", ignoring case; a missing key means
            // enabled.
            return !TRUE.equalsIgnoreCase(mSettings.get(DISABLE_QA_HOOKS));
        }

        private boolean isDownloadsMigrationDebugEnabled() {
            return TRUE.equalsIgnoreCase(mSettings.get(ENABLE_DOWNLOADS_MIGRATION_DEBUG));
        }

        Long getPlaybackNextUpAutoPlayTimer() {
            final String timer = mSettings.get(PLAYBACK_NEXTUP_AUTOPLAY_TIMER);
            // A missing key gives 0; a non-numeric value makes Long.parseLong throw
            // NumberFormatException to the caller.
            return timer != null ? Long.parseLong(timer) : 0L;
        }

        private int getTraceLevel() {
            try {
                // A missing key gives 0; an unparsable value is logged and also gives 0.
                return Integer.parseInt(MoreObjects.firstNonNull(mSettings.get(PROFILER_TRACE_LEVEL), "0"));
            } catch (NumberFormatException e) {
                PlayerDLog.exceptionf(e);
                return 0;
            }
        }

        private int getMemoryBufferMaxSize() {
            try {
                // A missing key gives 50000; an unparsable value is logged and gives
                // MEMORY_BUFFER_MAX_SIZE.
                return Integer.parseInt(MoreObjects.firstNonNull(mSettings.get(PROFILER_MEMORY_BUFFER_MAX_SIZ), "50000"));
            } catch (NumberFormatException e) {
                PlayerDLog.exceptionf(e);
                return MEMORY_BUFFER_MAX_SIZE;
            }
        }

        private boolean isPerfLoggingEnabled() {
            return TRUE.equalsIgnoreCase(mSettings.get(ENABLE_PROFILER_FILE_LOGGING));
        }

        private boolean isLazyFormattingEnabled() {
            return TRUE.equalsIgnoreCase(mSettings.get(ENABLE_PROFILER_LAZY_FORMATTING));
        }
    }

    /**
     * This class provided public access methods to get encapsulated QA hook settings.
     */
    private static class OverridePlaybackQAHookSettings implements PlaybackQAHookSettings {
        private final PlaybackQAOverrideSettingsParser mParser;

        private OverridePlaybackQAHookSettings(
                @Nonnull final PlaybackQAOverrideSettingsParser parser) {
            mParser = Preconditions.checkNotNull(parser, "playbackQAOverrideSettingsParser");
        }

        @Override
        public boolean isPlaybackQAHooksEnabled() {
            return mParser.isPlaybackQAHooksEnabled();
        }

        @Override
        public boolean isDownloadsMigrationDebugEnabled() {
            return mParser.isDownloadsMigrationDebugEnabled();
        }

        @Override
        public Long getPlaybackNextUpAutoPlayTimer() {
            return mParser.getPlaybackNextUpAutoPlayTimer();
        }
    }

    /**
     * This class is for the override Perf settings which provided public access methods to get encapsulated settings
     */
    private static class OverridePerfSettings implements PerfSettings {
        private final PlaybackQAOverrideSettingsParser mParser;

        /**
         * Unlike OverridePlaybackQAHookSettings, this constructor does not check the parser for
         * null.
         */
        OverridePerfSettings(final PlaybackQAOverrideSettingsParser parser) {
            mParser = parser;
        }

        @Override
        public int getTraceLevel() {
            return mParser.getTraceLevel();
        }

        @Override
        public int getMemoryBufferMaxSize() {
            return mParser.getMemoryBufferMaxSize();
        }

        @Override
        public boolean isPerfLoggingEnabled() {
            return mParser.isPerfLoggingEnabled();
        }

        @Override
        public boolean isLazyFormattingEnabled() {
            return mParser.isLazyFormattingEnabled();
        }
    }

    /**
     * This class is used to override settings using {@link Map<String, String>}. This is different from
     * {@link PlaybackQAOverrideSettingsParser} where a raw text file is parsed to extract settings.
     */
    private static class PlaybackQAOverrideSettingsParserFromMap extends PlaybackQAOverrideSettingsParser {

        private PlaybackQAOverrideSettingsParserFromMap(
                @Nonnull final File file, @Nonnull final Context context,
                @Nonnull final Map<String, String> settings) {
            super(file, context);
            // Replaces whatever the parent constructor loaded. ImmutableMap.copyOf rejects null
            // keys and values, and later changes to the caller's map are not seen here.
            mSettings = ImmutableMap.copyOf(settings);
        }
    }
}
