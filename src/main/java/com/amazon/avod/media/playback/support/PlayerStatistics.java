package com.amazon.avod.media.playback.support;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A snapshot of player statistics at an instant in time.
 */
public class PlayerStatistics {
    /**
     * A {@link PlayerStatistics} with no statistics data.
     */
    public static final PlayerStatistics EMPTY_PLAYER_STATS = new PlayerStatistics(RendererPerformanceData.EMPTY_PERF_DATA,
            ImmutableList.<Buffer>of(), ImmutableList.<Buffer>of());

    @Nonnull
    private final RendererPerformanceData mRendererPerformanceData;
    /**
     * The lists are stored as passed, not copied, so later changes by the caller show through the
     * getters.
     */
    @Nonnull
    private final List<Buffer> mFrontBuffers;
    @Nonnull
    private final List<Buffer> mBackBuffer;
    
    /**
     * Prepare a {@link PlayerStatistics} object with the given {@link Buffer}s and
     * {@link RendererPerformanceData}.
     */
    public PlayerStatistics(@Nonnull final RendererPerformanceData rendererPerformanceData,
        @Nonnull final List<Buffer> frontBuffers, @Nonnull final List<Buffer> backBuffer) {
        mRendererPerformanceData = Preconditions.checkNotNull(rendererPerformanceData, "rendererPerformanceData");
        mFrontBuffers = Preconditions.checkNotNull(frontBuffers, "frontBuffers");
        mBackBuffer = Preconditions.checkNotNull(backBuffer, "backBuffers");
    }

    /**
     * Gets the RendererPerformanceData.
     * @return RendererPerformanceData.
     */
    @Nonnull
    public RendererPerformanceData getRendererPerformanceData() {
        return mRendererPerformanceData;
    }

    /**
     * Gets the front Buffers.
     * @return front Buffers.
     */
    @Nonnull
    public List<Buffer> getFrontBuffers() {
        // Returns the stored list itself rather than a copy.
        return mFrontBuffers;
    }

    /**
     * Gets the back Buffer.
     * @return back Buffer.
     */
    @Nonnull
    public List<Buffer> getBackBuffer() {
        return mBackBuffer;
    }
}
