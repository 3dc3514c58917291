package com.amazon.avod.media.playback.reporting.aloysius;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.MediaEventContext;
import com.amazon.avod.media.events.MediaEventProducer;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.util.BroadcastReceiverUtils;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Singleton;

/**
 * The aloysius viewport reporter.
 * This class is responsible to create and post ViewportMediaEvent to aloysius.
 */
@Singleton
public class AloysiusViewportReporter extends BroadcastReceiver implements MediaEventProducer {
    @Nonnull
    private final MediaEventQueue mMediaEventQueue;
    @Nonnull
    private final Context mContext;

    /**
     * A single worker thread keeps metric gathering off the caller's thread, where broadcasts
     * arrive on the main thread, and runs the requests one at a time in order.
     */
    private final ExecutorService mViewPortEventExecutor; // to avoid using the Main thread
    /**
     * Set by setMediaEventContext and read on the worker thread when each event is posted. Until
     * it is set, events are posted with a null context.
     */
    @Nullable
    private MediaEventContext mMediaEventContext;

    private final DisplayManager mDisplayManager;
    private final PlaybackDisplayContext mPlaybackDisplayContext;
    private final WindowManager mWindowManager;

    /**
     * Guards mIsRegistered so that registering and unregistering the receiver are not interleaved.
     */
    private final Object mMutex = new Object();

    private boolean mIsRegistered;
    private final boolean mShouldUseRealDisplayMetricsForReporting;
    private final boolean mShouldReportSessionId;
    private final boolean mViewportReporterEnabled;
    private final boolean mShouldListenToMediaBroadcast;

    /**
     * Broadcast action for HDMI audio plug changes; each one triggers a fresh viewport event.
     */
    private static final String HDMI_AUDIO_PLUG_MEDIA = "android.media.action.HDMI_AUDIO_PLUG";
    private static final String PRIVATE_METHOD_GETMETRICS = "getRealMetrics";

    /**
     * Creates a new ViewportReporter instance. The broadcast receiver is registered in initialize()
     * and unregistered in terminate().
     *
     * @param mediaEventQueue The MediaEventQueue to add events to
     * @param context the context of the app.
     * @param displayManager the displayManager of the app.
     * @param playbackDisplayContext the playbackDisplayContext to retrieve player info required in the event.
     * @param windowManager the windowManager of the app.
     * @param aloysiusConfig the aloysiusConfig object that holds the dynamic aloysius config values.
     * @param shouldListenToMediaBroadcast if true, the HDMI listener will be registered for 'media_broadcast' actions.
     */
    public AloysiusViewportReporter
            (
                    @Nonnull final MediaEventQueue mediaEventQueue,
                    @Nonnull final Context context,
                    @Nonnull final DisplayManager displayManager,
                    @Nonnull final PlaybackDisplayContext playbackDisplayContext,
                    @Nonnull final WindowManager windowManager,
                    @Nonnull final AloysiusConfig aloysiusConfig,
                    final boolean shouldListenToMediaBroadcast
            ) {
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
        mContext = Preconditions.checkNotNull(context, "context");
        mViewPortEventExecutor = ExecutorBuilder.newBuilderFor(this)
                .withFixedThreadPoolSize(1)
                .withDefaultCoreThreadExpiry()
                .build();
        mDisplayManager = Preconditions.checkNotNull(displayManager, "displayManager");
        mPlaybackDisplayContext = Preconditions.checkNotNull(playbackDisplayContext, "playbackDisplayContext");
        mWindowManager = Preconditions.checkNotNull(windowManager, "windowManager");
        // The flags are read from config once, here, so later config changes do not reach this
        // instance.
        mShouldUseRealDisplayMetricsForReporting = Preconditions.checkNotNull(aloysiusConfig, "aloysiusConfig")
                .shouldUseRealDisplayMetricsForReporting();
        mShouldReportSessionId = aloysiusConfig.shouldReportSessionId();
        mViewportReporterEnabled = aloysiusConfig.viewportReporterEnabled();
        mShouldListenToMediaBroadcast = shouldListenToMediaBroadcast;
    }

