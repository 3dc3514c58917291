package com.amazon.avod.playbackresourcev2;

import com.amazon.avod.playbackresource.PlaybackResources;
import com.amazon.avod.playbackresource.PlaybackResourcesWrapper;
import com.amazon.avod.playbackresource.PlaybackResourcesWrapperInterface;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * A PlaybackResourcesWrapper that wraps a PlaybackResourcesV2 object, when a PRS request invokes PRS v2.
 */
public class PlaybackResourcesV2Wrapper implements PlaybackResourcesWrapperInterface {
    /**
     * Not final because update() may replace it. Exactly one of this and mError is present,
     * decided by which constructor ran.
     */
    private Optional<PlaybackResourcesV2> mPlaybackResources;
    private final Optional<Prsv2Error> mError;

    /**
     * Initializes a new instance of {@link com.amazon.avod.playbackresourcev2.PlaybackResourcesV2Wrapper}
     * with Playback Resources V2 to wrap.
     * @param playbackResources Playback resources to be wrapped
     */
    PlaybackResourcesV2Wrapper(@Nonnull final PlaybackResourcesV2 playbackResources) {
        checkNotNull(playbackResources, "playbackResources");
        this.mPlaybackResources = Optional.of(playbackResources);
        this.mError = Optional.absent();
    }

    /**
     * Initializes a new instance of {@link PlaybackResourcesV2Wrapper} with an Error to wrap.
     * @param error PRSv2 response error to be wrapped
     */
    PlaybackResourcesV2Wrapper(@Nonnull final Prsv2Error error) {
        checkNotNull(error, "error");
        this.mPlaybackResources = Optional.absent();
        this.mError = Optional.of(error);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public Optional<PlaybackResourcesV2> getPlaybackResources() {
        return mPlaybackResources;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public Optional<Prsv2Error> getError() {
        return mError;
    }

    /**
     * Updates the wrapped Playback Resources with values from the given V1 Playback Resources,
     * if both are present.
     * @param playbackResourcesWrapperV1 wrapper holding the V1 Playback Resources
     * @return the updated {@link com.amazon.avod.playbackresourcev2.PlaybackResourcesV2Wrapper}
     */
    public PlaybackResourcesV2Wrapper update(@Nonnull final PlaybackResourcesWrapper playbackResourcesWrapperV1) {
        checkNotNull(playbackResourcesWrapperV1, "playbackResourcesWrapperV1");
        // Merges only when both wrappers hold resources; an error on either side leaves this
        // wrapper as it was. The cast throws ClassCastException if the V1 wrapper holds something
        // other than PlaybackResources. The V2 update mutates in place, so the new Optional holds
        // the same object.
        if (mPlaybackResources.isPresent() && playbackResourcesWrapperV1.getPlaybackResources().isPresent()) {
            this.mPlaybackResources = Optional.of(mPlaybackResources.get().update(playbackResourcesWrapperV1.getPlaybackResources().get()));
        }
        return this;
    }
}
