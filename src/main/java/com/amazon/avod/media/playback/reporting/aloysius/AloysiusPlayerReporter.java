/*
 * Builds player media events and adds each to a shared MediaEventQueue together with the current
 * MediaEventContext. Each event carries the player name and version, the renderer and DRM setup,
 * and either a preinit-hit flag or a cache status. A preinit event arrives as a
 * PlaybackLaunchedEvent through the event bus, which initialize subscribes to only when a
 * transport exists. Cache events come from reportCacheStatus, and renderer events from
 * reportPlayerEventIfRendererChanged, which reports only when the renderer and DRM values change.
 * The last renderer, DRM scheme and security level are kept as mutable state, filled lazily from
 * the RendererSchemeController. Two config flags decide whether produce emits and whether preinit
 * events use the V2 or V1 shape.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.MediaEventContext;
import com.amazon.avod.media.events.MediaEventProducer;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.drm.DrmSecurityLevel;
import com.amazon.avod.playback.event.PlaybackLaunchedEvent;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.Subscribe;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/*
 * The Android player reports 2 types of Aloysius event: Cache and Preinit.
 */
@Singleton
public class AloysiusPlayerReporter implements MediaEventProducer {
    /**
     * Fallback player version, used when the package info or its versionName is unavailable;
     * getApplicationVersion also returns it when the package info is null.
     */
    private static final String DEFAULT_VERSION_NAME = "1.01.000";
    /**
     * Decides the status each cache event reports; a data source that is not a key here makes
     * reportCacheStatus return without reporting anything. Example: PARTIALLY_CACHED,
     * SESSION_PRESTARTED and DOWNLOADED all report Partial, and STREAMING reports Miss.
     */
    private static final Map<PlaybackDataSource, AloysiusPlayerCacheStatus> cacheTypeMapping = ImmutableMap
            .<PlaybackDataSource, AloysiusPlayerCacheStatus>builder()
            .put(PlaybackDataSource.FULLY_CACHED, AloysiusPlayerCacheStatus.Full)
            .put(PlaybackDataSource.FULLY_CACHED_SESSION_PRESTARTED, AloysiusPlayerCacheStatus.Full)
            .put(PlaybackDataSource.SESSION_PRESTARTED, AloysiusPlayerCacheStatus.Partial)
            .put(PlaybackDataSource.FULLY_CACHED_NO_AUDIO, AloysiusPlayerCacheStatus.Full)
            .put(PlaybackDataSource.PARTIALLY_CACHED, AloysiusPlayerCacheStatus.Partial)
            .put(PlaybackDataSource.STREAMING, AloysiusPlayerCacheStatus.Miss)
            .put(PlaybackDataSource.DOWNLOADED, AloysiusPlayerCacheStatus.Partial)
            .build();

    /**
     * Context attached to every queued event; it stays null until setMediaEventContext is called,
     * so events reported earlier are queued with a null context.
     */
    private MediaEventContext mMediaEventContext;


    enum AloysiusPlayerCacheStatus {
        Full,
        Partial,
        Miss
    }

    /**
     * Stored in each state object and serialized as "_type"; createMediaEventV2 uses it to choose
     * between a preinit state and a cache state.
     */
    enum AloysiusPlayerEventType {
        Preinit,
        Cache
    }

    private final MediaEventQueue mMediaEventQueue;
    /**
     * Null when built through the injected constructor, in which case initialize registers no
     * event-bus handler and terminate unregisters none.
     */
    private PlaybackEventTransport mEventTransport;
    private final RendererSchemeController mRendererSchemeController;

    private final String mPlayerName;
    private final String mPlayerVersion;
    /**
     * Field initializers run before the constructor body, so this is already set when the
     * context-based constructor reads the player name and SDK version from it.
     */
    final MediaSystem mediaSystem = MediaSystem.getInstance();

    private final AloysiusConfig mAloysiusConfig;
    /**
     * Both this flag and the next must be true for produce to emit an event and for preinit events
     * to use the V2 shape; if either is false, preinit events use V1 and produce does nothing.
     */
    private final boolean mShouldReportSessionId;
    private final boolean mShouldMovePlayerAndRendererFieldsToPlayerEvent;

