/*
 * Reports the device display size and HDMI connection state as display media events on the
 * MediaEventQueue; one event variant also carries the player size, the visible pixels and a
 * presentation mode. A snapshot starts when an HDMI audio plug broadcast arrives (once initialize
 * has registered the receiver) or when produce is called. Both paths only submit an EventRunnable
 * to mDisplayEventExecutor, and the runnable does the measuring and queueing off the calling
 * thread. When session-id reporting and the viewport reporter are both enabled, the runnable
 * queues a DisplayMediaEventV2; otherwise it queues the fuller DisplayMediaEvent. mIsConnected is
 * written by the broadcast handler and read by the runnable, while mIsRegistered is guarded by
 * mMutex.
 */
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
import com.amazon.avod.media.events.MediaEventProducer;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.MediaEventReporter;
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

/**
 * AloysiusDisplayReporter collects Display metrics from dynamically
 * changing properties (device connected, resolution changes, etc.)
 * and adds it to the queue. We use a couple of boolean flags along
 * with a standalone backgroundExecutor to isolate Display metric
 * events when we use our getRealDisplayMetrics() implementation.
 */
public class AloysiusDisplayReporter extends BroadcastReceiver implements MediaEventProducer, MediaEventReporter {
    /**
     * Broadcast action the receiver is registered for in initialize; its "state" extra sets
     * mIsConnected.
     */
    private static final String HDMI_AUDIO_PLUG_MEDIA = "android.media.action.HDMI_AUDIO_PLUG";
    /**
     * Name of the Display method looked up by reflection below API level 30.
     */
    private static final String PRIVATE_METHOD_GETMETRICS = "getRealMetrics";
    private final DisplayManager mDisplayManager;
    private final PlaybackDisplayContext mPlaybackDisplayContext;
    /**
     * Lock for mIsRegistered, so initialize and terminate do not interleave.
     */
    private final Object mMutex = new Object();
    private final MediaEventQueue mMediaEventQueue;
    private final Context mContext;
    /**
     * When true, the runnable sizes the display with getRealDisplayMetrics instead of the default
     * display's getMetrics.
     */
    private final boolean mShouldUseRealDisplayMetricsForReporting;

    /**
     * Last HDMI state taken from a broadcast; it stays false until a broadcast with state 1
     * arrives.
     */
    private boolean mIsConnected;
    /**
     * True between initialize and terminate, so terminate skips unregistering a receiver that was
     * never registered.
     */
    private boolean mIsRegistered;

    private ExecutorService mDisplayEventExecutor;
    private final WindowManager mWindowManager;
    /**
     * Together with mShouldUseViewportReporter, selects the reduced DisplayMediaEventV2 when both
     * flags are true.
     */
    private final boolean mShouldReportSessionId;
    private final boolean mShouldUseViewportReporter;

    /**
     * Create a new AloysiusDisplayReporter
     * @param mediaEventQueue The queue to publish events to
     * @param context The context to get system services from
     */
    public AloysiusDisplayReporter(@Nonnull final MediaEventQueue mediaEventQueue, @Nonnull final Context context) {
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
        mContext = Preconditions.checkNotNull(context, "context");
        // Both system services are looked up once here and reused for every snapshot.
        mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        mPlaybackDisplayContext =  PlaybackDisplayContext.getInstance();
        // Built with a fixed pool size of one, so snapshots are taken one at a time rather than in
        // parallel.
        this.mDisplayEventExecutor = ExecutorBuilder.newBuilderFor(this).withFixedThreadPoolSize(1)
                .withDefaultCoreThreadExpiry().build();
        // Configuration flags are read once here, so later config changes do not affect an
        // existing reporter.
        mShouldUseRealDisplayMetricsForReporting = AloysiusConfig.getInstance().shouldUseRealDisplayMetricsForReporting();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mShouldReportSessionId = AloysiusConfig.getInstance().shouldReportSessionId();
        mShouldUseViewportReporter = AloysiusConfig.getInstance().viewportReporterEnabled();
    }

    /**
     * Create a new AloysiusDisplayReporter
     * @param mediaEventQueue The queue to publish events to
     * @param context The context to get system services from
     * @param displayEventExecutor The executor the display events are collected on
     * @param shouldUseRealDisplayMetricsForReporting Whether getRealDisplayMetrics is used for the display size
     */
    public AloysiusDisplayReporter(@Nonnull final MediaEventQueue mediaEventQueue, @Nonnull final Context context,
            @Nonnull final ExecutorService displayEventExecutor, final boolean shouldUseRealDisplayMetricsForReporting) {
        // Same as the two-argument constructor, except that the executor and the real-metrics
        // choice are passed in rather than built or read from config.
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
        mContext = Preconditions.checkNotNull(context, "context");
        this.mDisplayEventExecutor = Preconditions.checkNotNull(displayEventExecutor, "displayEventExecutor");
        mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        mPlaybackDisplayContext =  PlaybackDisplayContext.getInstance();;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mShouldUseRealDisplayMetricsForReporting = shouldUseRealDisplayMetricsForReporting;
        mShouldReportSessionId = AloysiusConfig.getInstance().shouldReportSessionId();
        mShouldUseViewportReporter = AloysiusConfig.getInstance().viewportReporterEnabled();
    }

