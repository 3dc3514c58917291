package com.amazon.avod.media.framework.playback.util;

import android.view.ViewGroup;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.framework.config.PlaybackZoomConfig;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.amazon.avod.media.playback.util.VideoRegion;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;

import javax.annotation.Nonnull;

/**
 * This class provides a centralized way to calculate zoom levels within the context of video playback, and communicate to the clients:
 * <ul>
 * <li> zoom position (x, y)
 * <li> zoom size (width, height)
 * </ul>
 */
public class ZoomCalculator {
    /**
     * Returned for INVISIBLE levels: off-screen at -1,-1 with size 0x0, or 1x1 when the config
     * asks for a non-zero size.
     */
    private static final VideoRegion OFF_SCREEN_REGION = new VideoRegion(-1, -1, 0, 0);
    private static final VideoRegion OFF_SCREEN_REGION_NON_ZERO = new VideoRegion(-1, -1, 1, 1);
    /**
     * Tolerance for two checks: spotting the -1 "no aspect ratio" value, and treating screen and
     * video aspect ratios as equal.
     */
    private static final Double DELTA = 0.01;

    /**
     * Held weakly so the layout is not kept alive here; once it is collected, the device screen
     * size is used again.
     */
    private WeakReference<ViewGroup> mParentViewGroup;
    private int mVideoResolutionHeight;
    private int mVideoResolutionWidth;
    private boolean mInitialized;
    private PlaybackZoomLevel mCurrentLevel;
    private final boolean mInvisibleZoomHasNonZeroSize;
    private final VideoRegion mScreenVideoRegion;
    private final int mScreenWidth;
    private final int mScreenHeight;
    private final boolean mRoundFloats;

    public ZoomCalculator(@Nonnull final DeviceConfiguration deviceConfig,
                          final boolean invisibleZoomHasNonZeroSize,
                          final boolean roundFloats) {
        mInitialized = false;
        mCurrentLevel = PlaybackZoomLevel.NATIVE;
        mScreenWidth = deviceConfig.getScreenWidth();
        mScreenHeight = deviceConfig.getScreenHeight();
        mScreenVideoRegion = new VideoRegion(0, 0, mScreenWidth, mScreenHeight);
        mInvisibleZoomHasNonZeroSize = invisibleZoomHasNonZeroSize;

        // used to transform fractional zoom width and height values into integers
        mRoundFloats = roundFloats;
    }

    public ZoomCalculator(@Nonnull final DeviceConfiguration deviceConfiguration) {
        this(deviceConfiguration,
                PlaybackZoomConfig.getInstance().doesInvisibleZoomHaveNonZeroSize(),
                PlaybackZoomConfig.getInstance().getRoundFloats());
    }

    @Nonnull
    public VideoRegion getVideoRegionForScreenSize() {
        return mScreenVideoRegion;
    }

    /**
     * Override the screen size used in calculations with the parent view group's dimensions,
     * whenever that view group is still alive and has a positive size.
     * @param tvParentArrayLayout the layout that contains the surface.
     */
    public void setParentLayoutOverride(@Nonnull final ViewGroup tvParentArrayLayout) {
        mParentViewGroup = new WeakReference<>(Preconditions.checkNotNull(tvParentArrayLayout, "parentViewGroup"));
    }

    /**
     * Must run before getVideoRegion, which divides by these dimensions. Height is derived from
     * width, e.g. width 1920 with aspect ratio 2.0 gives height 960.
     */
    public void initialize(@Nonnull final VideoResolution videoResolution) {
        mVideoResolutionWidth = videoResolution.getWidth();
        // an aspect ratio of -1 means none was given; fall back to the raw height
        if (Math.abs(videoResolution.getAspectRatio() - -1.0) > DELTA) {
            mVideoResolutionHeight = doubleToInt(mVideoResolutionWidth / videoResolution.getAspectRatio());
        } else {
            mVideoResolutionHeight = videoResolution.getHeight();
        }
        mInitialized = true;
    }

    /**
     * Only the height changes; a -1 ratio leaves it as it is.
     */
    public void changePictureAspectRatio(final double pictureAspectRatio) {
        Preconditions.checkState(mInitialized, "Cannot change picture aspect ratio before initialization!");
        if (Math.abs(pictureAspectRatio - -1.0) > DELTA) {
              mVideoResolutionHeight = doubleToInt(mVideoResolutionWidth / pictureAspectRatio);
        }
    }

    /**
     * A layout reports 0 before it is measured, so only a positive size overrides the device
     * screen.
     */
    private int getUsableScreenWidth() {
        final ViewGroup parentLayout = (mParentViewGroup != null) ? mParentViewGroup.get() : null;
        return (parentLayout != null && parentLayout.getWidth() > 0) ? parentLayout.getWidth() : mScreenWidth;
    }

