/*
 * Builds the ordered lists of bitrate-selection components for streaming and download, for video
 * and for audio, and wraps each list in a StreamingBitrateSelectionComponentSet. The list chosen
 * depends on three things: a video ABR override from the session configuration, whether a sample
 * chooser is required (the Dash lists), and, for Dash audio, an audio ABR override. Before
 * wrapping, newComponentSet drops every component whose simple class name is on the heuristic
 * config's blocklist. Every call creates new component instances, while the configs, the clamper
 * factory and the high-frame-rate holder are shared between them.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionConfiguration;
import com.amazon.avod.content.config.LiveStreamingPlaybackConfig;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackConfig;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.content.smoothstream.quality.override.HighestQualityPicker;
import com.amazon.avod.content.smoothstream.quality.override.LowestHighestQualityPicker;
import com.amazon.avod.content.smoothstream.quality.override.LowestQualityPicker;
import com.amazon.avod.content.smoothstream.quality.override.OscillatingAudioQualityPicker;
import com.amazon.avod.content.smoothstream.quality.override.OscillatingQualityPicker;
import com.amazon.avod.content.smoothstream.quality.override.OverrideQualityPickerBase;
import com.amazon.avod.content.smoothstream.quality.override.RandomQualityPicker;
import com.amazon.avod.content.smoothstream.quality.override.UserControlledQualityPicker;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class chooses which StreamingBitrateSelectionComponents to apply based on the ContentSessionConfiguration.
 */
public class ConfigurableStreamingBitrateSelectionComponentFactory implements StreamingBitrateSelectionComponentFactory {
    private final DefaultQualityConfiguration mQualityConfig;
    private final SmoothStreamingHeuristicConfig mHeuristicConfig;
    private final SmoothStreamingPlaybackConfig mPlaybackConfig;
    private final NetworkHistoryManager mNetworkHistoryManager;
    private final MediaQualityConfig mMediaQualityConfig;
    private final QualityLevelClamperFactory mClamperFactory;
    private final SmoothStreamingContentStore mContentStore;
    private final DeviceCapability mDeviceCapability;
    private final ContentSessionConfiguration mSessionConfig;
    /**
     * Shared holder passed to every HighFrameRateCappedQualitySelectionComponent this factory
     * builds.
     */
    private final HighFrameRateQualityHolderInterface mHighFrameRateQualityHolder;
    private final HeuristicsPlaybackConfig mHeuristicsPlaybackConfig;

    /**
     * Builds its own clamper factory from the session configuration and takes the high-frame-rate
     * holder from the provider's INSTANCE.
     */
    public ConfigurableStreamingBitrateSelectionComponentFactory(final DefaultQualityConfiguration qualityConfig,
                                                                 final SmoothStreamingHeuristicConfig heuristicConfig,
                                                                 final SmoothStreamingPlaybackConfig playbackConfig,
                                                                 final NetworkHistoryManager networkHistoryManager,
                                                                 final MediaQualityConfig mediaQualityConfig,
                                                                 final SmoothStreamingContentStore contentStore,
                                                                 final DeviceCapability deviceCapability,
                                                                 final ContentSessionConfiguration sessionConfig,
                                                                 @Nullable final HeuristicsPlaybackConfig heuristicsPlaybackConfig) {
        this(qualityConfig, heuristicConfig, playbackConfig, networkHistoryManager, mediaQualityConfig,
                new QualityLevelClamperFactory(sessionConfig), contentStore, deviceCapability, sessionConfig, HighFrameRateQualityHolderProvider.INSTANCE.get(), heuristicsPlaybackConfig);
    }

