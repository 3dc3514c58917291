/*
 * Holds one process-wide set of playback dependencies: device identity, terminator id, player name
 * and SDK version, auth provider, envelope validator, HDCP level provider, privacy pass service
 * and bandwidth stats. Callers obtain the current instance with getInstance(), and setInstance()
 * or resetInstance() can replace it. initialize() stores all values and then completes an
 * InitializationLatch. Most getters ask that latch to confirm initialization before returning a
 * field, and other threads can call waitForInitializationUninterruptibly() to wait on it.
 */
package com.amazon.avod.media.framework;

import com.amazon.avod.PrivacyPassService;
import com.amazon.avod.http.PlaybackAuthProvider;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.throughput.BandwidthStats;
import com.amazon.avod.util.InitializationLatch;
import com.amazon.video.sdk.player.HdcpLevelProvider;
import com.amazon.video.sdk.player.PlaybackEnvelopeValidator;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is a singleton. It holds core dependencies shared with the Media System.
 */
public class MediaSystemSharedDependencies {
    /**
     * Player name values; isSDKPlayer() treats only SDK_PLAYER_NAME and SDK_UI_PLAYER_NAME as SDK
     * players.
     */
    public static final String PV_ON_ROTHKO_PLAYER_NAME = "Android Player";
    public static final String SDK_PLAYER_NAME = "Android Player SDK";

    public static final String SDK_UI_PLAYER_NAME = "Android UIPlayer SDK";

    private DeviceIdentity mDeviceIdentity;
    private String mTerminatorId;
    private String mPlayerName;
    private String mPlayerSdkVersion;
    private PlaybackAuthProvider mPlaybackAuthProvider;
    private PlaybackEnvelopeValidator mPlaybackEnvelopeValidator;
    private HdcpLevelProvider mHdcpLevelProvider;
    private PrivacyPassService mPrivacyPassService;
    private BandwidthStats mBandwidthStats;

    /**
     * Tracks whether initialize() has finished; it is created once per instance, so a replaced or
     * reset instance starts uninitialized.
     */
    private final InitializationLatch mInitializationLatch;

    private MediaSystemSharedDependencies() {
        mInitializationLatch = new InitializationLatch(this);
    }

    public static MediaSystemSharedDependencies getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Replaces the shared instance, and because the holder field is volatile, later getInstance()
     * calls on any thread see it.
     */
    public static void setInstance(MediaSystemSharedDependencies instance) {
        SingletonHolder.sInstance = instance;
    }

    /**
     * Swaps in a fresh, uninitialized instance with a new latch; references already held to the
     * old instance are not affected.
     */
    public static void resetInstance() {
        SingletonHolder.sInstance = new MediaSystemSharedDependencies();
    }

    /**
     * Initializes the new instance of the singleton.
     * @param deviceIdentity an instance to supply device identity.
     * @param terminatorId the terminator id.
     * @param playerName the player name, e.g. SDK_UI_PLAYER_NAME.
     * @param playerSdkVersion the player SDK version.
     * @param playbackAuthProvider the PlaybackAuthProvider to share.
     * @param playbackEnvelopeValidator the PlaybackEnvelopeValidator to share.
     * @param hdcpLevelProvider an instance to determine HDCP level.
     * @param privacyPassService the PrivacyPassService to share.
     * @param bandwidthStats from which device bandwidth stats can be obtained.
     */
    public void initialize(@Nonnull final DeviceIdentity deviceIdentity,
                           @Nonnull final String terminatorId,
                           @Nonnull final String playerName,
                           @Nonnull final String playerSdkVersion,
                           @Nonnull final PlaybackAuthProvider playbackAuthProvider,
                           @Nonnull final PlaybackEnvelopeValidator playbackEnvelopeValidator,
                           @Nonnull final HdcpLevelProvider hdcpLevelProvider,
                           @Nonnull final PrivacyPassService privacyPassService,
                           @Nonnull final BandwidthStats bandwidthStats) {
        // The latch is started with a 30-second timeout value before any field is assigned.
        mInitializationLatch.start(30L, TimeUnit.SECONDS);
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL,
                "MediaSystemSharedDependencies:init");

        // If any argument is null, checkNotNull throws here before complete() and endTrace() run,
        // so fields assigned so far stay set and the latch is not completed.
        mDeviceIdentity = Preconditions.checkNotNull(deviceIdentity, "deviceIdentity");
        mTerminatorId = Preconditions.checkNotNull(terminatorId, "terminatorId");
        mPlayerName = Preconditions.checkNotNull(playerName, "playerName");
        mPlayerSdkVersion = Preconditions.checkNotNull(playerSdkVersion, "playerSdkVersion");
        mPlaybackAuthProvider = Preconditions.checkNotNull(playbackAuthProvider, "playbackAuthProvider");
        mPlaybackEnvelopeValidator = Preconditions.checkNotNull(playbackEnvelopeValidator, "playbackEnvelopeValidator");
        mHdcpLevelProvider = Preconditions.checkNotNull(hdcpLevelProvider, "hdcpLevelProvider");
        mPrivacyPassService = Preconditions.checkNotNull(privacyPassService, "privacyPassService");
        mBandwidthStats = Preconditions.checkNotNull(bandwidthStats, "bandwidthStats");

        // Initialization is marked done only after every field has been assigned.
        mInitializationLatch.complete();
        Profiler.endTrace(traceKey);
    }

    public DeviceIdentity getDeviceIdentity() {
        mInitializationLatch.checkInitialized();
        return mDeviceIdentity;
    }

    /**
     * Reads the field with no latch check, unlike the other getters.
     */
    @Nonnull
    public String getTerminatorId() {
        return mTerminatorId;
    }

    /**
     * Indicates whether the player is an SDK player.
     * @return true if the player is an SDK player false otherwise.
     */
    public boolean isSDKPlayer() {
        mInitializationLatch.checkInitialized();
        // For example, SDK_UI_PLAYER_NAME gives true, while PV_ON_ROTHKO_PLAYER_NAME or any other
        // name gives false.
        return mPlayerName.equals(SDK_PLAYER_NAME) || mPlayerName.equals(SDK_UI_PLAYER_NAME);
    }

    @Nullable
    public String getPlayerSdkVersion() {
        mInitializationLatch.checkInitialized();
        return mPlayerSdkVersion;
    }

    @Nonnull
    public PlaybackAuthProvider getPlaybackAuthProvider() {
        mInitializationLatch.checkInitialized();
        return mPlaybackAuthProvider;
    }

    @Nonnull
    public PlaybackEnvelopeValidator getPlaybackEnvelopeValidator() {
        mInitializationLatch.checkInitialized();
        return mPlaybackEnvelopeValidator;
    }

    @Nonnull
    public HdcpLevelProvider getHdcpLevelProvider() {
        mInitializationLatch.checkInitialized();
        return mHdcpLevelProvider;
    }

    @Nonnull
    public PrivacyPassService getPrivacyPassService() {
        mInitializationLatch.checkInitialized();
        return mPrivacyPassService;
    }

    @Nonnull
    public BandwidthStats getBandwidthStats() {
        mInitializationLatch.checkInitialized();
        return mBandwidthStats;
    }

    /**
     * Delegates to the latch so a caller can wait for initialize() to complete.
     */
    public void waitForInitializationUninterruptibly() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
    }

    private static class SingletonHolder {
        /**
         * Created when the holder class is first loaded, on the first static call that touches it;
         * volatile so that replacements from setInstance() and resetInstance() are seen by all
         * threads.
         */
        private static volatile MediaSystemSharedDependencies sInstance = new MediaSystemSharedDependencies();
    }
}