    /**
     * Convenience constructor using the system services of the given context.
     */
    public AloysiusViewportReporter(@Nonnull final MediaEventQueue mediaEventQueue, @Nonnull final Context context, final boolean shouldListenToMediaBroadcast) {
        // A null from getSystemService fails the null checks in the main constructor.
        this(mediaEventQueue,
                context,
                (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE),
                PlaybackDisplayContext.getInstance(),
                (WindowManager)context.getSystemService(Context.WINDOW_SERVICE),
                AloysiusConfig.getInstance(),
                shouldListenToMediaBroadcast
        );
    }

    /**
     * Every matching broadcast posts an event without the enabled check that produce applies.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        addEventToQueue();
    }

    /**
     * Produces and adds one or more media events.
     */
    @Override
    public void produce() {
        // Both the session id flag and the viewport flag must be true, otherwise produce posts
        // nothing.
        if (isViewportReporterEnabled()) {
            addEventToQueue();
        }
    }

    /**
     * Initiates the object as necessary.
     */
    @Override
    public void initialize() {
        synchronized (mMutex) {
            // With broadcast listening off, nothing is registered and terminate has nothing to
            // undo.
            if (mShouldListenToMediaBroadcast) {
                mContext.registerReceiver(this,
                    new IntentFilter(HDMI_AUDIO_PLUG_MEDIA));
                mIsRegistered = true;
            }
        }
    }

    /**
     * Un-initiates the object as necessary.
     */
    @Override
    public void terminate() {
        synchronized (mMutex) {
            // Unregisters only what initialize registered, so terminate may be called without a
            // prior initialize, or more than once.
            if (mIsRegistered) {
                BroadcastReceiverUtils.unregisterReceiver(mContext,
                        this);
                mIsRegistered = false;
            }
        }
    }

    /**
     * The event is built and queued on the worker thread, not on the caller's thread.
     */
    private void addEventToQueue() {
        mViewPortEventExecutor.execute(new EventRunnable());
    }

