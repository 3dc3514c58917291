package com.amazon.avod.media.playback.android;

import android.content.Context;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.amazon.avod.core.Framework;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.platform.Handlers;
import com.amazon.avod.media.playback.MediaDefaultConfiguration;
import com.amazon.avod.media.playback.util.VideoRegion;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackException.PlaybackError;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.upscaler.UpscalerUtils;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Stopwatch;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Helper class that creates and destroys the video {@link SurfaceView} hosted by a given {@link ViewGroup}.
 */
public class AndroidVideoSurface {
    /** Flags used to hide the navigation and status bar. */
    public static final int IMMERSIVE_MODE_UI_FLAGS =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /** Flags used to lay out the surface behind the status and navigation bars. */
    public static final int FULLSCREEN_UI_FLAGS =
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    /**
     * Guards mSurfaceView, mDestroyCalled and mCustomLayoutParamsApplied between caller threads
     * and UI-thread tasks.
     */
    private final Object mMutex = new Object();
    final Runnable mCreateSurfaceRunnable = new Runnable() {

        @Override
        public void run() {
            synchronized (mMutex) {
                PlayerDLog.logf("AndroidVideoSurface create");
                final SurfaceView surfaceView;

                if (mIsSuperResolutionUpscalerEnabled) {
                    // The timer only feeds the log line below.
                    final Stopwatch timer = Stopwatch.createStarted(Tickers.androidTicker());
                    surfaceView = UpscalerUtils.getInstance().createUpscalerSurfaceView(mViewGroup.getContext());
                    PlayerDLog.logf("UpscalerSurfaceView %s create took %s ms", surfaceView, timer.elapsed(TimeUnit.MILLISECONDS));
                } else {
                    surfaceView = new AmazonSurfaceView(mViewGroup.getContext());
                }


                // A media-overlay surface is placed above ordinary SurfaceViews in the same window
                // but still behind the window itself.
                if (mIsMediaOverlay) {
                    surfaceView.setZOrderMediaOverlay(true);
                }

                // Only mark the surface as secure if the default display supports secure surfaces,
                // even if secure playback surfaces are enabled.
                if (mIsSecurePlaybackSurfaceEnabled && doesDefaultDisplaySupportSecureSurfaces()) {
                    surfaceView.setSecure(true);
                }

                // Register the surface callback so that surface creation and destruction are reported.
                surfaceView.getHolder().addCallback(mSurfaceCallback);

                // Set the layout parameters for the surface view and make sure to center it
                final ViewGroup.LayoutParams layoutParams;
                // Only a RelativeLayout parent can center the view through layout rules.
                if (mViewGroup instanceof RelativeLayout) {
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
                    ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_VERTICAL);
                } else {
                    PlayerDLog.warnf("AndroidVideoSurface detected non-RelativeLayout overlayView, this may result in video not being centered. "
                            + "To fix this set LayoutParams for all child Views in your hierarchy.");
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                // Index 0 places the surface first among the group's children, so children added
                // later draw over it.
                mViewGroup.addView(surfaceView, 0, layoutParams);

                if (mIsPlaybackSurfaceParentLayoutBlack) {
                    mViewGroup.setBackgroundColor(Color.BLACK);
                }

                final int systemUIFlagsOverride = mSystemUIFlagsOverride;
                // mMutex is already held here; Java monitors are reentrant, so this block does not
                // deadlock.
                synchronized (mMutex) {
                    // Apply the override flags if given; otherwise apply the default flags,
                    // unless the system UI should be left untouched.
                    if (systemUIFlagsOverride != -1) {
                        surfaceView.setSystemUiVisibility(mSystemUIFlagsOverride);
                    } else if (!mRespectSystemUiNoOverride) {
                        surfaceView.setSystemUiVisibility(mSurfaceViewSystemUIFlags);
                    }

                    if (mShouldForceSurfaceAllocation) {
                        // Explicitly set the surface size from the view's current dimensions so that the surface gets allocated.
                        surfaceView.post(() -> {
                            int width = surfaceView.getWidth();
                            int height = surfaceView.getHeight();

                            // Before the first layout pass the view reports 0x0, so allocation is
                            // skipped rather than requesting a zero-sized surface.
                            if ((width > 0) && (height > 0)) {
                                // Fixing the size forces the surface buffer to be allocated now;
                                // restoring layout sizing right after lets later layout changes
                                // resize it again.
                                surfaceView.getHolder().setFixedSize(width, height);
                                surfaceView.getHolder().setSizeFromLayout();
                            }
                        });
                    }
                }

                setSurfaceView(surfaceView);
            }
        }
    };

