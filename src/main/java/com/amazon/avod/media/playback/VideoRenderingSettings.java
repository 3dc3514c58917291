package com.amazon.avod.media.playback;

import android.view.Surface;
import android.view.ViewGroup;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.framework.config.PlaybackZoomConfig;
import com.amazon.avod.media.playback.iva.IVAClientRequestHandler;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.amazon.video.sdk.player.PlayerIVAWebViewProvider;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A settings container for settings controlling how video is displayed to the user.
 */
public class VideoRenderingSettings {

    /** Set to this value to signal that UI Visibility flags should not be set on the media view. */
    public static final int SYSTEM_UI_FLAGS_NO_OVERRIDE = -1;

    /** Value to set gain to normal playback levels (1.0). */
    public static final float UNITY_GAIN = 1.0f;

    /** Where this video will be displayed. */
    private final WeakReference<ViewGroup> mParentViewGroup;

    /** The surface on which this video will be displayed. */
    private final Surface mSurface;

    /** Indicates the way in which the Surface should be handled. */
    private final SurfaceHandlingMode mSurfaceHandlingMode;

    /** Level of the playback zoom constraint mode. */
    private final PlaybackZoomLevel mPlaybackZoomLevel;

    /** What values to set the UI Visibility flags on the media view. */
    private final int mSystemUIFlags;

    /** Whether this video will be displayed as a media overlay. */
    private final boolean mIsMediaOverlay;

    /** Whether video track recreation is enabled. */
    private final boolean mIsVideoTrackRecreationEnabled;

    /** IVA web view provider. */
    private final PlayerIVAWebViewProvider mWebViewProvider;

    /** IVA client request handler. */
    private final IVAClientRequestHandler mIvaRequestHandler;

    /** Requested video resolution band. */
    private final VideoResolution.ResolutionBand mVideoResolution;

    /** Maximum video resolution band. */
    private final VideoResolution.ResolutionBand mMaxVideoResolution;

    /**
     * Constructor for video rendering settings.
     * The playback zoom level is taken from the current {@link PlaybackZoomConfig}.
     *
     * @param parentViewGroup the parent view group for this video to display
     * @param systemUIFlags system UI flags to use while displaying this video
     * @param isMediaOverlay true if this video will be displayed as a media overlay, false else
     * @param isVideoTrackRecreationEnabled true for enabling video track recreation, false else
     */
    public VideoRenderingSettings(@Nonnull final ViewGroup parentViewGroup,
                                  final int systemUIFlags,
                                  final boolean isMediaOverlay,
                                  final boolean isVideoTrackRecreationEnabled) {
        // The parent is held weakly so these settings never keep the view hierarchy alive.
        // getParentView can therefore return null later even though a non-null parent was required
        // here. The null check runs before wrapping, because an empty WeakReference would
        // otherwise hide a missing argument until first use.
        mParentViewGroup = new WeakReference<>(Preconditions.checkNotNull(parentViewGroup, "parentViewGroup"));
        mSurface = null;
        // Each constructor keeps these pairings: CREATE always comes with a null surface, ATTACH
        // with a caller-supplied surface, and AUDIO_ONLY with no parent view. Nothing else in this
        // class checks them.
        mSurfaceHandlingMode = SurfaceHandlingMode.CREATE;
        // The zoom level is read once, at construction, so later changes to PlaybackZoomConfig do
        // not affect settings already built.
        mPlaybackZoomLevel = PlaybackZoomConfig.getInstance().getPlaybackZoomLevel();
        mSystemUIFlags = systemUIFlags;
        mIsMediaOverlay = isMediaOverlay;
        mIsVideoTrackRecreationEnabled = isVideoTrackRecreationEnabled;
        mWebViewProvider = null;
        mIvaRequestHandler = null;
        // UNKNOWN marks both bands as unspecified. Only the resolution-aware constructor sets
        // anything else.
        mVideoResolution = VideoResolution.ResolutionBand.UNKNOWN;
        mMaxVideoResolution = VideoResolution.ResolutionBand.UNKNOWN;
    }