    @Override
    public void addMediaEvent(@Nonnull final MediaEvent mediaEvent, @Nullable final MediaEventContext mediaEventContext) {
        // The context is passed through as given and may be null.
        mMediaEventQueue.add(Preconditions.checkNotNull(mediaEvent, "mediaEvent"), mediaEventContext);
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

    private boolean isViewportReporterEnabled() {
        return mShouldReportSessionId && mViewportReporterEnabled;
    }

    /**
     * ViewportMediaEvent, to be consumed by Aloysius.
     */
    static class ViewportMediaEvent implements MediaEvent {
        @Nonnull private final ViewPortInfo mPlayer;
        @Nullable private final Visible mVisible;
        @Nullable private final ViewportMediaEvent.Mode mMode;

        /**
         * Create an instance of {@link com.amazon.avod.media.playback.reporting.aloysius.AloysiusViewportReporter.ViewportMediaEvent}.
         * @param baseBuilder the builder used to build the ViewportMediaEvent.
         */
        public ViewportMediaEvent(@Nonnull final Builder baseBuilder) {
            // Fields are taken as set on the builder; only the builder's setters check their
            // values.
            mPlayer = baseBuilder.mPlayer;
            mVisible = baseBuilder.mVisible;
            mMode = baseBuilder.mMode;
        }

        /**
         * Get the player viewport.
         * @return the player viewport.
         */
        @Nonnull
        public ViewPortInfo getPlayer() {
            return mPlayer;
        }

        /**
         * Get the content visibility in the user view port.
         * @return the content visibility in the user view port, null if not available.
         */
        @Nullable
        public Visible getVisible() {
            return mVisible;
        }

        /**
         * Get the playback mode.
         * @return the playback mode, that is fullscreen, embedded, picture in picture, etc. null of not available.
         */
        @Nullable
        public ViewportMediaEvent.Mode getMode() {
            return mMode;
        }

        @Nonnull
        @Override
        public MediaEvent.MediaEventType getMediaEventType() {
            return MediaEvent.MediaEventType.Viewport;
        }

        /**
         * Builder for constructing a {@link com.amazon.avod.media.playback.reporting.aloysius.AloysiusViewportReporter.ViewportMediaEvent}.
         */
        private static class Builder {
            /**
             * EventRunnable reads mPlayer directly to compare it with the screen size before
             * build.
             */
            private ViewPortInfo mPlayer;
            private Visible mVisible;
            private ViewportMediaEvent.Mode mMode;

            /**
             * Set the player view port information.
             *
             * @param width the player width.
             * @param height the player height.
             * @return the builder.
             */
            @Nonnull
            public Builder player(@Nonnegative final int width, @Nonnegative final int height) {
                // A negative width or height throws IllegalArgumentException from ViewPortInfo.
                mPlayer = new ViewPortInfo(width, height);
                return this;
            }

            /**
             * Set the information about the visible content.
             * @param pixelsTotal The total number of pixles of content
             * @param pixelsVisible The total number of pixels visible.
             * @return The builder
             */
            @Nonnull
            public Builder visible(@Nonnegative final int pixelsTotal, @Nonnegative final int pixelsVisible) {
                mVisible = new Visible(pixelsTotal, pixelsVisible);
                return this;
            }


            @Nonnull
            public Builder mode(@Nonnull final ViewportMediaEvent.Mode mode) {
                mMode = Preconditions.checkNotNull(mode, "mode");
                return this;
            }

            public MediaEvent build() {
                return new ViewportMediaEvent(this);
            }
        }

        /**
         * The viewport player information.
         */
        static class ViewPortInfo {
            private final int mWidth;
            private final int mHeight;

            private ViewPortInfo(@Nonnegative final int width, @Nonnegative final int height) {
                // Zero is allowed; only negative sizes are rejected.
                Preconditions.checkArgument(width >= 0, "width must be non negative");
                Preconditions.checkArgument(height >= 0, "height must be non negative");
                mWidth = width;
                mHeight = height;
            }

            @Nonnegative
            public int getWidth() {
                return mWidth;
            }

            @Nonnegative
            public int getHeight() {
                return mHeight;
            }
        }

        /**
         * The number of content pixels visible within the viewport.
         */
        static class Visible {
            private final int mPixelsTotal;
            private final int mPixelsVisible;


            private Visible(@Nonnegative final int pixelsTotal, @Nonnegative final int pixelsVisible) {
                // Zero is allowed for both counts.
                Preconditions.checkArgument(pixelsTotal >= 0, "pixelsTotal must be non negative");
                Preconditions.checkArgument(pixelsVisible >= 0, "pixelsVisible must be non negative");
                mPixelsTotal = pixelsTotal;
                mPixelsVisible = pixelsVisible;
            }

            @Nonnegative
            public int getPixelsTotal() {
                return mPixelsTotal;
            }

            @Nonnegative
            public int getPixelsVisible() {
                return mPixelsVisible;
            }
        }

        /**
         * The runnable below only ever sets the first three values.
         */
        enum Mode {
            Fullscreen, Embedded, PictureInPicture, Hidden
        }
    }

    /**
     * A plain pixel width and height pair with no checks on the values.
     */
    static class DisplayMetricsUtils {
        private final int mWidth;
        private final int mHeight;

        public DisplayMetricsUtils(final int width, final int height) {
            this.mWidth = width;
            this.mHeight = height;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }

    /**
     * A runnable class to gather the required information for viewport reporting, create viewport media event and add the event to the queue
     */
    class EventRunnable implements Runnable {

        /** Runs in the background thread */
        @Override
        public void run() {
            // The default display metrics are read on every run, even when real metrics replace
            // them.
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            mDisplayManager.getDisplay(Display.DEFAULT_DISPLAY).getMetrics(displayMetrics);
            // With the flag on, the size comes from window bounds or reflected real metrics; with
            // it off, from getMetrics of the default display.
            final DisplayMetricsUtils realMetrics = mShouldUseRealDisplayMetricsForReporting ?
                    getRealDisplayMetrics() : new DisplayMetricsUtils(displayMetrics.widthPixels, displayMetrics.heightPixels);

            // For example, 1920 x 1080 gives 2,073,600 pixels.
            final int pixelsTotal = realMetrics.getHeight() * realMetrics.getWidth();

            // Visible is always reported as the whole screen, so both counts are equal.
            final ViewportMediaEvent.Builder eventBuilder = new ViewportMediaEvent.Builder()
                    .visible(pixelsTotal, pixelsTotal);

            // The player viewport is taken from the playback view if available, otherwise from the
            // video resolution, and finally from the display metrics.
            final View playerView = mPlaybackDisplayContext.getPlaybackView() != null ? mPlaybackDisplayContext.getPlaybackView().get() : null;

            // A view that is still referenced is used even before layout, when its width and
            // height can both be zero.
            if (playerView != null) {
                eventBuilder.player(playerView.getWidth(), playerView.getHeight());
            } else {
                final VideoResolution videoResolution = mPlaybackDisplayContext.getVideoResolution();
                if (videoResolution != null) {
                    eventBuilder.player(videoResolution.getWidth(), videoResolution.getHeight());
                } else {
                    eventBuilder.player(realMetrics.getWidth(), realMetrics.getHeight());
                }
            }

            // Player is in fullscreen mode; otherwise, player is in embedded viewport mode
            final ViewportMediaEvent.ViewPortInfo playerViewportInfo = eventBuilder.mPlayer;
            // Exact pixel equality. For example, a 1920x1080 view against a 1920x1080 result
            // counts as fullscreen, while a 1920x1032 view does not.
            final boolean isPlayerViewportSameAsRealSize = playerViewportInfo.mWidth == realMetrics.getWidth() && playerViewportInfo.mHeight == realMetrics.getHeight();
            final Activity activity = mPlaybackDisplayContext.getActivity() != null ? mPlaybackDisplayContext.getActivity().get() : null;

            // Picture-in-picture takes precedence over the other modes, and it is only checked on
            // O and later.
            if (activity != null
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && activity.isInPictureInPictureMode()) {
                eventBuilder.mode(ViewportMediaEvent.Mode.PictureInPicture);
            } else if (activity != null && activity.isInMultiWindowMode() || !isPlayerViewportSameAsRealSize) {
                eventBuilder.mode(ViewportMediaEvent.Mode.Embedded);
            } else {
                eventBuilder.mode(ViewportMediaEvent.Mode.Fullscreen);
            }

            final MediaEvent mediaEvent = eventBuilder.build();
            // The context used is the one current when the task runs, not when it was requested.
            addMediaEvent(mediaEvent, mMediaEventContext);
        }

        @SuppressWarnings("ObsoleteSdkInt")
        private DisplayMetricsUtils getRealDisplayMetrics() {

            // On R and later the size is the window bounds minus the navigation bar and cutout
            // insets, counted even when they are hidden. For example, 1080x2400 bounds with a 126
            // px bottom inset give 1080x2274.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                final Rect actualSizeScreenRect = mWindowManager.getCurrentWindowMetrics()
                        .getBounds();

                final WindowMetrics windowMetrics = mWindowManager.getCurrentWindowMetrics();
                final Insets insets = windowMetrics.getWindowInsets()
                        .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
                final int insetsWidth = insets.right + insets.left;
                final int insetsHeight = insets.top + insets.bottom;

                // Window bounds minus navigation bar and display cutout insets
                final Rect bounds = windowMetrics.getBounds();
                final Size realMetrics =  new Size(bounds.width() - insetsWidth,
                        bounds.height() - insetsHeight);

                return new DisplayMetricsUtils(realMetrics.getWidth(), realMetrics.getHeight());
            }

                int realWidth, realHeight;

                final Display display = mDisplayManager.getDisplay(Display.DEFAULT_DISPLAY);
                final DisplayMetrics displayMetricsWithDecor = new DisplayMetrics();
                // Before R, the size comes from the Display method named by
                // PRIVATE_METHOD_GETMETRICS, found by reflection on the display's class.
                Method getRealMetricsMethod = null;
                try {
                    getRealMetricsMethod = display.getClass().getMethod(PRIVATE_METHOD_GETMETRICS, DisplayMetrics.class);
                } catch (SecurityException | NoSuchMethodException exception) {
                    PlayerDLog.exceptionf(exception, "Could not get %s method using reflection", PRIVATE_METHOD_GETMETRICS);
                }

                // If the lookup or the call fails, the error is only logged, and the size reported
                // is whatever the unfilled DisplayMetrics holds.
                if (getRealMetricsMethod != null) {
                    try {
                        getRealMetricsMethod.invoke(display, displayMetricsWithDecor);
                    } catch (IllegalArgumentException | IllegalAccessException
                            | InvocationTargetException exception) {
                        PlayerDLog.exceptionf(exception, "Could not invoke %s method using reflection", PRIVATE_METHOD_GETMETRICS);
                    }
                }
                realWidth = displayMetricsWithDecor.widthPixels;
                realHeight = displayMetricsWithDecor.heightPixels;


            return new DisplayMetricsUtils(realWidth, realHeight);
        }

    }
}
