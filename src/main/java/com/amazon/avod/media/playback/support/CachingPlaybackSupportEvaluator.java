/*
 * Answers device playback-capability questions (UHD, HD, HDR, HFR, Dolby Digital Plus, HEVC, AV1,
 * codec and bitrate overrides, HDR formats) from a persisted cache until a real evaluator is
 * supplied, then from that evaluator. initialize() stores the delegate, writes most capability
 * values into CachedPlaybackSupportConfig using a null renderer scheme, marks the cache as filled,
 * and completes the latch. After that, each query asks the delegate with the caller's scheme and
 * writes the answer back to the cache only when it differs from the stored value. Before that,
 * each query returns the stored value and ignores the scheme. Both classes are reached through
 * lazily created singletons.
 */
package com.amazon.avod.media.playback.support;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.service.PlaybackResourceServiceConstants.HdrFormat;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.util.InitializationLatch;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link PlaybackSupportEvaluator} which provides persisted cached results until it is initialized. Once
 * initialized, results come from the delegate {@link PlaybackSupportEvaluator} and the cache is kept up to date.
 */
public class CachingPlaybackSupportEvaluator implements PlaybackSupportEvaluator {

    /**
     * Gates every query: before complete() is reached the cached values are used;
     * isMultiKeyDecryptionSupported instead blocks on it.
     */
    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);
    /**
     * Persistent store that outlives the process, so answers from one run serve the next run
     * before initialize() is called.
     */
    private final CachedPlaybackSupportConfig mCachedPlaybackSupportConfig;
    /**
     * Set once in initialize(), before the latch completes; queries read it only on the
     * initialized path.
     */
    private PlaybackSupportEvaluator mPlaybackSupportEvaluatorDelegate;

    /**
     * @return A singleton instance of {@link CachingPlaybackSupportEvaluator}.
     */
    public static CachingPlaybackSupportEvaluator getInstance() {
        // Holder-class idiom: the JVM creates INSTANCE on the first call, and class initialization
        // makes that creation happen once even with concurrent callers.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Package-private constructor taking the cache to use.
     * @param cachedPlaybackSupportConfig {@link CachedPlaybackSupportConfig}
     */
    CachingPlaybackSupportEvaluator(@Nonnull final CachedPlaybackSupportConfig cachedPlaybackSupportConfig) {
        // Fails fast with a NullPointerException naming the parameter, so later cache calls never
        // meet a null store.
        this.mCachedPlaybackSupportConfig = Preconditions.checkNotNull(cachedPlaybackSupportConfig, "cachedPlaybackSupportConfig");
    }

    /**
     * Uses the shared persistent store, so every instance built this way reads and writes the same
     * cached values.
     */
    public CachingPlaybackSupportEvaluator() {
        this(CachedPlaybackSupportConfig.getInstance());
    }

    /**
     * Used to initialize {@link CachingPlaybackSupportEvaluator} and persist data for later re-use.
     * @param playbackSupportEvaluator The PlaybackSupportEvaluator to use
     */
    public void initialize(@Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator) {
        // Rejects a null delegate before the latch is started, so a failed call leaves the latch
        // untouched.
        Preconditions.checkNotNull(playbackSupportEvaluator, "playbackSupportEvaluator");

        // Starts the latch with a 180-second span before any value is written; complete() below
        // closes it.
        mInitializationLatch.start(180, TimeUnit.SECONDS);

        // Must be set before the eager writes, which read from it.
        mPlaybackSupportEvaluatorDelegate = playbackSupportEvaluator;

        //We need to eagerly evaluate and cache these values on initialize
        mCachedPlaybackSupportConfig.setPlaybackSupportInfo(mPlaybackSupportEvaluatorDelegate.getPlaybackSupportInfo(null));
        // Each eager call passes a null renderer scheme, so the persisted values describe the
        // delegate's default answer rather than any particular scheme.
        mCachedPlaybackSupportConfig.setIsUhdSupported(mPlaybackSupportEvaluatorDelegate.isUhdSupported(null));
        mCachedPlaybackSupportConfig.setIsHdSupported(mPlaybackSupportEvaluatorDelegate.isHdSupported(null));
        mCachedPlaybackSupportConfig.setIsHdrSupported(mPlaybackSupportEvaluatorDelegate.isHdrSupported(null));
        mCachedPlaybackSupportConfig.setIsHfrSupported(mPlaybackSupportEvaluatorDelegate.isHfrSupported(null));
        mCachedPlaybackSupportConfig.setIsDolbyDigitalPlusSupported(mPlaybackSupportEvaluatorDelegate.isDolbyDigitalPlusSupported(null));
        mCachedPlaybackSupportConfig.setIsHevcSupported(mPlaybackSupportEvaluatorDelegate.isHevcSupported(null));
        mCachedPlaybackSupportConfig.setDeviceVideoCodecOverride(mPlaybackSupportEvaluatorDelegate.getDeviceVideoCodecOverride(null));
        // AV1 support and the supported HDR formats are not written here; they reach the cache
        // only through their own query methods after initialization.
        mCachedPlaybackSupportConfig.setDeviceBitrateAdaptionsOverride(mPlaybackSupportEvaluatorDelegate.getDeviceBitrateAdaptationsOverride(null));

        // Marking the cache as filled only after every write above means
        // requiresMediaSystemInitialization() turns false only once a full set of values has been
        // stored.
        mCachedPlaybackSupportConfig.onCachedData();

        // Completed last, so the initialized paths below see both the delegate and the filled
        // cache.
        mInitializationLatch.complete();
    }

    /**
     * Check if the {@link PlaybackSupportEvaluator} delegate requires the media system to be initialized.
     *
     * @return True if no cached data is available yet, False otherwise
     */
    public boolean requiresMediaSystemInitialization() { return !mCachedPlaybackSupportConfig.hasCachedData(); }

    /**
     * Before initialization this returns the stored enum, whose default is null; afterwards it
     * returns the delegate's answer for the given scheme.
     */
    @Nonnull
    @Override
    public PlaybackSupportInfo getPlaybackSupportInfo(@Nullable final RendererSchemeType rendererSchemeType) {
        if (mInitializationLatch.isInitialized()) {
            final PlaybackSupportInfo delegatePlaybackSupportInfo = mPlaybackSupportEvaluatorDelegate.getPlaybackSupportInfo(rendererSchemeType);
            // PlaybackSupportInfo is stored as an enum, so comparing references is the same as
            // comparing values; the store is rewritten only when the answer changes.
            if (delegatePlaybackSupportInfo != mCachedPlaybackSupportConfig.getPlaybackSupportInfo()) {
                mCachedPlaybackSupportConfig.setPlaybackSupportInfo(delegatePlaybackSupportInfo);
            }
            return delegatePlaybackSupportInfo;
        } else {
            return mCachedPlaybackSupportConfig.getPlaybackSupportInfo();
        }
    }

    /**
     * Same pattern as the other flags: the delegate answers once initialized and the cache keeps
     * the latest answer, whatever scheme was asked for; before that the stored flag is returned,
     * false if never written.
     */
    @Override
    public boolean isUhdSupported(@Nullable final RendererSchemeType rendererSchemeType) {
        if (mInitializationLatch.isInitialized()) {
            final boolean isSupported = mPlaybackSupportEvaluatorDelegate.isUhdSupported(rendererSchemeType);
            // Writing only on change avoids a persistent write on every call; e.g. stored true and
            // delegate true leaves the store untouched.
            if (isSupported != mCachedPlaybackSupportConfig.isUhdSupported()) {
                mCachedPlaybackSupportConfig.setIsUhdSupported(isSupported);
            }
            return isSupported;
        } else {
            return mCachedPlaybackSupportConfig.isUhdSupported();
        }
    }

    /**
     * Cached like UHD; the stored default is false.
     */
    @Override
    public boolean isHdSupported(@Nullable final RendererSchemeType rendererSchemeType) {
        if (mInitializationLatch.isInitialized()) {
            final boolean isSupported = mPlaybackSupportEvaluatorDelegate.isHdSupported(rendererSchemeType);
            if (isSupported != mCachedPlaybackSupportConfig.isHdSupported()) {
                mCachedPlaybackSupportConfig.setIsHdSupported(isSupported);
            }
            return isSupported;
        } else {
            return mCachedPlaybackSupportConfig.isHdSupported();
        }
    }

    /**
     * Cached like UHD; the flag is separate from the HDR format list handled by
     * getSupportedHdrFormats.
     */
    @Override
    public boolean isHdrSupported(@Nullable final RendererSchemeType rendererSchemeType) {
        if (mInitializationLatch.isInitialized()) {
            final boolean isSupported = mPlaybackSupportEvaluatorDelegate.isHdrSupported(rendererSchemeType);
            if (isSupported != mCachedPlaybackSupportConfig.isHdrSupported()) {
                mCachedPlaybackSupportConfig.setIsHdrSupported(isSupported);
            }
            return isSupported;
        } else {
            return mCachedPlaybackSupportConfig.isHdrSupported();
        }
    }

    /**
     * Cached like UHD; the stored default is false.
     */
    @Override
    public boolean isHfrSupported(@Nullable final RendererSchemeType rendererSchemeType) {
        if (mInitializationLatch.isInitialized()) {
            final boolean isSupported = mPlaybackSupportEvaluatorDelegate.isHfrSupported(rendererSchemeType);
            if (isSupported != mCachedPlaybackSupportConfig.isHfrSupported()) {
                mCachedPlaybackSupportConfig.setIsHfrSupported(isSupported);
            }
            return isSupported;
        } else {
            return mCachedPlaybackSupportConfig.isHfrSupported();
        }
    }

    /**
     * Writes the plain Dolby Digital Plus flag; the Atmos flag in the store is not touched by this
     * class.
     */
    @Override
    public boolean isDolbyDigitalPlusSupported(@Nullable final RendererSchemeType rendererSchemeType) {
        if (mInitializationLatch.isInitialized()) {
            final boolean isSupported = mPlaybackSupportEvaluatorDelegate.isDolbyDigitalPlusSupported(rendererSchemeType);
            if (isSupported != mCachedPlaybackSupportConfig.isDolbyDigitalPlusSupported()) {
                mCachedPlaybackSupportConfig.setIsDolbyDigitalPlusSupported(isSupported);
            }
            return isSupported;
        } else {
            return mCachedPlaybackSupportConfig.isDolbyDigitalPlusSupported();
        }
    }

    /**
     * Cached like UHD; the stored default is false.
     */
    @Override
    public boolean isHevcSupported(@Nullable final RendererSchemeType rendererSchemeType) {
        if (mInitializationLatch.isInitialized()) {
            final boolean isSupported = mPlaybackSupportEvaluatorDelegate.isHevcSupported(rendererSchemeType);
            if (isSupported != mCachedPlaybackSupportConfig.isHevcSupported()) {
                mCachedPlaybackSupportConfig.setIsHevcSupported(isSupported);
            }
            return isSupported;
        } else {
            return mCachedPlaybackSupportConfig.isHevcSupported();
        }
    }

    /**
     * Because initialize() does not write this flag, it reads false before initialization until
     * some earlier run has called this method after initializing.
     */
    @Override
    public boolean isAv1Supported(@Nullable final RendererSchemeType rendererSchemeType) {
        if (mInitializationLatch.isInitialized()) {
            final boolean isSupported = mPlaybackSupportEvaluatorDelegate.isAv1Supported(rendererSchemeType);
            if (isSupported != mCachedPlaybackSupportConfig.isAv1Supported()) {
                mCachedPlaybackSupportConfig.setIsAv1Supported(isSupported);
            }
            return isSupported;
        } else {
            return mCachedPlaybackSupportConfig.isAv1Supported();
        }
    }

    /**
     * Returns the delegate's list once initialized, otherwise the stored list, which starts from
     * an empty string split on ";".
     */
    @Nonnull
    @Override
    public List<String> getDeviceVideoCodecOverride(@Nullable final RendererSchemeType rendererSchemeType) {
        if (mInitializationLatch.isInitialized()) {
            final List<String> delegateDeviceVideoCodecOverrides = mPlaybackSupportEvaluatorDelegate.getDeviceVideoCodecOverride(rendererSchemeType);
            // Guava's Objects.equal is null-safe and uses List.equals, so the store is rewritten
            // only when the elements or their order differ.
            if (!Objects.equal(delegateDeviceVideoCodecOverrides, mCachedPlaybackSupportConfig.getDeviceVideoCodecOverride())) {
                mCachedPlaybackSupportConfig.setDeviceVideoCodecOverride(delegateDeviceVideoCodecOverrides);
            }
            return delegateDeviceVideoCodecOverrides;
        } else {
            return mCachedPlaybackSupportConfig.getDeviceVideoCodecOverride();
        }
    }

    /**
     * Same flow as the codec override list, using the separate bitrate-adaptations store.
     */
    @Nonnull
    @Override
    public List<String> getDeviceBitrateAdaptationsOverride(@Nullable final RendererSchemeType rendererSchemeType) {
        if (mInitializationLatch.isInitialized()) {
            final List<String> delegateDeviceBitrateAdaptionsOverrides = mPlaybackSupportEvaluatorDelegate.getDeviceBitrateAdaptationsOverride(rendererSchemeType);
            if (!Objects.equal(delegateDeviceBitrateAdaptionsOverrides, mCachedPlaybackSupportConfig.getDeviceBitrateAdaptationsOverride())) {
                mCachedPlaybackSupportConfig.setDeviceBitrateAdaptionsOverride(delegateDeviceBitrateAdaptionsOverrides);
            }
            return delegateDeviceBitrateAdaptionsOverrides;
        } else {
            return mCachedPlaybackSupportConfig.getDeviceBitrateAdaptationsOverride();
        }
    }

    /**
     * Lazy holder for the outer singleton; loaded only when getInstance() first reads INSTANCE.
     */
    private static class SingletonHolder {
        public static final CachingPlaybackSupportEvaluator INSTANCE = new CachingPlaybackSupportEvaluator();
    }

    /**
     * The one query with no cached fallback: it always goes to the delegate, so it must wait for
     * initialization.
     */
    @Override
    public boolean isMultiKeyDecryptionSupported(@Nullable final RendererSchemeType rendererSchemeType, @Nonnull final ContentType contentType) {
        // Blocks until the latch completes, without aborting if the thread is interrupted, so the
        // delegate read below is set.
        mInitializationLatch.waitOnInitializationUninterruptibly();
        return mPlaybackSupportEvaluatorDelegate.isMultiKeyDecryptionSupported(rendererSchemeType, contentType);
    }

    /**
     * HDR formats are persisted as enum names and rebuilt on read, so the pre-initialization
     * answer is a fresh list each call.
     */
    @Nonnull
    @Override
    public ImmutableList<HdrFormat> getSupportedHdrFormats(@Nullable final RendererSchemeType rendererSchemeType) {
        if (mInitializationLatch.isInitialized()) {
            final ImmutableList<HdrFormat> delegateSupportedHdrFormats = mPlaybackSupportEvaluatorDelegate.getSupportedHdrFormats(rendererSchemeType);
            // Compares the delegate's list with the decoded stored list; e.g. a stored [None] and
            // a delegate [None] cause no write.
            if (!Objects.equal(delegateSupportedHdrFormats, mCachedPlaybackSupportConfig.getSupportedHdrFormats())) {
                mCachedPlaybackSupportConfig.setDeviceSupportedHdrFormats(delegateSupportedHdrFormats);
            }
            return delegateSupportedHdrFormats;
        } else {
            return mCachedPlaybackSupportConfig.getSupportedHdrFormats();
        }
    }

    /**
     * Persistent configuration holding the cached playback support info.
     */
    static class CachedPlaybackSupportConfig extends MediaConfigBase {
        /**
         * Becomes true through onCachedData() at the end of initialize() and is never reset by
         * this class, so it stays true across later runs.
         */
        private final ConfigurationValue<Boolean> mHasCachedData = newBooleanConfigValue(
                "isPlaybackSupportCached", false,
                ConfigType.PERSISTENT);
        /**
         * Stored as an enum; the null default means no value until initialize() or a query writes
         * one.
         */
        private final ConfigurationValue<PlaybackSupportInfo> mPlaybackSupportInfo = newEnumConfigValue(
                "playbackSupportInfo_Cache", null, PlaybackSupportInfo.class,
                ConfigType.PERSISTENT);
        private final ConfigurationValue<Boolean> mIsUhdSupported = newBooleanConfigValue(
                "isUhdSupported_Cache", false,
                ConfigType.PERSISTENT);
        private final ConfigurationValue<Boolean> mIsHdSupported = newBooleanConfigValue(
                "isHdSupported_Cache", false,
                ConfigType.PERSISTENT);
        private final ConfigurationValue<Boolean> mIsHdrSupported = newBooleanConfigValue(
                "isHdrSupported_Cache", false,
                ConfigType.PERSISTENT);
        private final ConfigurationValue<Boolean> mIsHfrSupported = newBooleanConfigValue(
                "isHfrSupported_Cache", false,
                ConfigType.PERSISTENT);
        /**
         * The persisted key is the literal string here; changing it would make earlier runs'
         * stored values unreachable.
         */
        private final ConfigurationValue<Boolean> mIsDolbyDigitalPlusSupported = newBooleanConfigValue(
                "isDolyDigitalPlusSupported_Cache", false,
                ConfigType.PERSISTENT);
        /**
         * Kept as its own persisted flag with getter and setter; the evaluator above never reads
         * or writes it.
         */
        private final ConfigurationValue<Boolean> mIsDolbyDigitalPlusWithAtmosSupported = newBooleanConfigValue(
                "isDolyDigitalPlusWithAtmosSupported_Cache", false,
                ConfigType.PERSISTENT);
        private final ConfigurationValue<Boolean> mIsHevcSupported = newBooleanConfigValue(
                "isHevcSupported_Cache", false,
                ConfigType.PERSISTENT);
        private final ConfigurationValue<Boolean> mIsAv1Supported = newBooleanConfigValue(
                "isAv1Supported_Cache", false,
                ConfigType.PERSISTENT);
        /**
         * String lists are persisted with ";" between elements, so an element containing ";" would
         * not come back as a single item.
         */
        private final ConfigurationValue<List<String>> mDeviceVideoCodecOverride = newStringListConfigValue(
                "deviceVideoCodecOverride_Cache", "", ";",
                ConfigType.PERSISTENT);
        private final ConfigurationValue<List<String>> mDeviceBitrateAdaptationsOverride = newStringListConfigValue(
                "deviceBitrateAdaptationsOverride_Cache", "", ";",
                ConfigType.PERSISTENT);
        /**
         * Defaults to the name of HdrFormat.None, so an unwritten store decodes to the None format
         * rather than to nothing.
         */
        private final ConfigurationValue<List<String>> mDeviceSupportedHdrFormats = newStringListConfigValue(
                "deviceSupportedHdrFormats_Cache", HdrFormat.None.name(), ";",
                ConfigType.PERSISTENT);

        /**
         * @return A singleton instance of {@link CachedPlaybackSupportConfig}.
         */
        public static CachedPlaybackSupportConfig getInstance() {
            return SingletonHolder.INSTANCE;
        }

        /**
         * Private so the only instance is the holder's, shared by every default-constructed
         * evaluator.
         */
        private CachedPlaybackSupportConfig() { }

        /**
         * Read by requiresMediaSystemInitialization() to decide whether stored answers exist from
         * any run.
         */
        public boolean hasCachedData() {
            return mHasCachedData.getValue();
        }

        /**
         * Only sets the flag; it does not check that the individual values were written.
         */
        public void onCachedData() {
            mHasCachedData.updateValue(true);
        }

        public PlaybackSupportInfo getPlaybackSupportInfo() {
            return mPlaybackSupportInfo.getValue();
        }

        public void setPlaybackSupportInfo(final PlaybackSupportInfo playbackSupportInfo) {
            mPlaybackSupportInfo.updateValue(playbackSupportInfo);
        }

        public boolean isUhdSupported() {
            return mIsUhdSupported.getValue();
        }

        public void setIsUhdSupported(final boolean isUhdSupported) {
            mIsUhdSupported.updateValue(isUhdSupported);
        }

        public boolean isHdSupported() {
            return mIsHdSupported.getValue();
        }

        public void setIsHdSupported(final boolean isHdSupported) {
            mIsHdSupported.updateValue(isHdSupported);
        }

        public boolean isHdrSupported() {
            return mIsHdrSupported.getValue();
        }

        public void setIsHdrSupported(final boolean isHdrSupported) {
            mIsHdrSupported.updateValue(isHdrSupported);
        }

        public boolean isHfrSupported() {
            return mIsHfrSupported.getValue();
        }

        public void setIsHfrSupported(final boolean isHfrSupported) {
            mIsHfrSupported.updateValue(isHfrSupported);
        }

        public boolean isDolbyDigitalPlusSupported() {
            return mIsDolbyDigitalPlusSupported.getValue();
        }

        public void setIsDolbyDigitalPlusSupported(final boolean isDolbyDigitalPlusSupported) {
            mIsDolbyDigitalPlusSupported.updateValue(isDolbyDigitalPlusSupported);
        }

        public boolean isDolbyDigitalPlusWithAtmosSupported() {
            return mIsDolbyDigitalPlusWithAtmosSupported.getValue();
        }

        public void setIsDolbyDigitalPlusWithAtmosSupported(final boolean isDolbyDigitalPlusWithAtmosSupported) {
            mIsDolbyDigitalPlusWithAtmosSupported.updateValue(isDolbyDigitalPlusWithAtmosSupported);
        }

        public boolean isHevcSupported() {
            return mIsHevcSupported.getValue();
        }

        public void setIsHevcSupported(final boolean isHevcSupported) {
            mIsHevcSupported.updateValue(isHevcSupported);
        }

        public boolean isAv1Supported() {
            return mIsAv1Supported.getValue();
        }

        public void setIsAv1Supported(final boolean isAv1Supported) {
            mIsAv1Supported.updateValue(isAv1Supported);
        }

        public List<String> getDeviceVideoCodecOverride() {
            return mDeviceVideoCodecOverride.getValue();
        }

        public void setDeviceVideoCodecOverride(final List<String> deviceVideoCodecOverride) {
            mDeviceVideoCodecOverride.updateValue(deviceVideoCodecOverride);
        }

        public List<String> getDeviceBitrateAdaptationsOverride() {
            return mDeviceBitrateAdaptationsOverride.getValue();
        }

        public void setDeviceBitrateAdaptionsOverride(final List<String> deviceBitrateAdaptationsOverride) {
            mDeviceBitrateAdaptationsOverride.updateValue(deviceBitrateAdaptationsOverride);
        }

        public void setDeviceSupportedHdrFormats(final ImmutableList<HdrFormat> supportedHdrFormats) {
            // Converts each enum to its name so it fits the persisted string-list format.
            final List<String> stringifiedHdrFormats = Lists.newArrayList();

            // Keeps the input order; e.g. two formats A then B are stored as the names "A" then
            // "B".
            for (final HdrFormat format : supportedHdrFormats) {
                stringifiedHdrFormats.add(format.name());
            }

            mDeviceSupportedHdrFormats.updateValue(stringifiedHdrFormats);
        }

        /**
         * Rebuilds the enum list from stored names in stored order.
         */
        public ImmutableList<HdrFormat> getSupportedHdrFormats() {
            final ImmutableList.Builder<HdrFormat> builder = ImmutableList.builder();

            for (final String formatName : mDeviceSupportedHdrFormats.getValue()) {
                // Enum.valueOf throws IllegalArgumentException for a stored name that no longer
                // matches an HdrFormat constant, so renaming a constant affects values persisted
                // earlier.
                builder.add(Enum.valueOf(HdrFormat.class, formatName));
            }

            return builder.build();
        }

        /**
         * Lazy holder so the persistent config is created once, on the first getInstance() call.
         */
        private static final class SingletonHolder {
            public static final CachedPlaybackSupportConfig INSTANCE = new CachedPlaybackSupportConfig();
        }
    }
}
