package com.amazon.avod.media.playback.reporting.aloysius;

import android.app.Activity;
import android.view.View;

import com.amazon.avod.media.VideoResolution;

import java.lang.ref.WeakReference;

import javax.annotation.Nullable;
import javax.inject.Singleton;

/**
 * Singleton class to hold a reference to playback display information and playback activity.
 */
@Singleton
public class PlaybackDisplayContext {

    /**
     * Weak references keep this singleton from holding the activity or view alive, so get() may
     * return null at any time and callers must check it.
     */
    private WeakReference<Activity> mActivity;
    private WeakReference<View> mPlaybackView;
    private VideoResolution mVideoResolution;

    /**
     * Return the singleton instance.
     * @return the singleton instance.
     */
    public static final PlaybackDisplayContext getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Get the Activity object associated with this display.
     * @return the Activity object associated with this display, null if not available.
     */
    @Nullable
    public WeakReference<Activity> getActivity() {
        return mActivity;
    }

    /**
     * Set the reference to the activity object.
     * @param activity reference to the activity object.
     */
    public void setActivity(@Nullable final WeakReference<Activity> activity) {
        mActivity = activity;
    }

    /**
     * Get the playback view object.
     * @return the playback view object.
     */
    @Nullable
    public WeakReference<View> getPlaybackView() {
        return mPlaybackView;
    }

    /**
     * Set the playback view object.
     * @param playbackView the playback view object.
     */
    public void setPlaybackView(@Nullable final WeakReference<View> playbackView) {
        mPlaybackView = playbackView;
    }

    /**
     * Provide the playback video resolution. Returns null if unavailable
     */
    @Nullable
    public VideoResolution getVideoResolution() {
        return mVideoResolution;
    }

    /**
     * Set the videoResolution for the playback.
     */
    public void setVideoResolution(final VideoResolution videoResolution) {
        mVideoResolution = videoResolution;
    }

    /**
     * Private constructor for PlaybackDisplayContext, clients should use the
     * static singleton instance provided through the public GET method.
     */
    private PlaybackDisplayContext() { }

    /**
     * Resets the playback display context; playbackView is set to null, and activity is set to null
     */
    public void reset() {
        // The video resolution is kept, so the viewport fallback can still use it after a reset.
        mPlaybackView = null;
        mActivity = null;
    }

    /**
     * Private Static nested class to provide the thread-safe way to access the singleton.
     */
    private static class SingletonHolder {
        /**
         * Built on the first getInstance call, when the holder class is initialized.
         */
        private static final PlaybackDisplayContext INSTANCE = new PlaybackDisplayContext();
    }
}