    final Runnable mDestroyRunnable = new Runnable() {
        @Override
        public void run() {
            PlayerDLog.logf("AndroidVideoSurface destroy");
            synchronized (mMutex) {
                // First, remove the existing surface view
                if (mViewGroup != null && mSurfaceView != null) {
                    mViewGroup.removeView(mSurfaceView);
                    mViewGroup.invalidate();
                }

                // Cleared after removal so the view group is not referenced once the surface is
                // torn down.
                mViewGroup = null;

                // If an existing surface was previously created, call the release on the surface and remove the callback.
                if (mSurfaceView != null && mSurfaceView.getHolder() != null && mSurfaceView.getHolder().getSurface() != null) {
                    mSurfaceView.getHolder().getSurface().release();
                    mSurfaceView.getHolder().removeCallback(mSurfaceCallback);
                }

                setSurfaceView(null);
            }
        }
    };

    final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
            // Height 0 yields -1 instead of dividing by zero; for example, 1920x1080 logs 1.78.
            final double aspectRatio = (height == 0) ? -1 : ((double)width / (double)height);
            PlayerDLog.logf("AndroidVideoSurface surface %s size changed: width=%d height=%d ratio=%.2f", holder, width, height, aspectRatio);
        }

        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            // With the debug configuration on and the timeout trigger set, creation is never
            // reported to the listener, so callers waiting on onCreated reach their
            // creation-timeout path; destruction is still reported.
            if (!Framework.isDebugConfigurationEnabled() || !mShouldTriggerSurfaceCreationTimeout) {
                PlayerDLog.logf("AndroidVideoSurface surface created %s", holder);

                if (mCreationListener != null) {
                    mCreationListener.onCreated(holder);
                }
            }
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            PlayerDLog.logf("AndroidVideoSurface surface destroyed %s", holder);

            if (mCreationListener != null) {
                mCreationListener.onDestroyed(holder);
            }
        }
    };

    /**
     * Listener on which creation events resulting from calls to
     * {@link com.amazon.avod.media.playback.android.AndroidVideoSurface#createAsync(android.view.ViewGroup, AndroidVideoSurface.CreationListener, boolean, int, boolean)}
     * will be reported.
     */
    public interface CreationListener {
        /**
         * Called when the surface backing this video surface becomes available for use.
         *
         * @param holder The holder.
         */
        void onCreated(@Nonnull final SurfaceHolder holder);

        /**
         * Called when the surface backing this video surface is destroyed.
         *
         * @param holder The holder.
         */
        void onDestroyed(@Nonnull final SurfaceHolder holder);
    }

    /** The system UI flags to set on the {@link AmazonSurfaceView}. */
    private final int mSurfaceViewSystemUIFlags;

    private final boolean mRespectSystemUiNoOverride;

    private final Context mContext;

    private final Handler mUIHandler;

    /**
     * Listens for surface creation events.
     */
    private CreationListener mCreationListener;

    /** The parent view group to attach to. */
    private ViewGroup mViewGroup;

    /** The underlying surface view which displays the video. */
    private SurfaceView mSurfaceView;

    private final boolean mShouldValidateParentViewGroup;
    private final boolean mShouldTriggerSurfaceCreationTimeout;
    private final boolean mIsPlaybackSurfaceParentLayoutBlack;
    private final boolean mIsSecurePlaybackSurfaceEnabled;
    private final boolean mShouldForceSurfaceAllocation;

    private final TimeSpan mSetDimensionsTimeout;

    private boolean mIsMediaOverlay;

    private boolean mIsSuperResolutionUpscalerEnabled;

    /** System UI flags override for the surface view; -1 means no override. */
    private int mSystemUIFlagsOverride = -1;

    private boolean mCustomLayoutParamsApplied = false;

    private boolean mDestroyCalled = false;

    AndroidVideoSurface(@Nonnull final Handler handler,
                        @Nonnull final Context context,
                        final boolean isPlaybackSurfaceParentLayoutBlack,
                        final boolean isImmersiveModeEnabled,
                        final boolean isSecurePlaybackSurfaceEnabled,
                        final boolean shouldValidateParentViewGroup,
                        final boolean shouldTriggerSurfaceCreationTimeout,
                        final boolean shouldForceSurfaceAllocation,
                        @Nonnull final TimeSpan setDimensionsTimeout,
                        final boolean respectSystemUiNoOverride) {
        this.mUIHandler = handler;
        this.mContext = checkNotNull(context, "context");
        mIsPlaybackSurfaceParentLayoutBlack = isPlaybackSurfaceParentLayoutBlack;
        mIsSecurePlaybackSurfaceEnabled = isSecurePlaybackSurfaceEnabled;
        mShouldValidateParentViewGroup = shouldValidateParentViewGroup;
        mShouldTriggerSurfaceCreationTimeout = shouldTriggerSurfaceCreationTimeout;
        mShouldForceSurfaceAllocation = shouldForceSurfaceAllocation;
        mSetDimensionsTimeout = checkNotNull(setDimensionsTimeout, "setDimensionsTimeout");
        mRespectSystemUiNoOverride = respectSystemUiNoOverride;

        // The immersive set adds hiding of both bars, with sticky immersive, on top of the layout
        // flags.
        if (isImmersiveModeEnabled) {
            mSurfaceViewSystemUIFlags = IMMERSIVE_MODE_UI_FLAGS;
        } else {
            mSurfaceViewSystemUIFlags = FULLSCREEN_UI_FLAGS;
        }
    }

    /**
     * Constructs a default {@link AndroidVideoSurface}.
     *
     * @param context          the {@link Context} used for creating the underlying {@link SurfaceView}
     */
    public AndroidVideoSurface(@Nonnull final Context context) {
        this(Handlers.getUIHandler(),
                context,
                PlaybackConfig.getInstance().isPlaybackBackgroundBlack(),
                PlaybackConfig.getInstance().isImmersiveModeEnabled(),
                PlaybackConfig.getInstance().isSecurePlaybackSurfaceEnabled(),
                PlaybackConfig.getInstance().shouldValidateParentViewGroup(),
                PlaybackConfig.getInstance().shouldTriggerSurfaceCreationTimeout(),
                PlaybackConfig.getInstance().shouldForceSurfaceAllocation(),
                MediaDefaultConfiguration.getInstance().getVideoSurfaceMaskTimeout(),
                PlaybackConfig.getInstance().respectSystemUiNoOverride());
    }

    /**
     * Creates the underlying SurfaceView asynchronously, without the super resolution upscaler.
     *
     * @param parentRelativeLayout  The parent view group that the surface is attached to
     * @param creationListener      The listener to notify of creation/destruction events.
     * @param isMediaOverlay        true if the SurfaceView is to be placed as a media overlay
     * @param systemUIFlagsOverride  The system UI flags override, or -1 for none
     */
    @Deprecated
    public void createAsync(@Nonnull final ViewGroup parentRelativeLayout,
                       @Nonnull final CreationListener creationListener,
                       final boolean isMediaOverlay,
                       final int systemUIFlagsOverride){
        // Same as the five-argument form with the super resolution upscaler disabled.
        createAsync(parentRelativeLayout, creationListener, isMediaOverlay, systemUIFlagsOverride, false);
    }

    /**
     * Creates the underlying SurfaceView dynamically.
     * <p>
     * The ViewGroup parentRelativeLayout is the containing view group into which the SurfaceView will be added.
     * This is an async create call; the CreationListener is informed when the surface has been created.
     * </p>
     *
     * @param parentRelativeLayout  The parent view group that the surface is attached to
     * @param creationListener      The listener to notify of creation/destruction events.
     * @param isMediaOverlay        true if the SurfaceView is to be placed as a media overlay
     * @param systemUIFlagsOverride  The system UI flags override, or -1 for none
     * @param isSuperResolutionUpscalerEnabled      true to create an upscaler surface view
     */
    public void createAsync(@Nonnull final ViewGroup parentRelativeLayout,
                            @Nonnull final CreationListener creationListener,
                            final boolean isMediaOverlay,
                            final int systemUIFlagsOverride,
                            final boolean isSuperResolutionUpscalerEnabled) {
        // These fields are written on the caller's thread and read later by mCreateSurfaceRunnable
        // on the UI thread.
        mCreationListener = checkNotNull(creationListener, "creationListener");
        mViewGroup = checkNotNull(parentRelativeLayout, "parentRelativeLayout");
        mIsMediaOverlay = isMediaOverlay;
        mSystemUIFlagsOverride = systemUIFlagsOverride;
        mIsSuperResolutionUpscalerEnabled = isSuperResolutionUpscalerEnabled;

        // Create the surface view on the UI thread
        mUIHandler.post(mCreateSurfaceRunnable);
    }

    /**
     * Cancels previous call to {@link #createAsync(ViewGroup, CreationListener, boolean, int, boolean)}
     */
    public void cancelCreateAsync() {
        // This only removes a create that has not started; one that is already running or finished
        // is unaffected.
        mUIHandler.removeCallbacks(mCreateSurfaceRunnable);
    }

    /**
     * Unregister the listener, setting it to null. Note this does not destroy the surface
     * if it has been created; it only stops reporting future surface events.
     */
    public void unregisterListener() {
        // The surface callbacks read this field on each event, so clearing it silences later
        // onCreated and onDestroyed calls.
        mCreationListener = null;
    }

    /**
     * @return The wrapped SurfaceView, or null if none has been created or destroy has been called.
     */
    @Nullable
    public SurfaceView getSurfaceView() {
        synchronized (mMutex) {
            // Once destroy() has been called this always returns null, even before the destroy
            // runnable has run on the UI thread; the flag is never cleared.
            return mDestroyCalled ? null : mSurfaceView;
        }
    }

    /**
     * Destroys the surface.
     */
    public void destroy() {
        synchronized (mMutex) {
            mDestroyCalled = true;
        }

        // Both runnables go through the same handler, so a create that has not started yet is
        // dropped, and one already queued earlier finishes before destroy runs.
        cancelCreateAsync();
        mUIHandler.post(mDestroyRunnable);
    }

    /**
     * Sets the dimensions of the surface asynchronously on the UI thread. Does nothing if no surface view exists.
     *
     * @param width  The new width.
     * @param height The new height.
     */
    public void setDimensions(final int width, final int height) {
        dispatchSetDimensionsOnMainThread(width, height, null);
    }

    /**
     * This is the blocking variant of {@link #setDimensions(int, int)}
     * It will wait for a configurable amount of time, if this times out, a warning is logged but otherwise ignored.
     */
    public void setDimensionsSync(final int width, final int height) {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        dispatchSetDimensionsOnMainThread(width, height, countDownLatch);

        try {
            // A timeout is only logged; the caller continues, and the dimensions may still be
            // applied later when the posted task runs.
            if (!countDownLatch.await(mSetDimensionsTimeout.getTotalMilliseconds(), TimeUnit.MILLISECONDS)) {
                PlayerDLog.warnf("AndroidVideoSurface failed to set dimensions, timed out!");
            }
        } catch (final InterruptedException e) {
            PlayerDLog.warnf("AndroidVideoSurface failed to set dimensions: %s", e);
        }
    }

    private void dispatchSetDimensionsOnMainThread(final int width, final int height, @Nullable final CountDownLatch countDownLatch) {
        mUIHandler.post(() -> {
            synchronized (mMutex) {
                if (mSurfaceView == null || mSurfaceView.getHolder() == null) {
                    // Releasing the latch even when there is no surface keeps setDimensionsSync
                    // from blocking for the full timeout.
                    if (countDownLatch != null) {
                        countDownLatch.countDown();
                    }
                    return;
                }

                // Same guard as in surfaceChanged: height 0 logs -1 rather than Infinity or NaN.
                final double aspectRatio = (height == 0) ? -1 : ((double)width / (double)height);
                PlayerDLog.logf("AndroidVideoSurface setDimensions width=%d height=%d ratio=%.2f", width, height, aspectRatio);

                // setVideoRegion leaves explicit-size, margin-offset params on the view; a later
                // setDimensions restores centered wrap-content params once and clears the flag.
                if (mCustomLayoutParamsApplied) {
                    final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    mSurfaceView.setLayoutParams(layoutParams);
                    mCustomLayoutParamsApplied = false;
                }

                ((FixedDimensionView) mSurfaceView).setFixedDimensions(width, height);

                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        });
    }

    /**
     * set the desired video region
     * @param videoRegion - overall region that the video sits in.
     */
    public void setVideoRegion(@Nonnull final VideoRegion videoRegion) {

        mUIHandler.post(() -> {
            synchronized (mMutex) {
                // Region changes posted before creation or after destroy are dropped, not queued
                // for later.
                if (mSurfaceView == null || mSurfaceView.getHolder() == null) {
                    return;
                }

                // The size comes from the region, and the margins offset the view from the
                // parent's top-left corner.
                final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoRegion.getWidth(), videoRegion.getHeight());
                layoutParams.topMargin = videoRegion.getFromTop();
                layoutParams.leftMargin = videoRegion.getFromLeft();
                mSurfaceView.setLayoutParams(layoutParams);
                ((FixedDimensionView) mSurfaceView).setFixedDimensions(videoRegion.getWidth(), videoRegion.getHeight());
                // Marks that setDimensions must restore the centered layout before resizing.
                mCustomLayoutParamsApplied = true;

                PlayerDLog.logf("AndroidVideoSurface setVideoRegion %s", videoRegion);
            }
        });
    }

    public void setFitToScreen(final boolean fitToScreen) {
        mUIHandler.post(() -> {
            synchronized (mMutex) {
                // Dropped when no surface exists, the same as the other posted setters.
                if (mSurfaceView == null || mSurfaceView.getHolder() == null) {
                    return;
                }

                ((FixedDimensionView) mSurfaceView).setFitToScreen(fitToScreen);
            }
        });
    }

    /**
     * Always throws; when validation is enabled, a more specific error is chosen first, with
     * detachment checked before GONE visibility.
     */
    public void throwOnSurfaceCreationTimeout(@Nonnull final ViewGroup parentViewGroup) throws PlaybackException  {
        checkNotNull(parentViewGroup, "parentViewGroup");

        if (mShouldValidateParentViewGroup) {
            if (!parentViewGroup.isAttachedToWindow()) {
                throw new PlaybackException(PlaybackError.RENDERER_INITIALIZE_PARENT_VIEWGROUP_DETACHED_FROM_WINDOW,
                        "AndroidVideoSurface: Creation timed out, parent view group is detached from window!");
            }

            if (parentViewGroup.getVisibility() == View.GONE) {
                throw new PlaybackException(PlaybackError.RENDERER_INITIALIZE_PARENT_VIEWGROUP_VISIBILITY_GONE,
                        "AndroidVideoSurface: Creation timed out, parent view group visibility is set to gone!");
            }
        }

        throw new PlaybackException(PlaybackError.RENDERER_INITIALIZE_TIMEOUT, "AndroidVideoSurface: Creation timed out!");
    }

    private boolean doesDefaultDisplaySupportSecureSurfaces() {
        final DisplayManager displayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        final Display display = displayManager != null ? displayManager.getDisplay(Display.DEFAULT_DISPLAY) : null;
        // The display must carry FLAG_SECURE; a missing DisplayManager or default display counts
        // as unsupported.
        return (display != null) && ((display.getFlags() & Display.FLAG_SECURE) == Display.FLAG_SECURE);
    }

    /**
     * Every assignment of mSurfaceView goes through here, on the UI thread while holding mMutex.
     */
    protected void setSurfaceView(@Nullable final SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }
}