    /**
     * Constructor for video rendering settings.
     * The playback zoom level is taken from the current {@link PlaybackZoomConfig}.
     *
     * @param parentViewGroup the parent view group for this video to display
     * @param systemUIFlags system UI flags to use while displaying this video
     * @param isMediaOverlay true if this video will be displayed as a media overlay, false else
     * @param isVideoTrackRecreationEnabled true for enabling video track recreation, false else
     * @param provider the IVA web view provider
     * @param androidWebViewRequestHandler the IVA client request handler
     */
    public VideoRenderingSettings(@Nonnull final ViewGroup parentViewGroup,
                                  final int systemUIFlags,
                                  final boolean isMediaOverlay,
                                  final boolean isVideoTrackRecreationEnabled,
                                  final PlayerIVAWebViewProvider provider,
                                  final IVAClientRequestHandler androidWebViewRequestHandler) {
        mParentViewGroup = new WeakReference<>(Preconditions.checkNotNull(parentViewGroup, "parentViewGroup"));
        mSurface = null;
        mSurfaceHandlingMode = SurfaceHandlingMode.CREATE;
        mPlaybackZoomLevel = PlaybackZoomConfig.getInstance().getPlaybackZoomLevel();
        mSystemUIFlags = systemUIFlags;
        mIsMediaOverlay = isMediaOverlay;
        mIsVideoTrackRecreationEnabled = isVideoTrackRecreationEnabled;
        // The provider and handler may be null. Their getters then return null and toString prints
        // "Absent".
        mWebViewProvider = provider;
        mIvaRequestHandler = androidWebViewRequestHandler;
        mVideoResolution = VideoResolution.ResolutionBand.UNKNOWN;
        mMaxVideoResolution = VideoResolution.ResolutionBand.UNKNOWN;
    }

    /**
     * This constructor should be called when video rendering is disabled (audio-only).
     * @param isVideoTrackRecreationEnabled true to enable video track recreation, false else
     */
    public VideoRenderingSettings(final boolean isVideoTrackRecreationEnabled) {
        // This holds an empty reference rather than a null field. getParentView, equals and
        // hashCode can then call get() without a null check and simply see null.
        mParentViewGroup = new WeakReference<>(null);
        mSurface = null;
        mSurfaceHandlingMode = SurfaceHandlingMode.AUDIO_ONLY;
        mPlaybackZoomLevel = PlaybackZoomConfig.getInstance().getPlaybackZoomLevel();
        mIsMediaOverlay = false;
        // Audio-only settings are never an overlay and never override UI visibility flags.
        mSystemUIFlags = SYSTEM_UI_FLAGS_NO_OVERRIDE;
        mIsVideoTrackRecreationEnabled = isVideoTrackRecreationEnabled;
        mWebViewProvider = null;
        mIvaRequestHandler = null;
        mVideoResolution = VideoResolution.ResolutionBand.UNKNOWN;
        mMaxVideoResolution = VideoResolution.ResolutionBand.UNKNOWN;
    }

    /**
     * This constructor should be called when video rendering is disabled (audio-only).
     */
    public VideoRenderingSettings() {
        // Video track recreation defaults to off.
        this(false);
    }

    /**
     * Constructor for video rendering settings.
     * The playback zoom level is taken from the current {@link PlaybackZoomConfig}.
     *
     * @param parentViewGroup the ViewGroup for this video to display
     * @param surface surface to display the video on
     */
    public VideoRenderingSettings(@Nonnull final ViewGroup parentViewGroup,
                                  @Nonnull final Surface surface) {
        // Video track recreation defaults to off here too.
        this(parentViewGroup, surface, false);
    }

    /**
     * Constructor for video rendering settings.
     * The playback zoom level is taken from the current {@link PlaybackZoomConfig}.
     *
     * @param parentViewGroup the ViewGroup for this video to display
     * @param surface surface to display the video on
     * @param isVideoTrackRecreationEnabled true for enabling video track recreation, false else
     */
    public VideoRenderingSettings(@Nonnull final ViewGroup parentViewGroup,
                                  @Nonnull final Surface surface,
                                  final boolean isVideoTrackRecreationEnabled) {
        mParentViewGroup = new WeakReference<>(Preconditions.checkNotNull(parentViewGroup, "parentViewGroup"));
        mSurface = Preconditions.checkNotNull(surface, "surface");
        // A supplied surface always selects ATTACH.
        mSurfaceHandlingMode = SurfaceHandlingMode.ATTACH;
        mPlaybackZoomLevel = PlaybackZoomConfig.getInstance().getPlaybackZoomLevel();
        // Surface-based settings fix overlay to false and flags to SYSTEM_UI_FLAGS_NO_OVERRIDE.
        // Callers cannot choose either one here.
        mIsMediaOverlay = false;
        mSystemUIFlags = SYSTEM_UI_FLAGS_NO_OVERRIDE;
        mIsVideoTrackRecreationEnabled = isVideoTrackRecreationEnabled;
        mWebViewProvider = null;
        mIvaRequestHandler = null;
        mVideoResolution = VideoResolution.ResolutionBand.UNKNOWN;
        mMaxVideoResolution = VideoResolution.ResolutionBand.UNKNOWN;
    }

