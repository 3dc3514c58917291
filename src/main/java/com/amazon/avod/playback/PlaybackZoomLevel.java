package com.amazon.avod.playback;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility class designed to abstract the zoom level and the zoom ratio.
 * The zoom level can either be NO_ZOOM, NATIVE, FULL_SCREEN or CUSTOM. NO_ZOOM has a ratio of
 * 1.0. NATIVE means that no additional zoom is applied to the ratio of the content.
 *
 * WINDOW_BOXING makes sure the content has a 0.85 ratio
 *
 * Finally, the CUSTOM level allows any value to be used as zoom ratio.
 *
 */
public class PlaybackZoomLevel {

    /**
     * Shared instances. getZoomLevelFromName returns these, so identity comparison against them
     * works for named levels.
     */
    public static final PlaybackZoomLevel NO_ZOOM = new PlaybackZoomLevel(ZoomLevel.NO_ZOOM);
    public static final PlaybackZoomLevel NATIVE = new PlaybackZoomLevel(ZoomLevel.NATIVE);
    public static final PlaybackZoomLevel FULL_SCREEN = new PlaybackZoomLevel(ZoomLevel.FULL_SCREEN);
    public static final PlaybackZoomLevel WINDOW_BOXING = new PlaybackZoomLevel(ZoomLevel.WINDOW_BOXING);
    /**
     * Preset CUSTOM levels. For example, 1.85f gives getZoomLevel() CUSTOM and getZoomRatio()
     * 1.85.
     */
    public static final PlaybackZoomLevel RATIO_185_1 = new PlaybackZoomLevel(1.85f);
    public static final PlaybackZoomLevel RATIO_235_1 = new PlaybackZoomLevel(2.35f);
    public static final PlaybackZoomLevel RATIO_239_1 = new PlaybackZoomLevel(2.39f);
    public static final PlaybackZoomLevel INVISIBLE = new PlaybackZoomLevel(ZoomLevel.INVISIBLE);

    private final ZoomLevel mZoomLevel;
    /**
     * Not final because the float constructor assigns it after delegating. NATIVE, FULL_SCREEN and
     * INVISIBLE never set it, so their ratio reads 0.0f.
     */
    private float mZoomRatio;

    private PlaybackZoomLevel(final ZoomLevel zoomLevel) {
        mZoomLevel = zoomLevel;
        
        if (mZoomLevel == ZoomLevel.NO_ZOOM) {
            mZoomRatio = 1.0f;
        }
        
        if (mZoomLevel == ZoomLevel.WINDOW_BOXING) {
            mZoomRatio = 0.85f;
        }
    }
    
    /**
     * Any float is accepted with no range check, and the level is always CUSTOM.
     */
    public PlaybackZoomLevel(final float zoomRatio) {
        this(ZoomLevel.CUSTOM);
        mZoomRatio = zoomRatio;
    }
    
    public enum ZoomLevel {
        NO_ZOOM,
        NATIVE,
        FULL_SCREEN,
        WINDOW_BOXING,
        CUSTOM,
        INVISIBLE
    }

    public ZoomLevel getZoomLevel() {
        return mZoomLevel;
    }

    /**
     * Zoom ratios can be defined when using the CUSTOM level. The benefit is that the developper
     * can use any ratio he wants.
     *
     * In order to create a CUSTOM zoom level, one can do this:
     *
     *      new PlaybackZoomLevel(1.85f);
     *
     * Note that zoom ratios are either lower than 1.0f, when a zoom out is applied, or greater than 1.0f
     * when a zoom in is applied.
     *
     * @return ratio to which the player size must be set
     */
    public float getZoomRatio() {
        return mZoomRatio;
    }
    
    /**
     * Retrieves a supported {@link PlaybackZoomLevel} given a name.
     *
     * @param zoomLevelName Name of the {@link PlaybackZoomLevel} that needs to be retrieved as per
     *                      enum {@link ZoomLevel} defined above.
     * @return A {@code ZoomLevel} given a name that matches an existing {@link PlaybackZoomLevel}.
     */
    @Nonnull
    public static PlaybackZoomLevel getZoomLevelFromName(@Nullable final String zoomLevelName) {
        try {
            // valueOf is case-sensitive. Only FULL_SCREEN and WINDOW_BOXING map to their own
            // instances; null, NO_ZOOM, CUSTOM and INVISIBLE all yield NATIVE.
            return zoomLevelName == null
                   ? PlaybackZoomLevel.NATIVE
                   : PlaybackZoomLevel.ZoomLevel.valueOf(zoomLevelName) == ZoomLevel.FULL_SCREEN
                     ? PlaybackZoomLevel.FULL_SCREEN
                     : PlaybackZoomLevel.ZoomLevel.valueOf(zoomLevelName) == ZoomLevel.WINDOW_BOXING
                       ? PlaybackZoomLevel.WINDOW_BOXING
                       : PlaybackZoomLevel.NATIVE;
        } catch (IllegalArgumentException ex) {
            // Names matching no ZoomLevel constant land here from valueOf.
            return PlaybackZoomLevel.NATIVE;
        }
    }
}