    /**
     * Package-private so the clamper factory and the high-frame-rate holder can be injected. All
     * arguments except heuristicsPlaybackConfig are null-checked, and Guava's checkNotNull throws
     * a NullPointerException carrying the given name.
     */
    ConfigurableStreamingBitrateSelectionComponentFactory(
            @Nonnull final DefaultQualityConfiguration qualityConfig,
            @Nonnull final SmoothStreamingHeuristicConfig heuristicConfig,
            @Nonnull final SmoothStreamingPlaybackConfig playbackConfig,
            @Nonnull final NetworkHistoryManager networkHistoryManager,
            @Nonnull final MediaQualityConfig mediaQualityConfig,
            @Nonnull final QualityLevelClamperFactory clamperFactory,
            @Nonnull final SmoothStreamingContentStore contentStore,
            @Nonnull final DeviceCapability deviceCapability,
            @Nonnull final ContentSessionConfiguration sessionConfig,
            @Nonnull final HighFrameRateQualityHolderInterface highFrameRateQualityHolder,
            @Nullable final HeuristicsPlaybackConfig heuristicsPlaybackConfig) {
        mQualityConfig = Preconditions.checkNotNull(qualityConfig, "qualityConfig");
        mHeuristicConfig = Preconditions.checkNotNull(heuristicConfig, "heuristicConfig");
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");
        mNetworkHistoryManager = Preconditions.checkNotNull(networkHistoryManager, "networkHistoryManager");
        mMediaQualityConfig = Preconditions.checkNotNull(mediaQualityConfig, "mediaQualityConfig");
        mClamperFactory = Preconditions.checkNotNull(clamperFactory, "clamperFactory");
        mContentStore = Preconditions.checkNotNull(contentStore, "contentStore");
        mDeviceCapability = Preconditions.checkNotNull(deviceCapability, "deviceCapability");
        mSessionConfig = Preconditions.checkNotNull(sessionConfig, "sessionConfiguration");
        mHighFrameRateQualityHolder = Preconditions.checkNotNull(highFrameRateQualityHolder, "highFrameRateQualityHolder");
        // Not checked and may be null; only QualityScoreBitrateSelectionComponent in the Dash
        // video chain receives it.
        mHeuristicsPlaybackConfig = heuristicsPlaybackConfig;
    }

    @Override
    public StreamingBitrateSelectionComponentSet newVideoComponentSet(final boolean isSampleChooserRequired) {
        final List<StreamingBitrateSelectionComponent> componentList;

        // if user is trying to override the Video ABR Mode, then they must only get the Override Component.
        final ContentSessionConfiguration.ABRMode overrideVideoAbr = mSessionConfig.getOverrideVideoAbrMode()
                                                                                   .or(ContentSessionConfiguration.ABRMode.HEURISTIC);
        // An absent override becomes HEURISTIC through or(), so only an explicit non-heuristic
        // mode reaches the override branch, and isSampleChooserRequired is then ignored.
        if (overrideVideoAbr != ContentSessionConfiguration.ABRMode.HEURISTIC) {
            componentList = getOverrideVideoComponents(overrideVideoAbr);
        } else {
            // The Dash chain leaves out the downshift, low-buffer, panic, stabilizing,
            // controlled-HD, retry and minimalizing components. It adds the live-streaming cap and
            // the quality-score component.
            if (isSampleChooserRequired) {
                componentList = getDefaultDashVideoComponents();
            } else {
                componentList = getDefaultVideoComponents();
            }
        }

        return newComponentSet(componentList);
    }

    @Override
    public StreamingBitrateSelectionComponentSet newAudioComponentSet(final boolean isSampleChooserRequired) {
        final List<StreamingBitrateSelectionComponent> componentList;

        // Audio ignores the video override; only the Dash audio path reads the audio override.
        if(isSampleChooserRequired) {
            componentList = getDefaultDashAudioComponents();
        } else {
            componentList = getDefaultAudioComponents();
        }

        return newComponentSet(componentList);
    }

    @Override
    public StreamingBitrateSelectionComponentSet newDownloadVideoComponentSet(final boolean isSampleChooserRequired) {
        final List<StreamingBitrateSelectionComponent> componentList;

        // if user is trying to override the Video ABR Mode, then they must only get the Override Component.
        final ContentSessionConfiguration.ABRMode overrideVideoAbr = mSessionConfig.getOverrideVideoAbrMode()
                                                                                   .or(ContentSessionConfiguration.ABRMode.HEURISTIC);
        // Same override rule as streaming video, so a forced ABR mode also applies to downloads.
        if (overrideVideoAbr != ContentSessionConfiguration.ABRMode.HEURISTIC) {
            componentList = getOverrideVideoComponents(overrideVideoAbr);
        } else {
            if(isSampleChooserRequired) {
                // Both branches currently yield the same download list.
                componentList = getDefaultDashDownloadVideoComponents();
            } else {
                componentList = getDefaultDownloadVideoComponents();
            }
        }

        return newComponentSet(componentList);
    }

    @Override
    public StreamingBitrateSelectionComponentSet newDownloadAudioComponentSet(final boolean isSampleChooserRequired) {
        final List<StreamingBitrateSelectionComponent> componentList;

        // Both branches currently yield the same download audio list.
        if (isSampleChooserRequired) {
            componentList = getDefaultDashDownloadAudioComponents();
        } else {
            componentList = getDefaultDownloadAudioComponents();
        }

        return newComponentSet(componentList);
    }

