package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionConfiguration;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.content.smoothstream.quality.timeout.FragmentTimeoutSelectorFactory;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Factory to get instance of {@link StreamingBitrateSelector}.
 * Users of this factory can get {@link StreamingBitrateSelector} for a content, or can get
 * underlying {@link StreamingBitrateSelectionComponentSet} for advance operations.
 * This is different from {@link StreamingBitrateSelectionComponentFactory} in a way the factory
 * users can use this to get StreamingBitrateSelector etc.
 * Underlying the {@link StreamingBitrateSelectionComponentSet} whill be obtained from {@link StreamingBitrateSelectionComponentFactory}
 */
public class BitrateSelectorFactory {

    private final DefaultQualityConfiguration mQualityConfig;

    private final SmoothStreamingHeuristicConfig mHeuristicConfig;

    /**
     * instance of {@link FragmentTimeoutSelectorFactory}
     */
    private final FragmentTimeoutSelectorFactory mFragmentTimeoutSelectorFactory;

    /**
     * {@link StreamingBitrateSelectionComponentFactory} to get {@link StreamingBitrateSelectionComponent}s
     * for different session types
     */
    private final StreamingBitrateSelectionComponentFactory mStreamingComponentsFactory;

    /**
     * Instantiates {@link BitrateSelectorFactory}
     */
    public BitrateSelectorFactory(final DefaultQualityConfiguration qualityConfig,
            final ContentSessionConfiguration sessionConfig,
            final SmoothStreamingHeuristicConfig heuristicConfig,
            final SmoothStreamingPlaybackConfig playbackConfig,
            final NetworkHistoryManager networkHistoryManager,
            final MediaQualityConfig mediaQualityConfig,
            final SmoothStreamingContentStore contentStore,
            final DeviceCapability deviceCapability,
            @Nullable final HeuristicsPlaybackConfig heuristicsPlaybackConfig) {

        // The sessionConfig is used only by the component factory. The timeout-selector factory is
        // built from the playback config alone.
        this(qualityConfig,
                heuristicConfig,
                new FragmentTimeoutSelectorFactory(playbackConfig),
                new ConfigurableStreamingBitrateSelectionComponentFactory(
                 qualityConfig,
                        heuristicConfig,
                        playbackConfig,
                        networkHistoryManager,
                        mediaQualityConfig,
                        contentStore,
                        deviceCapability,
                        sessionConfig,
                        heuristicsPlaybackConfig));
    }

    /**
     * Instantiates {@link BitrateSelectorFactory}
     */
    BitrateSelectorFactory(final DefaultQualityConfiguration qualityConfig,
            final SmoothStreamingHeuristicConfig heuristicConfig,
            final FragmentTimeoutSelectorFactory fragmentTimeoutSelectorFactory,
            final StreamingBitrateSelectionComponentFactory smoothStreamingComponentsFactory) {

        // The arguments are stored without null checks.
        mQualityConfig = qualityConfig;
        mHeuristicConfig = heuristicConfig;
        mFragmentTimeoutSelectorFactory = fragmentTimeoutSelectorFactory;
        mStreamingComponentsFactory = smoothStreamingComponentsFactory;
    }

    /**
     * Returns an instance of {@link StreamingBitrateSelector} for provided {@code streamIndex}
     * @param context {@link ContentSessionContext}
     * @param streamIndex {@link StreamIndex} for which {@link StreamingBitrateSelector} is to be obtained.
     * @return {@link StreamingBitrateSelector}
     */
    public StreamingBitrateSelector newBitrateSelector(
            final ContentSessionContext context,
            final StreamIndex streamIndex) {

        //Construct and initialize Bitrate Selector for StreamIndex
        ComponentizedStreamingBitrateSelector streamBitrateSelector = new ComponentizedStreamingBitrateSelector(
                mQualityConfig, mHeuristicConfig, SmoothStreamingPlaybackConfig.INSTANCE);

        // Selectors built here always pass preferHighQuality as false. Only
        // newBitrateSelectionComponentSet lets the caller choose.
        final StreamingBitrateSelectionComponentSet componentSet =
                newComponentSet(context,
                        streamIndex,
                        false);

        // The component set arrives already initialized by newComponentSet. A new timeout selector
        // is requested for every selector built.
        streamBitrateSelector.initialize(
                context,
                streamIndex,
                componentSet,
                mFragmentTimeoutSelectorFactory.newTimeoutSelector(context, streamIndex));

        return streamBitrateSelector;
    }

