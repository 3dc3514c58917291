/*
 * Holds mutable playback data that the state objects read and write across transitions.
 * LoadingState stores the content session, specification, protocol and renderer status flags here,
 * and LaunchingState compares its rendering settings with the cached ones. Fields start unset, so
 * most getters may return null until the matching setter runs. Some setters reject null with
 * NullPointerException while others accept it, and nothing here synchronizes access.
 */
package com.amazon.avod.playback.player.states;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.drm.DecryptionContext;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.subtitles.SubtitlesEngine;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A container for all the data that is/might be shared across {@link PlaybackEngineState}.
 */

public class PlaybackStateContext {

    private ContentSession mContentSession;
    private PlaybackSessionProtocol mProtocol;
    private DecryptionContext mDecryptionContext;
    private VideoSpecification mVideoSpec;
    /**
     * Bit set that callers accumulate; LoadingState ORs new codec status bits into it instead of
     * replacing it. Starts at 0.
     */
    private int mRendererStatusFlags;
    private SubtitlesEngine mSubtitlesEngine;
    private LifecycleProfiler mLifecycleProfiler;
    private MediaException mFatalException;
    /**
     * One-way flag: notifyPlaybackStarted sets it and nothing in this class clears it.
     */
    private boolean mPlaybackStarted = false;
    private VideoRenderingSettings mRenderingSettings;

    /**
     * Accepts null, unlike the null-checked setters below.
     */
    public void setProtocol(final PlaybackSessionProtocol protocol) {
        mProtocol = protocol;
    }

    @Nullable
    public PlaybackSessionProtocol getProtocol() {
        return mProtocol;
    }

    public void setDecryptionContext(final @Nonnull DecryptionContext decryptionContext) {
        // Throws NullPointerException with message "context" on null, so once set, the getter
        // cannot return null again.
        mDecryptionContext = Preconditions.checkNotNull(decryptionContext, "context");
    }

    @Nullable
    public DecryptionContext getDecryptionContext() {
        return mDecryptionContext;
    }

    public void setSpecification(final VideoSpecification videoSpec) {
        mVideoSpec = videoSpec;
    }

    @Nullable
    public VideoSpecification getSpecification() {
       return mVideoSpec;
    }

    public void setContentSession(final ContentSession contentSession) {
        mContentSession = contentSession;
    }

    @Nullable
    public ContentSession getContentSession() {
        return mContentSession;
    }

    public int getRendererStatusFlags() {
        return mRendererStatusFlags;
    }

    public void setRendererStatusFlags(final int rendererStatusFlags) {
        mRendererStatusFlags = rendererStatusFlags;
    }

    @Nullable
    public SubtitlesEngine getSubtitlesEngine() {
        return mSubtitlesEngine;
    }

    public void setSubtitlesEngine(final @Nonnull SubtitlesEngine subtitlesEngine) {
        mSubtitlesEngine = Preconditions.checkNotNull(subtitlesEngine, "subtitlesEngine");
    }

    @Nullable
    public LifecycleProfiler getLifecycleProfiler() {
        return mLifecycleProfiler;
    }

    public void setLifecycleProfiler(final @Nonnull LifecycleProfiler lifecycleProfiler) {
        mLifecycleProfiler = Preconditions.checkNotNull(lifecycleProfiler, "lifecycleProfiler");
    }

    @Nullable
    public MediaException getFatalException() {
        return mFatalException;
    }

    public void setFatalException(final @Nonnull MediaException fatalException) {
        // Only the latest exception is kept; a second call replaces the first.
        mFatalException = Preconditions.checkNotNull(fatalException, "fatalException");
    }

    public boolean getPlaybackStarted() {
        return mPlaybackStarted;
    }

    public void notifyPlaybackStarted() {
        mPlaybackStarted = true;
    }

    /**
     * LaunchingState skips reconfiguring the display when its launch settings equal the value
     * stored here.
     */
    public void setRenderingSettings(final @Nonnull VideoRenderingSettings displaySettings) {
        mRenderingSettings = Preconditions.checkNotNull(displaySettings, "displaySettings");
    }

    @Nullable
    public VideoRenderingSettings getRenderingSettings() {
        return mRenderingSettings;
    }
}