    private int getUsableScreenHeight() {
        final ViewGroup parentLayout = (mParentViewGroup != null) ? mParentViewGroup.get() : null;
        return (parentLayout != null && parentLayout.getHeight() > 0) ? parentLayout.getHeight() : mScreenHeight;
    }

    @Nonnull
    public VideoRegion getVideoRegion(@Nonnull final PlaybackZoomLevel requestedLevel) {
        Preconditions.checkArgument(requestedLevel != PlaybackZoomLevel.NO_ZOOM,
                "No zoom is not supported by the ZoomCalculator.");

        PlaybackZoomLevel newLevel = requestedLevel;
        // Stores the requested level, so after the FULL_SCREEN substitution below this still
        // reports FULL_SCREEN.
        mCurrentLevel = newLevel;

        if (newLevel.getZoomLevel() == PlaybackZoomLevel.ZoomLevel.INVISIBLE){
            if (mInvisibleZoomHasNonZeroSize) {
                return OFF_SCREEN_REGION_NON_ZERO;
            }
            return OFF_SCREEN_REGION;
        }

        if (newLevel == PlaybackZoomLevel.FULL_SCREEN) {
            newLevel = getZoomLevelForFullScreen();
        }

        // the H and V scaling we need in order to fit the video in the screen
        final double scaleW = (double) getUsableScreenWidth() / mVideoResolutionWidth;
        final double scaleH = (double) getUsableScreenHeight() / mVideoResolutionHeight;
        final double videoAspectRatio = (double) mVideoResolutionWidth / mVideoResolutionHeight;

        double newZoomScale;

        // NATIVE -> will take the min scale between width and height (to not scale up)
        if (newLevel.getZoomLevel() == PlaybackZoomLevel.ZoomLevel.NATIVE) {
            newZoomScale = Math.min(scaleW, scaleH);

        } else if (newLevel.getZoomLevel() == PlaybackZoomLevel.ZoomLevel.FULL_SCREEN) {
            newZoomScale = Math.max(scaleW, scaleH);

        // zoom ratios below the NO_ZOOM ratio scale the fitted size by that ratio
        } else if (newLevel.getZoomRatio() < PlaybackZoomLevel.NO_ZOOM.getZoomRatio() ) {
            newZoomScale = Math.min(scaleW, scaleH);
            newZoomScale *= newLevel.getZoomRatio();

        } else {
            // Dividing the larger of the zoom ratio and video aspect ratio by the smaller keeps
            // the factor at 1 or more. E.g. 2.39 on 16:9 video (1.78) enlarges the fill scale
            // about 1.34 times.
            final double maxNewZoomAR = Math.max(newLevel.getZoomRatio(), videoAspectRatio);
            final double minNewZoomAR = Math.min(newLevel.getZoomRatio(), videoAspectRatio);


            // will choose the max scale, so that the video "fills" the screen
            newZoomScale = Math.max(scaleW, scaleH) * (maxNewZoomAR / minNewZoomAR);
        }

        final int zoomedHeight = doubleToInt(mVideoResolutionHeight * newZoomScale);
        final int zoomedWidth = doubleToInt(mVideoResolutionWidth * newZoomScale);

        // we need to center the zoomed region
        final int zoomedTopLeftY = (getUsableScreenHeight() - zoomedHeight) / 2;
        final int zoomedTopLeftX = (getUsableScreenWidth() - zoomedWidth) / 2;

        return new VideoRegion(zoomedTopLeftY, zoomedTopLeftX, zoomedWidth, zoomedHeight);
    }

    @Nonnull
    public PlaybackZoomLevel getCurrentZoomLevel() {
        return mCurrentLevel;
    }

    /**
     * When the aspect ratios match, scaleW equals scaleH, so plain full screen would look the same
     * as NATIVE. A 2.39:1 zoom is used instead.
     */
    private PlaybackZoomLevel getZoomLevelForFullScreen() {
        PlaybackZoomLevel returnZoomLevel = PlaybackZoomLevel.FULL_SCREEN;

        final double screenAspectRatio = (double) getUsableScreenWidth() / getUsableScreenHeight();
        final double videoAspectRatio = (double) mVideoResolutionWidth / mVideoResolutionHeight;

        // When the screen and video aspect ratios nearly match, use a fixed 2.39:1 ratio instead of full screen.
        if (DELTA > Math.abs(screenAspectRatio - videoAspectRatio)) {
            returnZoomLevel = PlaybackZoomLevel.RATIO_239_1;
            PlayerDLog.logf("Adjusting custom zoom for screen %dx%d, and video %dx%d",
                    getUsableScreenWidth(), getUsableScreenHeight(),
                    mVideoResolutionWidth, mVideoResolutionHeight);
        }
        return returnZoomLevel;
    }

    /**
     * Truncates toward zero unless rounding is enabled, e.g. 1079.6 becomes 1079, or 1080 with
     * rounding.
     */
    private int doubleToInt(final double input) {
        return mRoundFloats ? (int)Math.round(input) : (int)input;
    }
}