    /**
     * Last renderer and DRM values reported; reportPlayerEventIfRendererChanged compares against
     * them, and populateRenderer refills all three from the controller whenever any of them is
     * null.
     */
    private RendererSchemeType mLastRendererSchemeType;
    private DrmScheme mLastDrmScheme;
    private DrmSecurityLevel mLastDrmSecurityLevel;

    /**
     * Player name and version come from MediaSystem and the app's package, and both flags come
     * from the AloysiusConfig singleton. The renderer fields start null, so the first event
     * queries the controller for them.
     */
    public AloysiusPlayerReporter(@Nonnull final MediaEventQueue mediaEventQueue,
                                  @Nullable final PlaybackEventTransport eventTransport,
                                  @Nonnull final Context context,
                                  @Nonnull final RendererSchemeController rendererSchemeController) {
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
        mEventTransport = eventTransport;
        mRendererSchemeController = Preconditions.checkNotNull(rendererSchemeController, "rendererSchemeController");

        mPlayerName = mediaSystem.getPlayerName();
        // The package info may be null here; getPlayerVersion then falls back to
        // DEFAULT_VERSION_NAME.
        mPlayerVersion = getPlayerVersion(mPlayerName, mediaSystem.getPlayerSdkVersion(), getPackageInfo(context));

        mAloysiusConfig = AloysiusConfig.getInstance();
        mShouldReportSessionId = mAloysiusConfig.shouldReportSessionId();
        mShouldMovePlayerAndRendererFieldsToPlayerEvent = mAloysiusConfig.shouldMovePlayerAndRendererFieldsToPlayerEvent();
    }

    /**
     * Takes every value directly, including a starting renderer and DRM triple. The two flags come
     * from the arguments, not from aloysiusConfig, which is only stored.
     */
    public AloysiusPlayerReporter(@Nonnull final MediaEventQueue mediaEventQueue,
                                  @Nullable final PlaybackEventTransport eventTransport,
                                  @Nonnull final String playerName,
                                  @Nonnull final String playerVersion,
                                  @Nullable final RendererSchemeType rendererSchemeType,
                                  @Nullable final DrmScheme drmScheme,
                                  @Nullable final DrmSecurityLevel drmSecurityLevel,
                                  @Nonnull final RendererSchemeController rendererSchemeController,
                                  @Nullable final AloysiusConfig aloysiusConfig,
                                  final boolean shouldReportSessionId,
                                  final boolean shouldMovePlayerAndRendererFieldsToPlayerEvent) {
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
        mEventTransport = eventTransport;

        mPlayerName = Preconditions.checkNotNull(playerName, "playerName");
        mPlayerVersion = Preconditions.checkNotNull(playerVersion, "playerVersion");
        mLastRendererSchemeType = rendererSchemeType;
        mLastDrmScheme = drmScheme;
        mLastDrmSecurityLevel = drmSecurityLevel;

        mRendererSchemeController = Preconditions.checkNotNull(rendererSchemeController, "rendererSchemeController");

        mAloysiusConfig = aloysiusConfig;
        mShouldReportSessionId = shouldReportSessionId;
        mShouldMovePlayerAndRendererFieldsToPlayerEvent = shouldMovePlayerAndRendererFieldsToPlayerEvent;
    }

    /**
     * Fetches the package info for the specified context.
     *
     * @return Information about this app's package. Or null if it could not be found.
     */
    private static @Nullable
    PackageInfo getPackageInfo(@Nonnull final Context context) {
        Preconditions.checkNotNull(context, "context");

        try {
            // Flags 0 requests only the basic package fields; an unknown package name becomes null
            // instead of an exception, so the constructor still succeeds with the default version.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            PlayerDLog.warnf("Couldn't read package info");

            return null;
        }
    }

    /**
     * Determines the app version that should be reported to the AloysiusPlayerEvent.
     *
     * @param packageInfo Package info, or null if none is found.
     * @return App version to report in the AloysiusPlayerEvent.
     */
    private static @Nonnull
    String getApplicationVersion(final @Nullable PackageInfo packageInfo) {
        if (packageInfo == null) {
            return DEFAULT_VERSION_NAME;
        }

        // Reports the numeric versionCode as text; for example, versionCode 4021 gives "4021".
        return String.valueOf(packageInfo.versionCode);
    }