    /**
     * Constructor for video rendering settings where video resolution is known.
     * If no playback zoom level is given, it is taken from the current {@link PlaybackZoomConfig}.
     *
     * @param parentViewGroup the parent view group for this video to display
     * @param systemUIFlags system UI flags to use while displaying this video
     * @param isMediaOverlay true if this video will be displayed as a media overlay, false else
     * @param isVideoTrackRecreationEnabled true for enabling video track recreation, false else
     * @param provider the IVA web view provider
     * @param androidWebViewRequestHandler the IVA client request handler
     * @param videoResolution requested resolution
     * @param maxVideoResolution maximum resolution
     * @param playbackZoomLevel playback zoom level, or null to use the configured one
     */
    public VideoRenderingSettings(@Nonnull final ViewGroup parentViewGroup,
                                  final int systemUIFlags,
                                  final boolean isMediaOverlay,
                                  final boolean isVideoTrackRecreationEnabled,
                                  final PlayerIVAWebViewProvider provider,
                                  final IVAClientRequestHandler androidWebViewRequestHandler,
                                  @Nonnull final VideoResolution.ResolutionBand videoResolution,
                                  @Nonnull final VideoResolution.ResolutionBand maxVideoResolution,
                                  @Nullable PlaybackZoomLevel playbackZoomLevel) {
        mParentViewGroup = new WeakReference<>(Preconditions.checkNotNull(parentViewGroup, "parentViewGroup"));
        mSurface = null;
        mSurfaceHandlingMode = SurfaceHandlingMode.CREATE;
        // A null zoom level falls back to the configured one, so passing null behaves like the
        // other constructors.
        mPlaybackZoomLevel = (playbackZoomLevel == null) ? PlaybackZoomConfig.getInstance().getPlaybackZoomLevel() : playbackZoomLevel;
        mSystemUIFlags = systemUIFlags;
        mIsMediaOverlay = isMediaOverlay;
        mIsVideoTrackRecreationEnabled = isVideoTrackRecreationEnabled;
        mWebViewProvider = provider;
        mIvaRequestHandler = androidWebViewRequestHandler;
        // Unlike the parent check, these checks carry no message. A null band throws a bare
        // NullPointerException.
        mVideoResolution = Preconditions.checkNotNull(videoResolution);
        mMaxVideoResolution = Preconditions.checkNotNull(maxVideoResolution);
    }

    /**
     * Get the parent {@link ViewGroup} for this video.
     *
     * @return the ViewGroup or {@code null} if a parent view group was not provided
     *         (i.e. for an audio-only experience).
     */
    @Nullable
    public ViewGroup getParentView() {
        // This returns null for audio-only settings, and also once the referenced view has been
        // garbage-collected.
        return mParentViewGroup.get();
    }

    /**
     * Get the surface on which this video will be rendered.
     *
     * @return the Surface, or {@code null} if not set.
     */
    @Nullable
    public Surface getSurface() {
        return mSurface;
    }

    /**
     * Get the {@link SurfaceHandlingMode} for this video.
     *
     * @return the SurfaceHandlingMode
     */
    @Nonnull
    public SurfaceHandlingMode getSurfaceHandlingMode() {
        return mSurfaceHandlingMode;
    }

    /**
     * Get the {@link PlaybackZoomLevel} for this video.
     *
     * @return the playback zoom level
     */
    @Nonnull
    public PlaybackZoomLevel getPlaybackZoomLevel() {
        return mPlaybackZoomLevel;
    }