    /** Initialize hook responsible for Aloysius metric collecting. */
    @Override
    public void initialize() {
        synchronized (mMutex) {
            // Registration happens under the lock, and the flag is set only after registerReceiver
            // returns.
            mContext.registerReceiver(this, new IntentFilter(HDMI_AUDIO_PLUG_MEDIA));
            mIsRegistered = true;
        }
    }

    /** Terminate hook responsible for Aloysius metric collecting. */
    @Override
    public void terminate() {
        synchronized (mMutex) {
            // A second terminate, or one without a prior initialize, does nothing.
            if (mIsRegistered) {
                BroadcastReceiverUtils.unregisterReceiver(mContext, this);
                mIsRegistered = false;
            }
        }
    }

    /**
     * Called when an HDMI audio plug broadcast is received.
     * Collects metric and adds it to the MediaQueue.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a state extra of exactly 1 counts as connected; 0, any other value, or a missing
        // extra (read as -1) gives false.
        mIsConnected = (1 == intent.getIntExtra("state", -1));

        // The snapshot for this broadcast is taken after the new state has been stored.
        addEventToQueue();
    }

    /** {@inheritDoc} */
    @Override
    public void produce() {
        // Takes an on-demand snapshot with the last known connection state; mIsConnected is not
        // changed here.
        addEventToQueue();
    }

    /** Utility method for queueing up metrics. */
    private void addEventToQueue() {
        // Each call submits a new runnable, so N calls queue N display events; nothing is merged.
        mDisplayEventExecutor.execute(new EventRunnable());
    }

    /**
     * An inner class, so it reads the reporter's fields as they are when it runs, not as they were
     * when it was submitted.
     */
    class EventRunnable implements Runnable {
        /** Runs on the display event executor. */
        @Override
        public void run() {
            Activity activity = null;
            final DisplayMetrics metrics = new DisplayMetrics();
            // Display id 0 is the default display; these metrics give the size whenever real
            // display metrics are not requested.
            mDisplayManager.getDisplay(0).getMetrics(metrics);

            final DisplayMetricsUtils displayMetricsUtils = mShouldUseRealDisplayMetricsForReporting ?
                                                            getRealDisplayMetrics()
                                                            : new DisplayMetricsUtils(metrics.widthPixels, metrics.heightPixels);

            // Pixel count of the whole display (1920 × 1080 = 2,073,600), reported as both the
            // total and the visible pixels.
            final int totalDisplayPixels = displayMetricsUtils.getWidth() * displayMetricsUtils.getHeight();
            // The reduced event carries no player size, visible pixels or mode.
            if (mShouldReportSessionId && mShouldUseViewportReporter) {
                DisplayMediaEventV2.Builder builderV2 = new DisplayMediaEventV2.Builder()
                        .connected(mIsConnected)
                        .display(displayMetricsUtils.getWidth(), displayMetricsUtils.getHeight());
                mMediaEventQueue.add(builderV2.build());
            } else {
                final DisplayMediaEvent.Builder builder = new DisplayMediaEvent.Builder()
                        .connected(mIsConnected)
                        .display(displayMetricsUtils.getWidth(), displayMetricsUtils.getHeight())
                        .visible(totalDisplayPixels, totalDisplayPixels); // TODO: Track actual visible pixels

                // Player size comes from the playback view first, then the current video
                // resolution, then the full display size. Either the view holder or the view it
                // yields may be null.
                View playbackView = mPlaybackDisplayContext.getPlaybackView() != null ? mPlaybackDisplayContext.getPlaybackView().get() : null;
                if (playbackView != null) {
                    builder.player(playbackView.getWidth(), playbackView.getHeight());
                } else {
                    @Nullable final VideoResolution videoResolution = mPlaybackDisplayContext.getVideoResolution();
                    if (videoResolution != null) {
                        builder.player(videoResolution.getWidth(), videoResolution.getHeight());
                    } else {
                        builder.player(displayMetricsUtils.getWidth(), displayMetricsUtils.getHeight());
                    }
                }
                // mPlayer is always set here, because every branch above called player.
                final DisplayInfo player = builder.mPlayer;
                // Fullscreen needs an exact match: a 1920 × 1080 display with a 1280 × 720 view is
                // not fullscreen, while falling back to the display size always counts as
                // fullscreen.
                boolean isFullscreen = player.mWidth == displayMetricsUtils.getWidth()
                        && player.mHeight == displayMetricsUtils.getHeight();

                if (mPlaybackDisplayContext.getActivity() != null) {
                    activity = mPlaybackDisplayContext.getActivity().get();
                }

                // PictureInPicture mode was introduced in API level 26.
                if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activity.isInPictureInPictureMode()) {
                    builder.mode(DisplayMediaEvent.Mode.PictureInPicture);
                } else if (activity != null && activity.isInMultiWindowMode() || !isFullscreen) {
                    // Multi-window mode and picture-in-picture mode are two very different concepts
                    // TODO: evaluate splitscreen isFullscreen
                    builder.mode(DisplayMediaEvent.Mode.Embedded);
                } else {
                    // Reached only when the player fills the display and there is neither
                    // picture-in-picture nor multi-window mode.
                    builder.mode(DisplayMediaEvent.Mode.Fullscreen);
                }

                // Every path in this branch sets a mode, so the built event's mode is non-null.
                mMediaEventQueue.add(builder.build());
            }
        }