    /**
     * Determines the player SDK version that should be reported to the AloysiusPlayerEvent.
     *
     * @param playerName           Player name. Used to determine what source to read the player version from.
     * @param playerSdkVersion     Player SDK version, if available. If null, falls back to reading from packageInfo.
     * @param packageInfo          Package info, if available.
     * @return Player version to report in the AloysiusPlayerEvent.
     */
    private static @Nonnull
    String getPlayerVersion(@Nonnull final String playerName,
                            final @Nullable String playerSdkVersion,
                            final @Nullable PackageInfo packageInfo) {
        Preconditions.checkNotNull(playerName, "playerName");

        // The SDK version wins only for these two player names and only when it is non-null.
        // Example: "Android UIPlayer SDK" with SDK version "2.3" returns "2.3". Any other name, or
        // a null SDK version, falls through to the package versionName and then to the default.
        if (("Android Player SDK".equals(playerName)
             || "Android UIPlayer SDK".equals(playerName))
             && playerSdkVersion != null) {
            return playerSdkVersion;
        }

        if (packageInfo == null || packageInfo.versionName == null) {
            return DEFAULT_VERSION_NAME;
        }

        return packageInfo.versionName;
    }

    public void reportPlayerEventIfRendererChanged(@Nonnull final RendererSchemeType rendererSchemeType,
                                                   @Nonnull final DrmScheme drmScheme,
                                                   @Nonnull final DrmSecurityLevel drmSecurityLevel) {
        Preconditions.checkNotNull(rendererSchemeType, "rendererSchemeType");
        Preconditions.checkNotNull(drmScheme, "drmScheme");
        Preconditions.checkNotNull(drmSecurityLevel, "drmSecurityLevel");

        // The values are compared by reference. After the injected constructor the stored values
        // are null, so the first call always reports.
        if (!(rendererSchemeType == mLastRendererSchemeType
             && drmScheme == mLastDrmScheme
             && drmSecurityLevel == mLastDrmSecurityLevel)) {
            // The new values are stored before the event is built, so populateRenderer describes
            // them and does not query the controller.
            mLastRendererSchemeType = rendererSchemeType;
            mLastDrmScheme = drmScheme;
            mLastDrmSecurityLevel = drmSecurityLevel;

            // Builds an event with player and renderer but no state.
            reportPlayerEvent(createMediaEventV2());
        }
    }

    @Inject
    public AloysiusPlayerReporter(@Nonnull final MediaEventQueue mediaEventQueue,
            @Nonnull final Context context,
            @Nonnull final RendererSchemeController rendererSchemeController) {
        // Passes no event transport, so an instance built this way never subscribes to
        // PlaybackLaunchedEvent through initialize.
        this(mediaEventQueue, null, context, rendererSchemeController);
    }

    @Override
    public void initialize() {
        // Registers this object's @Subscribe methods; terminate undoes it, so the two calls should
        // come in pairs on the same transport.
        if (mEventTransport != null) {
            mEventTransport.registerEventBusHandler(this);
        }
    }

    @Override
    public void terminate() {
        if (mEventTransport != null) {
            mEventTransport.unregisterEventBusHandler(this);
        }
    }

    @Override
    public void produce() {
        // Emits the player and renderer description with a null state, and only when both flags
        // are set.
        if (mShouldReportSessionId && mShouldMovePlayerAndRendererFieldsToPlayerEvent) {
            reportPlayerEvent(createMediaEventV2());
        }
    }

    @Override
    public void setMediaEventContext(@Nonnull final MediaEventContext mediaEventContext) {
        mMediaEventContext = Preconditions.checkNotNull(mediaEventContext, "mediaEventContext");
    }

    @Nullable
    @Override
    public MediaEventContext getMediaEventContext() {
        return mMediaEventContext;
    }

    @Override
    public void addMediaEvent(@Nonnull final MediaEvent mediaEvent, @Nullable MediaEventContext mediaEventContext) {
        // A null event fails the check with a NullPointerException before anything reaches the
        // queue.
        mMediaEventQueue.add(Preconditions.checkNotNull(mediaEvent, "mediaEvent"), mediaEventContext);
    }