    private StreamingBitrateSelectionComponentSet newComponentSet(final List<StreamingBitrateSelectionComponent> componentList) {
        // An explicit Iterator is used so that remove() is legal while iterating; removing through
        // the list inside a for-each would throw ConcurrentModificationException. The list must
        // therefore be mutable, and every builder here returns an ArrayList.
        final Iterator<StreamingBitrateSelectionComponent> componentIterator = componentList.iterator();
        while (componentIterator.hasNext()) {
            final String componentClassName = componentIterator.next().getClass().getSimpleName();
            // Matching is by simple class name. Example: blocklisting
            // "RetryBitrateSelectionComponent" leaves 12 or 13 of the 13 or 14 default video
            // components, depending on whether the playback-performance component was added.
            if (mHeuristicConfig.getBlocklistedComponentClassNames().contains(componentClassName)) {
                PlayerDLog.logf("Not using bitrate selection component of class %s because is it blocklisted. Blocklist: %s",
                        componentClassName,
                        mHeuristicConfig.getBlocklistedComponentClassNames());
                componentIterator.remove();
            }
        }

        // If every component was blocklisted, the set receives an empty list.
        return new StreamingBitrateSelectionComponentSet(componentList);
    }

    /**
     * Maps each forced mode to exactly one picker; the interval-based modes take the session
     * configuration's override interval.
     */
    private List<StreamingBitrateSelectionComponent> getOverrideVideoComponents(final ContentSessionConfiguration.ABRMode overrideVideoAbrMode) {
        final OverrideQualityPickerBase overrideVideoQualityPicker;
        switch (overrideVideoAbrMode) {
            case LOWEST:
                overrideVideoQualityPicker = new LowestQualityPicker(mClamperFactory);
                break;
            case HIGHEST:
                overrideVideoQualityPicker = new HighestQualityPicker(mClamperFactory);
                break;
            case LOWESTHIGHEST:
                overrideVideoQualityPicker = new LowestHighestQualityPicker(mClamperFactory, mSessionConfig.getOverrideVideoAbrInterval());
                break;
            case RANDOM:
                overrideVideoQualityPicker = new RandomQualityPicker(mClamperFactory, mSessionConfig.getOverrideVideoAbrInterval());
                break;
            case ZIGZAG:
                overrideVideoQualityPicker = new OscillatingQualityPicker(mClamperFactory, mSessionConfig.getOverrideVideoAbrInterval());
                break;
            case USER_SELECTED:
                // get() on the user quality level selector requires one to be present in the
                // session configuration for this mode.
                overrideVideoQualityPicker = new UserControlledQualityPicker(mClamperFactory, mSessionConfig.getUserQualityLevelSelector().get());
                break;
            default:
                // Reached by any mode not listed, such as LEGACY_FIXED_AUDIO_BIRATE; HEURISTIC
                // never gets here because both callers filter it out.
                throw new IllegalStateException("Unrecognized ABR Mode: " + overrideVideoAbrMode);
        }

        // A one-element list that stays mutable, so blocklisting the picker's class leaves an
        // empty chain.
        final List<StreamingBitrateSelectionComponent> components = Lists.<StreamingBitrateSelectionComponent>newArrayListWithCapacity(1);
        components.add(overrideVideoQualityPicker);

        return components;
    }

    private List<StreamingBitrateSelectionComponent> getDefaultAudioComponents() {
        final List<StreamingBitrateSelectionComponent> components = Lists.<StreamingBitrateSelectionComponent>newArrayListWithCapacity(1);
        components.add(new FixedBitrateSelectionComponent(mQualityConfig));

        return components;
    }

    private List<StreamingBitrateSelectionComponent> getDefaultDashAudioComponents() {
        // An absent audio override falls back to the same fixed-bitrate chain as non-Dash audio.
        final ContentSessionConfiguration.ABRMode overrideAudioAbrMode = mSessionConfig.getOverrideAudioAbrMode().or(ContentSessionConfiguration
                .ABRMode.LEGACY_FIXED_AUDIO_BIRATE);

        final List<StreamingBitrateSelectionComponent> components = Lists.<StreamingBitrateSelectionComponent>newArrayList();
        switch (overrideAudioAbrMode) {
            case LEGACY_FIXED_AUDIO_BIRATE:
                return getDefaultAudioComponents();
            case ZIGZAG:
                // ZIGZAG audio uses the oscillating audio picker alone, with no clamper.
                components.add(new OscillatingAudioQualityPicker());
                return components;
            default:
                // Every other mode, including video-only modes such as HIGHEST, throws here.
                throw new IllegalStateException("Unrecognized Audio ABR Mode: " + overrideAudioAbrMode);
        }
    }