        /**
         * Returns the real display metrics; on API level 30+ the navigation bar and
         * display cutout insets are subtracted from the current window bounds.
         */
        private DisplayMetricsUtils getRealDisplayMetrics() {
            final int realDisplayWidth;
            final int realDisplayHeight;
            // On API 30+, the size is the current window's bounds minus the navigation bar and
            // display cutout insets on each axis: bounds of 1080 × 2400 with a 126-pixel bottom
            // bar and an 80-pixel top cutout give 1080 × 2194.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Rect windowBounds = mWindowManager.getCurrentWindowMetrics().getBounds();
                WindowMetrics currentMetrics = mWindowManager.getCurrentWindowMetrics();
                // Insets are counted even while the bars are hidden, so hiding the navigation bar
                // does not change the reported size.
                Insets insetsIgnoringVisibility = currentMetrics.getWindowInsets().getInsetsIgnoringVisibility(
                        WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
                int navBarWidth = insetsIgnoringVisibility.left + insetsIgnoringVisibility.right;
                int navBarHeight = insetsIgnoringVisibility.top + insetsIgnoringVisibility.bottom;
                Rect currentBounds = currentMetrics.getBounds();
                Size currentSize = new Size(currentBounds.width() - navBarWidth, currentBounds.height() - navBarHeight);
                return new DisplayMetricsUtils(currentSize.getWidth(), currentSize.getHeight());
            } else {
                // Below API 30, the Display method named PRIVATE_METHOD_GETMETRICS is called
                // through reflection.
                final Display display = mDisplayManager.getDisplay(0);
                Method realDisplayMetricsMethod;
                final DisplayMetrics realDisplayMetrics = new DisplayMetrics();

                // Try to get DisplayMetrics using reflection
                try {
                    realDisplayMetricsMethod = display.getClass().getMethod(PRIVATE_METHOD_GETMETRICS, DisplayMetrics.class);
                } catch (final SecurityException | NoSuchMethodException e) {
                    PlayerDLog.exceptionf(e, "Could not get %s method using reflection", PRIVATE_METHOD_GETMETRICS);
                    // A failed lookup is logged and leaves the method null, so the invoke step is
                    // skipped.
                    realDisplayMetricsMethod = null;
                }

                // Get real display metrics
                if (realDisplayMetricsMethod != null) {
                    try {
                        realDisplayMetricsMethod.invoke(display, realDisplayMetrics);
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                        // Failures are logged and swallowed, and the metrics object then keeps the
                        // values of a freshly constructed DisplayMetrics.
                        PlayerDLog.exceptionf(e, "Could not invoke %s method using reflection", PRIVATE_METHOD_GETMETRICS);
                    }
                }

                // Whatever the reflective call filled in, or the untouched defaults, becomes the
                // reported size.
                realDisplayWidth = realDisplayMetrics.widthPixels;
                realDisplayHeight = realDisplayMetrics.heightPixels;
                return new DisplayMetricsUtils(realDisplayWidth, realDisplayHeight);
            }
        }
    }

    /**
     * Immutable width and height pair used for both the display and the player size. The
     * constructor throws IllegalArgumentException for a negative value; zero is allowed.
     */
    static class DisplayInfo {
        private final int mWidth;
        private final int mHeight;

        private DisplayInfo(@Nonnegative final int width, @Nonnegative final int height) {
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
     * Reporting device display metrics
     */
    static class DisplayMediaEvent implements MediaEvent {

        /**
         * Chosen in EventRunnable.run from picture-in-picture state, multi-window state and
         * whether the player fills the display.
         */
        enum Mode {
            Fullscreen,
            Embedded,
            PictureInPicture
        }

        private final boolean mConnected;
        private final DisplayInfo mDisplay;
        /**
         * Player size, taken from the playback view, the video resolution or the display size, in
         * that order.
         */
        private final DisplayInfo mPlayer;
        /**
         * In events built by EventRunnable, the total and visible pixels both equal the full
         * display pixel count.
         */
        private final Visible mVisible;
        private final Mode mMode;

        /**
         * Copies whatever the builder holds; parts that were never set stay null.
         */
        private DisplayMediaEvent(@Nonnull final Builder builder) {
            mConnected = Preconditions.checkNotNull(builder, "builder").mConnected;
            mDisplay = builder.mDisplay;
            mPlayer = builder.mPlayer;
            mVisible = builder.mVisible;
            mMode = builder.mMode;
        }

        public boolean isConnected() {
            return mConnected;
        }

        @Nonnull
        public DisplayInfo getDisplay() {
            return mDisplay;
        }

        @Nonnull
        public DisplayInfo getPlayer() {
            return mPlayer;
        }

        @Nullable
        public Visible getVisible() {
            return mVisible;
        }

        @Override
        public MediaEventType getMediaEventType() {
            // DisplayMediaEventV2 reports the same Display type, so the type alone does not show
            // which class was built.
            return MediaEventType.Display;
        }

        @Nonnull
        public Mode getMode() {
            return mMode;
        }

        /**
         * Setters return the builder for chaining. Only mode rejects null, and build does not
         * check that display, player or mode were set.
         */
        private static class Builder {
            private boolean mConnected;
            private DisplayInfo mDisplay;
            private DisplayInfo mPlayer;
            private Visible mVisible;
            private Mode mMode;

            public Builder connected(boolean connected) {
                mConnected = connected;
                return this;
            }

            public Builder display(@Nonnegative final int width, @Nonnegative final int height) {
                mDisplay = new DisplayInfo(width, height);
                return this;
            }

            public Builder player(@Nonnegative final int width, @Nonnegative final int height) {
                mPlayer = new DisplayInfo(width, height);
                return this;
            }

            public Builder visible(@Nonnegative final int pixelsTotal, @Nonnegative final int pixelsVisible) {
                mVisible = new Visible(pixelsTotal, pixelsVisible);
                return this;
            }

            public Builder mode(@Nonnull final Mode mode) {
                mMode = Preconditions.checkNotNull(mode, "mode");
                return this;
            }

            public MediaEvent build() {
                return new DisplayMediaEvent(this);
            }
        }

        /**
         * Pixel counts that must not be negative; the constructor throws IllegalArgumentException
         * for negatives and does not compare the visible count with the total.
         */
        static class Visible {
            private final int mPixelsTotal;
            private final int mPixelsVisible;

            private Visible(@Nonnegative final int pixelsTotal, @Nonnegative final int pixelsVisible) {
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
    }
    /**
     * Holds a width and height without validation, so it can carry zero or negative values;
     * DisplayInfo rejects negative ones when they are passed to a builder.
     */
    static class DisplayMetricsUtils {
        private final int mWidth;
        private final int mHeight;

        public DisplayMetricsUtils(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }

    /**
     * Reduced display event with only the connection flag and the display size, queued when
     * session-id reporting and the viewport reporter are both enabled.
     */
    static class DisplayMediaEventV2 implements MediaEvent {
        private final boolean mConnected;
        private final DisplayInfo mDisplay;

        private DisplayMediaEventV2(@Nonnull final Builder builder) {
            mConnected = Preconditions.checkNotNull(builder, "builder").mConnected;
            mDisplay = builder.mDisplay;
        }
        public boolean isConnected() {
            return mConnected;
        }

        @Nonnull
        public DisplayInfo getDisplay() {
            return mDisplay;
        }

        @Override
        public MediaEventType getMediaEventType() {
            return MediaEventType.Display;
        }

        /**
         * Fields that were never set stay false or null when build is called.
         */
        private static class Builder {
            private boolean mConnected;
            private DisplayInfo mDisplay;

            /*
             * mConnected:  is true when display is streamed to HDMI
             */
            public Builder connected(boolean connected) {
                mConnected = connected;
                return this;
            }
            /*
             * mDisplay: two reported metrics are display width and height.
             */
            public Builder display(@Nonnegative final int width, @Nonnegative final int height) {
                mDisplay = new DisplayInfo(width, height);
                return this;
            }

            public MediaEvent build() {
                return new DisplayMediaEventV2(this);
            }
        }

    }


}