    /**
     * Get the UI Visibility flags to be applied to the entire media view while this media is active.
     *
     * @return the UI flags
     */
    public int getSystemUIFlags() {
        return mSystemUIFlags;
    }

    /**
     * Returns whether this media is rendered in "media overlay" mode.
     * @return true if this media is to be played in Overlay mode, false else.
     */
    public boolean isMediaOverlay() {
        return mIsMediaOverlay;
    }

    /**
     * Returns video track recreation setting for this media.
     * @return true if video track recreation is enabled, false else.
     */
    public boolean isVideoTrackRecreationEnabled() {
        return mIsVideoTrackRecreationEnabled;
    }

    /**
     * Get the IVA web view provider.
     *
     * @return the IVA provider, or {@code null} if not set
     */
    @Nullable
    public PlayerIVAWebViewProvider getWebViewProvider() {
        return mWebViewProvider;
    }

    /**
     * Get the IVA client request handler.
     *
     * @return the request handler or {@code null} if not set
     */
    @Nullable
    public IVAClientRequestHandler getIVARequestHandler() {
        return mIvaRequestHandler;
    }

    /**
     * Get the requested ResolutionBand
     * @return specified ResolutionBand, or UNKNOWN otherwise
     */
    @Nonnull
    public VideoResolution.ResolutionBand getVideoResolution() {
        return mVideoResolution;
    }

    /**
     * Get the maximum ResolutionBand
     * @return restricted (max) ResolutionBand, or UNKNOWN otherwise
     */
    @Nonnull
    public VideoResolution.ResolutionBand getMaxVideoResolution() {
        return mMaxVideoResolution;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Classes are compared with getClass rather than instanceof, so an instance of a subclass
        // never equals a plain VideoRenderingSettings.
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        final VideoRenderingSettings that = (VideoRenderingSettings) obj;

        // Parents are compared by their current referents. Two settings whose views have both been
        // collected therefore compare equal on that field. The resolution bands are not compared,
        // and hashCode leaves them out too.
        return Objects.equals(mSystemUIFlags, that.mSystemUIFlags) &&
               Objects.equals(mIsMediaOverlay, that.mIsMediaOverlay) &&
               Objects.equals(mIsVideoTrackRecreationEnabled, that.mIsVideoTrackRecreationEnabled) &&
               Objects.equals(mParentViewGroup.get(), that.mParentViewGroup.get()) &&
               Objects.equals(mSurface, that.mSurface) &&
               Objects.equals(mSurfaceHandlingMode, that.mSurfaceHandlingMode) &&
               Objects.equals(mPlaybackZoomLevel, that.mPlaybackZoomLevel) &&
               Objects.equals(mWebViewProvider, that.mWebViewProvider) &&
               Objects.equals(mIvaRequestHandler, that.mIvaRequestHandler);
    }

    @Nonnull
    @Override
    public String toString() {
        // A null parent, surface, provider or handler prints as "Absent".
        return MoreObjects.toStringHelper(this.getClass())
            .add("ParentViewGroup", getParentView() == null ? "Absent" : getParentView())
            .add("Surface", getSurface() == null ? "Absent" : getSurface())
            .add("SurfaceHandlingMode", getSurfaceHandlingMode())
            .add("PlaybackZoomLevel", getPlaybackZoomLevel())
            .add("SystemUIFlags", getSystemUIFlags())
            .add("IsMediaOverlay", isMediaOverlay())
            .add("IsVideoTrackRecreationEnabled", isVideoTrackRecreationEnabled())
            .add("WebViewProvider", getWebViewProvider() == null ? "Absent" : getWebViewProvider())
            .add("VideoResolution", getVideoResolution())
            .add("MaxVideoResolution", getMaxVideoResolution())
            .add("IvaRequestHandler", getIVARequestHandler() != null ? getIVARequestHandler() : "Absent")
            .toString();
    }

    @Override
    public int hashCode() {
        // This hashes the same fields that equals compares. The parent is read through the weak
        // reference, so an instance's hash changes once its view is collected.
        return Objects.hash(
            getParentView(),
            getSurface(),
            getSurfaceHandlingMode(),
            getPlaybackZoomLevel(),
            getSystemUIFlags(),
            isMediaOverlay(),
            isVideoTrackRecreationEnabled(),
            getWebViewProvider(),
            getIVARequestHandler());
    }
}