    /**
     * Called when playback is triggered, includes the PreinitHit flag.
     */
    @Subscribe
    public void reportPreinitStatus(final @Nonnull PlaybackLaunchedEvent playbackLaunchedEvent) {
        Preconditions.checkNotNull(playbackLaunchedEvent, "event");

        if (mShouldReportSessionId && mShouldMovePlayerAndRendererFieldsToPlayerEvent) {
            // Both flags set: the V2 event carries the hit flag together with player and renderer
            // fields.
            reportPlayerEvent(createMediaEventV2(playbackLaunchedEvent.wasPreparedAtLaunch()));
        } else {
            // The V1 event carries only the preinit state, with no player or renderer fields.
            reportPlayerEvent(
                    new AloysiusPlayerEventV1(
                            new AloysiusPlayerEventStatePreinit(AloysiusPlayerEventType.Preinit, playbackLaunchedEvent.wasPreparedAtLaunch())));
        }
    }

    /**
     * Reports the cache status.
     */
    public void reportCacheStatus(final PlaybackDataSource dataSource) {
        // For a source that has no mapping, nothing is reported.
        if (cacheTypeMapping.get(dataSource) == null) {
            return;
        }
        final AloysiusPlayerCacheStatus status = cacheTypeMapping.get(dataSource);

        // Cache events always use the V2 shape, whatever the flags; the false preinitHit is
        // ignored for the Cache type.
        reportPlayerEvent(createMediaEventV2(AloysiusPlayerEventType.Cache, false, status));
    }

    private void reportPlayerEvent(final @Nonnull MediaEvent mediaEvent) {
        addMediaEvent(mediaEvent, mMediaEventContext);
    }

    private AloysiusPlayerEventV2.Renderer populateRenderer() {
        // If any stored value is missing, all three are replaced with the values from the
        // controller's current scheme, queried with null arguments.
        if (mLastRendererSchemeType == null || mLastDrmScheme == null || mLastDrmSecurityLevel == null) {
            final RendererScheme rendererScheme = mRendererSchemeController.getRendererScheme(null, null);

            mLastRendererSchemeType = rendererScheme.getSchemeType();
            mLastDrmScheme = rendererScheme.getDrmFramework().getCurrentDrmScheme();
            mLastDrmSecurityLevel = rendererScheme.getDrmFramework().getDrmSecurityLevel();
        }

        // The name starts from the scheme's shorthand, and the version starts from the DRM
        // scheme's enum name.
        final StringBuilder rendererName = new StringBuilder(mLastRendererSchemeType.getShorthand());
        final StringBuilder rendererVersion = new StringBuilder(mLastDrmScheme.name());

        // Only MEDIACODEC_MEDIADRM with WIDEVINE gets the security level appended to both strings.
        // Example: shorthand S with WIDEVINE and level L gives name "S_L" and version
        // "WIDEVINE_L".
        if (mLastRendererSchemeType == RendererSchemeType.MEDIACODEC_MEDIADRM
            && mLastDrmScheme == DrmScheme.WIDEVINE && mLastDrmSecurityLevel != null) {
            rendererName.append("_").append(mLastDrmSecurityLevel);
            rendererVersion.append("_").append(mLastDrmSecurityLevel);
        }

        return new AloysiusPlayerEventV2.Renderer(rendererName.toString(), rendererVersion.toString());
    }

    /**
     * The Miss status only fills the parameter; a Preinit event ignores it.
     */
    private MediaEvent createMediaEventV2(final boolean preinitHit) {
        return createMediaEventV2(AloysiusPlayerEventType.Preinit, preinitHit, AloysiusPlayerCacheStatus.Miss);
    }

    private MediaEvent createMediaEventV2() {
        final AloysiusPlayerEventV2.Player player = new AloysiusPlayerEventV2.Player(mPlayerName, mPlayerVersion);

        return new AloysiusPlayerEventV2(null, player, populateRenderer());
    }

    private MediaEvent createMediaEventV2(@Nonnull final AloysiusPlayerEventType eventType, final boolean preinitHit,
                                          @Nonnull final AloysiusPlayerCacheStatus cacheStatus) {
        final AloysiusPlayerEventV2.Player player = new AloysiusPlayerEventV2.Player(mPlayerName, mPlayerVersion);

        // Any type other than Preinit builds a cache state, and the preinitHit argument is then
        // ignored.
        if (eventType == AloysiusPlayerEventType.Preinit) {
            final AloysiusPlayerEventStatePreinit preinitState = new AloysiusPlayerEventStatePreinit(eventType, preinitHit);

            return new AloysiusPlayerEventV2(preinitState, player, populateRenderer());
        } else {
            final AloysiusPlayerEventStateCache cacheState = new AloysiusPlayerEventStateCache(eventType, cacheStatus);

            return new AloysiusPlayerEventV2(cacheState, player, populateRenderer());
        }
    }