    private List<StreamingBitrateSelectionComponent> getDefaultVideoComponents() {
        // Capacity 14 is the size when the playback-performance component is enabled; otherwise
        // the list holds 13.
        final List<StreamingBitrateSelectionComponent> components = Lists.<StreamingBitrateSelectionComponent>newArrayListWithCapacity(14);
        components.add(new DownshiftBitrateSelectionComponent(mHeuristicConfig));
        components.add(new LowBufferBitrateSelectionComponent(mHeuristicConfig, mPlaybackConfig, mNetworkHistoryManager));
        components.add(new PanicModeBitrateSelectionComponent(mHeuristicConfig));
        components.add(new StabilizingBitrateSelectionComponent(mHeuristicConfig));
        components.add(new ControlledHDBitrateSelectionComponent(mHeuristicConfig));
        components.add(new RetryBitrateSelectionComponent(mHeuristicConfig));
        components.add(new MinimalizingBitrateSelectionComponent(mHeuristicConfig));
        components.add(new CappedQualityBitrateSelectionComponent(mMediaQualityConfig));
        components.add(new CappedResolutionBandBitrateSelectionComponent(mMediaQualityConfig));
        components.add(new RuntimeDeviceCapabilityBitrateSelectionComponent(mClamperFactory, mDeviceCapability));
        components.add(new DeviceCapabilityBitrateSelectionComponent(mClamperFactory));
        // Added only when enabled in the playback config.
        if (mPlaybackConfig.isPlaybackPerformanceBitrateSelectionEnabled()) {
            components.add(new PlaybackPerformanceBitrateSelectionComponent());
        }
        components.add(new HighFrameRateCappedQualitySelectionComponent(mHighFrameRateQualityHolder));
        components.add(new MidstreamSwitchingBitrateSelectionComponent(mClamperFactory));
        return components;
    }

    private List<StreamingBitrateSelectionComponent> getDefaultDashVideoComponents() {
        // Capacity 9 is the size with the playback-performance component; without it the list
        // holds 8.
        final List<StreamingBitrateSelectionComponent> components = Lists.<StreamingBitrateSelectionComponent>newArrayListWithCapacity(9);
        components.add(new CappedQualityBitrateSelectionComponent(mMediaQualityConfig));
        components.add(new CappedResolutionBandBitrateSelectionComponent(mMediaQualityConfig));
        // The live-streaming cap reads the LiveStreamingPlaybackConfig singleton and appears only
        // in this Dash chain.
        components.add(new LiveStreamingCappedQualityBitrateSelectionComponent(mMediaQualityConfig, LiveStreamingPlaybackConfig.getInstance()));
        components.add(new RuntimeDeviceCapabilityBitrateSelectionComponent(mClamperFactory, mDeviceCapability));
        components.add(new DeviceCapabilityBitrateSelectionComponent(mClamperFactory));
        if (mPlaybackConfig.isPlaybackPerformanceBitrateSelectionEnabled()) {
            components.add(new PlaybackPerformanceBitrateSelectionComponent());
        }
        components.add(new HighFrameRateCappedQualitySelectionComponent(mHighFrameRateQualityHolder));
        components.add(new QualityScoreBitrateSelectionComponent(mHeuristicsPlaybackConfig));
        components.add(new MidstreamSwitchingBitrateSelectionComponent(mClamperFactory));

        return components;
    }

    private List<StreamingBitrateSelectionComponent> getDefaultDownloadAudioComponents() {
        final List<StreamingBitrateSelectionComponent> components = Lists.<StreamingBitrateSelectionComponent>newArrayListWithCapacity(2);
        components.add(new FixedBitrateSelectionComponent(mQualityConfig));
        // Download audio adds the previous-session component, which is built on the content store.
        components.add(new PreviousSessionBitrateSelectionComponent(mContentStore));

        return components;
    }

    private List<StreamingBitrateSelectionComponent> getDefaultDashDownloadAudioComponents() {
        return getDefaultDownloadAudioComponents();
    }

    private List<StreamingBitrateSelectionComponent> getDefaultDownloadVideoComponents() {
        // Download video uses no bandwidth- or buffer-driven components: a fixed bitrate, a
        // resolution-band cap, the previous-session choice and the runtime device capability.
        final List<StreamingBitrateSelectionComponent> components = Lists.<StreamingBitrateSelectionComponent>newArrayListWithCapacity(4);
        components.add(new FixedBitrateSelectionComponent(mQualityConfig));
        components.add(new CappedResolutionBandBitrateSelectionComponent(mMediaQualityConfig));
        components.add(new PreviousSessionBitrateSelectionComponent(mContentStore));
        components.add(new RuntimeDeviceCapabilityBitrateSelectionComponent(mClamperFactory, mDeviceCapability));
        return components;
    }

    private List<StreamingBitrateSelectionComponent> getDefaultDashDownloadVideoComponents() {
        return getDefaultDownloadVideoComponents();
    }
}
