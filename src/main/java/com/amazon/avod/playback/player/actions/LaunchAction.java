/*
 * Immutable action of type LaunchPlayback that carries what is needed to start playback: rendering
 * settings, an optional offline key id, the DRM scheme, the renderer scheme type and a DASH flag.
 * The constructor rejects null for every reference argument except the offline key id, so the
 * non-null getters can return their fields without checks.
 */
package com.amazon.avod.playback.player.actions;

import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Signals the playback engine to launch playback.
 */
public class LaunchAction extends Action {

    private final VideoRenderingSettings mRenderingSettings;
    @Nullable
    private final String mOfflineKeyId;
    private final DrmScheme mDrmScheme;
    private final RendererSchemeType mRendererSchemeType;
    private final boolean mIsDash;

    public LaunchAction(@Nonnull final VideoRenderingSettings renderingSettings,
            @Nullable final String offlineKeyId,
            @Nonnull final DrmScheme drmScheme,
            @Nonnull final RendererSchemeType rendererSchemeType,
            final boolean isDash) {
        // Guava checkNotNull throws NullPointerException here, so a missing argument fails when
        // the action is built rather than when the action is read.
        mRenderingSettings = Preconditions.checkNotNull(renderingSettings);
        // Not checked, because null is the signal that no offline key is in use.
        mOfflineKeyId = offlineKeyId;
        mDrmScheme = Preconditions.checkNotNull(drmScheme, "drmScheme");
        mRendererSchemeType = Preconditions.checkNotNull(rendererSchemeType, "rendererSchemeType");
        mIsDash = isDash;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.LaunchPlayback;
    }

    @Nonnull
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