    /**
     * Common base for the preinit and cache states; Jackson writes the type under "_type".
     */
    public static abstract class AloysiusPlayerEventState {
        private final AloysiusPlayerEventType mType;

        public AloysiusPlayerEventState(@Nonnull final AloysiusPlayerEventType type) {
            mType = Preconditions.checkNotNull(type, "type");
        }

        @JsonProperty("_type")
        public @Nonnull
        AloysiusPlayerEventType getMediaEventStateType() {
            return mType;
        }
    }

    /**
     * Preinit state: whether the player was already prepared when playback launched.
     */
    public static class AloysiusPlayerEventStatePreinit extends AloysiusPlayerEventState {
        @Nonnull private boolean mHit;

        public AloysiusPlayerEventStatePreinit(@Nonnull final AloysiusPlayerEventType type, final boolean hit) {
            super(type);
            mHit = hit;
        }


        public boolean getHit() {
            return mHit;
        }
    }

    /**
     * Cache state holding one of Full, Partial or Miss; the constructor does not check it for
     * null.
     */
    public static class AloysiusPlayerEventStateCache extends AloysiusPlayerEventState {
        @Nonnull private AloysiusPlayerCacheStatus mStatus;

        public AloysiusPlayerEventStateCache(@Nonnull final AloysiusPlayerEventType type, final AloysiusPlayerCacheStatus status) {
            super(type);
            mStatus = status;
        }


        public @Nonnull
        AloysiusPlayerCacheStatus getStatus() {
            return mStatus;
        }
    }

    /**
     * Gives every subclass the Player media event type.
     */
    public static abstract class PlayerEvent implements MediaEvent {
        @Override
        @Nonnull
        public MediaEventType getMediaEventType() {
            return MediaEventType.Player;
        }
    }

    /**
     * Older event shape holding a single required state.
     */
    public static class AloysiusPlayerEventV1 extends PlayerEvent {

        private @Nonnull
        final AloysiusPlayerEventState mState;

        public AloysiusPlayerEventV1(@Nonnull final AloysiusPlayerEventState state) {
            mState = Preconditions.checkNotNull(state, "state");
        }

        public @Nonnull
        AloysiusPlayerEventState getState() {
            return mState;
        }
    }

    /**
     * Newer event shape; any of the three parts may be null. produce and renderer-change events
     * have no state.
     */
    public static class AloysiusPlayerEventV2 extends PlayerEvent {
        private final @Nullable AloysiusPlayerEventState mState;
        private final @Nullable Player mPlayer;
        private final @Nullable Renderer mRenderer;

        public AloysiusPlayerEventV2(final @Nullable AloysiusPlayerEventState state,
                                     final @Nullable Player player,
                                     final @Nullable Renderer renderer) {
            mState = state;
            mPlayer = player;
            mRenderer = renderer;
        }

        public @Nullable AloysiusPlayerEventState getState() {
            return mState;
        }

        public @Nullable AloysiusPlayerEventV2.Player getPlayer() {
            return mPlayer;
        }

        public @Nullable AloysiusPlayerEventV2.Renderer getRenderer() {
            return mRenderer;
        }

        /**
         * The constructor is private, so only code inside AloysiusPlayerReporter can create one.
         */
        static class Player {
            private final String mName;
            private final String mVersion;

            private Player(@Nonnull final String name, @Nonnull final String version) {
                mName = Preconditions.checkNotNull(name, "name");
                mVersion = Preconditions.checkNotNull(version, "version");
            }

            public @Nonnull
            String getName() {
                return mName;
            }

            public @Nonnull
            String getVersion() {
                return mVersion;
            }
        }

        static class Renderer {
            private final String mName;
            private final String mVersion;

            /**
             * The name is required; the version may be null, though populateRenderer always
             * supplies one.
             */
            private Renderer(@Nonnull final String name, @Nullable final String version) {
                mName = Preconditions.checkNotNull(name, "name");
                mVersion = version;
            }

            public @Nonnull
            String getName() {
                return mName;
            }

            public @Nullable
            String getVersion() {
                return mVersion;
            }
        }
    }
}