    /**
     * Gives you instance of {@link StreamingBitrateSelectionComponentSet} for given {@code streamIndex}.
     * @param context {@link ContentSessionContext}
     * @param streamIndex {@link StreamIndex} that needs to create its own state.
     * @param preferHighQuality flag passed on to the component factory.
     * @return {@link StreamingBitrateSelectionComponentSet} for given parameters.
     */
    public StreamingBitrateSelectionComponentSet newBitrateSelectionComponentSet(
            final ContentSessionContext context,
            final StreamIndex streamIndex,
            final boolean preferHighQuality) {

        // The returned set has already had initialize called with the given context.
        return newComponentSet(context, streamIndex, preferHighQuality);
    }

    /**
     * Creates and initializes an instance of {@link StreamingBitrateSelectionComponentSet}
     * @param context {@link ContentSessionContext}
     * @param streamIndex {@link StreamIndex} that needs to create its own state.
     * @param preferHighQuality flag passed on to the component factory.
     * @return {@link StreamingBitrateSelectionComponentSet} for given parameters.
     */
    private StreamingBitrateSelectionComponentSet newComponentSet(
            final ContentSessionContext context,
            final StreamIndex streamIndex,
            final boolean preferHighQuality) {

        StreamingBitrateSelectionComponentSet smoothStreamingComponentSet;
        // Live cache and the streaming types use the streaming component sets. Content cache,
        // download and progressive playback use the download sets. Any other session type throws,
        // so a new session type needs a case here.
        switch (context.getSessionType()) {
            case LIVE_CACHE:
            case STREAMING:
            case STREAMING_CONTINUOUS:
                if (streamIndex.isVideo()) {
                    smoothStreamingComponentSet = mStreamingComponentsFactory.newVideoComponentSet(preferHighQuality);
                } else if (streamIndex.isAudio()) {
                    smoothStreamingComponentSet = mStreamingComponentsFactory.newAudioComponentSet(preferHighQuality);
                } else {
                    // Streams that are neither video nor audio get EMPTY_SET, which is still
                    // initialized below.
                    smoothStreamingComponentSet = StreamingBitrateSelectionComponentSet.EMPTY_SET;
                }
                break;
            case CONTENT_CACHE:
            case DOWNLOAD:
            case PROGRESSIVE_PLAYBACK:
                if (streamIndex.isVideo()) {
                    smoothStreamingComponentSet =
                            mStreamingComponentsFactory.newDownloadVideoComponentSet(preferHighQuality);
                } else if (streamIndex.isAudio()) {
                    smoothStreamingComponentSet =
                            mStreamingComponentsFactory.newDownloadAudioComponentSet(preferHighQuality);
                } else {
                    smoothStreamingComponentSet =
                            StreamingBitrateSelectionComponentSet.EMPTY_SET;
                }
                break;
            default:
                throw new IllegalStateException(
                        String.format(
                                Locale.US,
                                "Unsupported session type %s for bitrate selection",
                                context.getSessionType()));
        }

        // Guards against a component factory that returns null.
        Preconditions.checkNotNull(smoothStreamingComponentSet,
                "smoothStreamingComponentSet should not be null here, please check assignment logic above.");

        smoothStreamingComponentSet.initialize(context);

        return smoothStreamingComponentSet;
    }
}
