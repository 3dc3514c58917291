package com.amazon.avod.media.playback;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.platform.Handlers;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Adds a black background behind the video view when playback starts.
 *
 * Note: This is implemented via the delegate pattern, wrapping the given player and handing
 * playback a RelativeLayout placed inside the caller's parent view.
 */
public class ViewFillingVideoPlayer extends VideoPlayerProxy {

    /** The video player we are wrapping. */
    private final VideoPlayer mDelegate;

    /** The layout which is handed to playback in place of the parent view. */
    private final RelativeLayout mRelativeLayout;

    /** The background we're going to fill the view with while it is playing. */
    private final View mBackgroundView;

    /** Used to run things with View on the UI Thread. */
    @Nonnull
    private final Handler mUiHandler;

    /**
     * This stays null until setRenderingSettings is called. start requires it, and terminate skips
     * cleanup while it is null.
     */
    private VideoRenderingSettings mRenderingSettings;

    public ViewFillingVideoPlayer(final VideoPlayerBase videoPlayer, final Context context) {
        // The layout and background are built from the given context. All view work is posted
        // through the shared UI handler.
        this(videoPlayer, new RelativeLayout(context), new View(context), Handlers.getUIHandler());
    }

    /* package */
    ViewFillingVideoPlayer(final VideoPlayer videoPlayer,
                           final RelativeLayout relativeLayout,
                           final View backgroundView,
                           final Handler uiHandler) {
        mDelegate = videoPlayer;
        mRelativeLayout = relativeLayout;
        mBackgroundView = backgroundView;
        mUiHandler = uiHandler;
    }

    @Override
    protected VideoPlayer getDelegate() {
        return mDelegate;
    }

    @Override
    public void start() {
        // This fails fast with a NullPointerException if settings were never set.
        Preconditions.checkNotNull(mRenderingSettings, "setRenderingSettings must be called before starting playback.");

        // View changes must run on the UI thread, so they are posted. super.start() below runs at
        // once and does not wait for them. The layout insertion posted by setRenderingSettings
        // runs first because both go through the same handler.
        mUiHandler.post(() -> {
            final RelativeLayout.LayoutParams fullScreenLayoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            mBackgroundView.setBackgroundColor(Color.argb(255, 0, 0, 0)); // Black
            // A view can have only one parent, and addView throws otherwise. This check means
            // repeated start calls add the background only once. Index 0 keeps it behind the video
            // view that playback places in the layout.
            if (mBackgroundView.getParent() == null) {
                mRelativeLayout.addView(mBackgroundView, 0, fullScreenLayoutParams);
            }
        });

        super.start();
    }

    @Override
    public void terminate(final boolean releasePlayer, @Nullable final MediaException exception) {
        // The delegate terminates first, and the layout is removed afterwards.
        super.terminate(releasePlayer, exception);

        // Remove the RelativeLayout from the parent view.
        if (mRenderingSettings != null) {
            // This mirrors the only branch of setRenderingSettings that inserts the layout: no
            // surface and a parent present. Audio-only settings have no parent, so nothing is
            // removed.
            if (mRenderingSettings.getSurface() == null && mRenderingSettings.getParentView() != null) {
                mUiHandler.post(() -> mRenderingSettings.getParentView().removeView(mRelativeLayout));
            }
        }
    }

    @Override
    public void setRenderingSettings(@Nonnull final VideoRenderingSettings renderingSettings) {
        mRenderingSettings = Preconditions.checkNotNull(renderingSettings, "settings");

        final Surface surface = mRenderingSettings.getSurface();
        // Surface and audio-only settings pass through unchanged, and no wrapping layout is
        // inserted.
        if (surface != null) {
            super.setRenderingSettings(mRenderingSettings);
        } else if (mRenderingSettings.getSurfaceHandlingMode() == SurfaceHandlingMode.AUDIO_ONLY) {
            super.setRenderingSettings(renderingSettings);
        } else {
            Preconditions.checkNotNull(mRenderingSettings.getParentView(), "parentViewGroup");

            mUiHandler.post(() -> {
                final RelativeLayout.LayoutParams fullScreenLayoutParams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // Index 0 places the layout behind the parent's existing children.
                mRenderingSettings.getParentView().addView(mRelativeLayout, 0, fullScreenLayoutParams);
            });

            // Playback receives the wrapping layout as its parent, so its view sits above the
            // black background inside that layout. Only the flags, overlay and recreation values
            // are carried over, and the zoom level is read again from config.
            super.setRenderingSettings(new VideoRenderingSettings(mRelativeLayout,
                                                                  mRenderingSettings.getSystemUIFlags(),
                                                                  mRenderingSettings.isMediaOverlay(),
                                                                  mRenderingSettings.isVideoTrackRecreationEnabled()));
        }
    }
}
