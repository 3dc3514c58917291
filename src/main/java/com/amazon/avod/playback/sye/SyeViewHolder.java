/*
 * A mutable holder for the three views a Sye playback uses: the video SurfaceView, its parent
 * ViewGroup and the closed-caption view. Each getter returns null until the matching setter has
 * run. Every setter rejects null with a NullPointerException from Preconditions.checkNotNull, so a
 * field can be replaced once set but never cleared back to null.
 */
package com.amazon.avod.playback.sye;

import android.view.SurfaceView;
import android.view.ViewGroup;

import com.amazon.sye.player.closedCaptions.SyeClosedCaptionView;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SyeViewHolder {
    private SurfaceView mView;
    private ViewGroup mParent;
    private SyeClosedCaptionView mSubtitleView;

    /**
     * Returns null until setVideoView has been called, so callers must check before use.
     */
    @Nullable
    public SurfaceView getVideoView() {
        return mView;
    }

    /**
     * Replaces any earlier view. A null argument throws, and the previous value is kept.
     */
    public void setVideoView(@Nonnull final SurfaceView view) {
        mView = Preconditions.checkNotNull(view, "view");
    }

    @Nullable
    public ViewGroup getParent() {
        return mParent;
    }

    public void setParent(@Nonnull final ViewGroup parent) {
        mParent = Preconditions.checkNotNull(parent, "parent");
    }

    @Nullable
    public SyeClosedCaptionView getSubtitleView() {
        return mSubtitleView;
    }

    public void setSubtitleView(@Nonnull SyeClosedCaptionView subtitleView) {
        mSubtitleView = Preconditions.checkNotNull(subtitleView, "subtitleView");
    }
}
