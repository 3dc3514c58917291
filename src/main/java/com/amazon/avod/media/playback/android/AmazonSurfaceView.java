package com.amazon.avod.media.playback.android;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceControl;
import android.view.SurfaceView;
import android.window.SurfaceSyncGroup;

import com.amazon.avod.media.framework.config.AmazonSurfaceViewConfig;

/**
 * SurfaceView that can either fit the video to the screen while keeping its aspect ratio or use fixed dimensions.
 */
public class AmazonSurfaceView extends SurfaceView implements FixedDimensionView {
    private static final String SURFACE_SYNC_GROUP_NAME = "amazon-surface-sync";

    /**
     * Zero or less means the aspect ratio is unknown, and fit-to-screen then falls back to default
     * measuring. Only setFixedDimensions sets it, and only when both sizes are positive.
     */
    private float mVideoAspectRatio = 0f;
    /**
     * -1 means unset. Fixed sizing applies only when both sizes are zero or more and fit-to-screen
     * is off, so 0x0 is a valid fixed size.
     */
    private int mFixedWidth = -1;
    private int mFixedHeight = -1;
    private boolean mFitToScreen;
    /**
     * Only created on Android 14 (API 34): syncs the surface with the root surface when its size changes.
     * A new sync group is created for each size change and marked ready on the next invalidate().
     */
    private final SurfaceSyncHelper surfaceSyncHelper = Build.VERSION.SDK_INT == 34 ? new SurfaceSyncHelper() : null;

    public AmazonSurfaceView(final Context context) {
        super(context);

        final AmazonSurfaceViewConfig surfaceViewConfig = AmazonSurfaceViewConfig.getInstance();
        // The lifecycle change needs API 34 or later and must also be enabled in config. Otherwise
        // the platform default lifecycle is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && surfaceViewConfig.isUpsideDownCakeFeaturesEnabled()) {
           Api34.setSurfaceLifecycleToFollowsAttachment(this);
        }
    }


    private static class SurfaceSyncHelper {
        private SurfaceSyncGroup surfaceSyncGroup;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public void onSurfaceSizeChanged(SurfaceView surfaceView) {
            // The sync is started later on the main thread. The root surface control is read at
            // that time, so if the view is not attached then, no sync group is created.
            mainHandler.post(() -> {
                final AttachedSurfaceControl attachedSurfaceControl = surfaceView.getRootSurfaceControl();
                if (attachedSurfaceControl != null) {
                    surfaceSyncGroup = new SurfaceSyncGroup(SURFACE_SYNC_GROUP_NAME);
                    final boolean success = surfaceSyncGroup.add(attachedSurfaceControl, () -> {
                    });

                    // only send a barrier & new frame if we have successfully started sync process
                    if (success) {
                        // invalidate() is overridden below, so this call marks the group just
                        // created ready and clears it.
                        surfaceView.invalidate();
                        // apply the sync with an empty transaction on the next draw
                        attachedSurfaceControl.applyTransactionOnDraw(new SurfaceControl.Transaction());
                    }
                }
            });
        }

        /**
         * Marks the pending sync group ready, if any, and clears it.
         */
        public void maybeMarkSyncReadyAndClear() {
            if (surfaceSyncGroup != null) {
                surfaceSyncGroup.markSyncReady();
                surfaceSyncGroup = null;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The helper is non-null only on API 34, so the null check covers every other API level.
        if (Build.VERSION.SDK_INT == 34) {
            if (surfaceSyncHelper != null) {
                surfaceSyncHelper.onSurfaceSizeChanged(this);
            }
        }

    }

    /**
     * Also marks a pending surface sync as ready on Android 14.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        // only done on Android API 34; the helper is null elsewhere, the outer check shows the intent
        if (Build.VERSION.SDK_INT == 34) {
            if (surfaceSyncHelper != null) {
                surfaceSyncHelper.maybeMarkSyncReadyAndClear();
            }
        }
    }

    private static class Api34 {
        public static void setSurfaceLifecycleToFollowsAttachment(
                final SurfaceView surfaceView) {
            // The surface is created and destroyed with window attachment rather than with
            // visibility.
            surfaceView.setSurfaceLifecycle(SURFACE_LIFECYCLE_FOLLOWS_ATTACHMENT);
        }
    }

    @Override
    public void setFixedDimensions(final int width, final int height) {
        mFixedWidth = width;
        mFixedHeight = height;
        // Fixed dimensions turn fit-to-screen off. A later setFitToScreen(true) scales using the
        // ratio derived here.
        mFitToScreen = false;

        // A zero or negative size leaves the previous aspect ratio unchanged.
        if (mFixedWidth > 0 && mFixedHeight > 0) {
            mVideoAspectRatio = (float) mFixedWidth / mFixedHeight;
        }

        requestLayout();
    }

    @Override
    public void setFitToScreen(final boolean fitToScreen) {
        mFitToScreen = fitToScreen;
        requestLayout();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Fit-to-screen takes priority over fixed dimensions.
        if (mFitToScreen) {
            // Try to scale the video

            // Do nothing if we don't have a known aspect ratio
            if (mVideoAspectRatio <= 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            // These are the results of default measuring for the current specs. If either is 0,
            // the default measuring in the else branch is used.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            final int width = getMeasuredWidth();
            final int height = getMeasuredHeight();

            if (width > 0 && height > 0) {
                final float screenAspectRatio = (float) width / height;
                final float relativeAspectRatio = mVideoAspectRatio / screenAspectRatio;

                // We've been given approximately the same amount of horizontal/vertical space,
                // just use the measured/specified size
                if (Math.abs(relativeAspectRatio - 1f) <= 0.01f) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }

                int desiredWidth = width;
                int desiredHeight = height;

                // video wider than the view: shrink the height, otherwise shrink the width
                if (relativeAspectRatio > 1f) {
                    // Example: 16:9 video in a 1080x1080 view gives relative 1.78, so height is
                    // 1080 / 1.78 = 607 after truncation. A 4:3 video in a 1920x1080 view gives
                    // relative 0.75, so width is 1080 * 1.33 = 1440.
                    desiredHeight = (int) (width / mVideoAspectRatio);
                } else {
                    desiredWidth = (int) (height * mVideoAspectRatio);
                }

                final int widthMeasureSpecExact =
                    MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
                final int heightMeasureSpecExact =
                    MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);

                super.onMeasure(widthMeasureSpecExact, heightMeasureSpecExact);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else if (mFixedWidth >= 0 && mFixedHeight >= 0) {
            // The width and height have explicitly been set by the caller
            setMeasuredDimension(mFixedWidth, mFixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
