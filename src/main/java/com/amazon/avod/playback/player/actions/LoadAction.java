/*
 * Immutable action of type InitialLoad that gives the engine the video specification and content
 * session to load, plus the same launch parameters as a launch action: rendering settings, offline
 * key id, DRM scheme, renderer scheme type and DASH flag. Unlike the launch action, rendering
 * settings may be null here as well as the key id, so readers of getRenderingSettings must handle
 * null.
 */
package com.amazon.avod.playback.player.actions;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Signals the playback engine to load a video stream with the given content session.
 */
public class LoadAction extends Action {

    private final VideoSpecification mVideoSpec;
    private final ContentSession mContentSession;
    @Nullable
    private final VideoRenderingSettings mRenderingSettings;
    @Nullable
    private final String mOfflineKeyId;
    private final DrmScheme mDrmScheme;
    private final RendererSchemeType mRendererSchemeType;
    private final boolean mIsDash;

    public LoadAction(@Nonnull final VideoSpecification videoSpec,
            @Nonnull final ContentSession contentSession,
            @Nullable VideoRenderingSettings renderingSettings,
            @Nullable final String offlineKeyId,
            @Nonnull final DrmScheme drmScheme,
            @Nonnull final RendererSchemeType rendererSchemeType,
            final boolean isDash) {
        mVideoSpec = Preconditions.checkNotNull(videoSpec);
        mContentSession = Preconditions.checkNotNull(contentSession);
        // No check, matching the @Nullable parameter; null passes straight through to
        // getRenderingSettings.
        mRenderingSettings = renderingSettings;
        mOfflineKeyId = offlineKeyId;
        // The message names the missing argument in the NullPointerException, unlike the two
        // unlabeled checks above.
        mDrmScheme = Preconditions.checkNotNull(drmScheme, "drmScheme");
        mRendererSchemeType = Preconditions.checkNotNull(rendererSchemeType, "rendererSchemeType");
        mIsDash = isDash;
    }

    @Override
    public ActionType getActionType() {
        // States branch on this value rather than on the class, as BufferingBaseState does for
        // Seek.
        return ActionType.InitialLoad;
    }

    @Nonnull
    public VideoSpecification getSpec() {
        return mVideoSpec;
    }

    @Nonnull
    public ContentSession getContentSession() {
        return mContentSession;
    }

    @Nullable
    public VideoRenderingSettings getRenderingSettings() {
        return mRenderingSettings;
    }

    /**
     * @return null if the offline key is not being used.
     */
    @Nullable
    public String getOfflineKeyId() {
        return mOfflineKeyId;
    }

    @Nonnull
    public DrmScheme getDrmScheme() {
        return mDrmScheme;
    }

    @Nonnull
    public RendererSchemeType getRendererSchemeType() {
        return mRendererSchemeType;
    }

    public boolean isDash() {
        return mIsDash;
    }
}
