package com.amazon.avod.media.framework.volume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.amazon.avod.util.PlayerDLog;

import java.lang.ref.WeakReference;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Provides a thin abstraction layer over the underlying streaming volume system.
 */
public class VolumeManager {
    /**
     * Both this action and ringer mode changes reach the same handler, which rereads the current
     * volume.
     */
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    //No sound, no vibration
    private static final int SET_VOLUME_FLAGS = 0;
    /**
     * All reads and writes go to the music stream.
     */
    private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
    private final Context mContext;
    private final AudioManager mAudioManager;
    private boolean mInitialized;

    final BroadcastReceiver mVolumeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The intent is only logged, and a null intent is tolerated. Any matching broadcast is
            // treated as a volume change.
            PlayerDLog.enterf("Intention action: %s", intent == null ? null : intent.getAction());
            onVolumeChanged();
        }
    };

    private final Object mVolumeMutex = new Object();
    /**
     * A weak reference keeps this manager from holding the listener alive. Once it is collected,
     * change events are dropped and mLastVolume stops updating.
     */
    private WeakReference<VolumeChangeListener> mVolumeChangeListener = new WeakReference<VolumeChangeListener>(null);
    private int mLastVolume;

    /**
     * Creates a volume manager backed by the given audio manager.
     */
    public VolumeManager(final Context context, final AudioManager audioManager) {
        mContext = context;
        mAudioManager = audioManager;
    }

    @Inject
    public VolumeManager(final Context context) {
        this(context, (AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * Causes the volume manager to start listening to volume change events.  VolumeManager only allows a single listener at a time.  If calling this method when
     * the VolumeManager is already listening, the call is ignored and the existing listener is kept.
     *
     * @param volumeChangeListener A listener to notify when volume changes
     */
    public void startListening(@Nonnull final VolumeChangeListener volumeChangeListener) {
        synchronized (mVolumeMutex) {
            // A second call while listening is ignored, and the earlier listener is kept.
            if (mInitialized) {
                return;
            }

            mVolumeChangeListener = new WeakReference<VolumeChangeListener>(volumeChangeListener);
            // The baseline is captured before registering, so the first callback reports the old
            // and new levels correctly.
            mLastVolume = getCurrentVolume();

            final IntentFilter volumeIntentFilter = new IntentFilter();
            volumeIntentFilter.addAction(VOLUME_CHANGED_ACTION);
            volumeIntentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
            mContext.registerReceiver(mVolumeChangedReceiver, volumeIntentFilter);
            mInitialized = true;
        }
    }

    /**
     * Ends the current listening session.
     */
    public void stopListening() {
        synchronized (mVolumeMutex) {
            mInitialized = false;
            // This must follow startListening, because Context.unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered.
            mContext.unregisterReceiver(mVolumeChangedReceiver);
            mVolumeChangeListener = new WeakReference<VolumeChangeListener>(null);
        }
    }

    /**
     * Sets the volume to the specified value.
     * @param volumeLevel    The level to set the volume, must be between {@link #getMinimumVolume()} and {@link #getMaximumVolume()}.
     */
    public void setVolume(final int volumeLevel) {
        mAudioManager.setStreamVolume(STREAM_TYPE, volumeLevel, SET_VOLUME_FLAGS);
    }

    /**
     * Gets the absolute minimum volume. The system will not allow a volume below this level.
     * @return
     *          The absolute minimum volume level.
     */
    public int getMinimumVolume() {
        return 0;
    }

    /**
     * Gets the current volume, compared against the minimum and maximum range provided by {@link #getMinimumVolume()}
     * and {@link #getMaximumVolume()}.
     * @return The current volume.
     */
    public int getCurrentVolume() {
        return mAudioManager.getStreamVolume(STREAM_TYPE);
    }

    /**
     * Shows the volume notification/dialog rendered by the system.
     */
    public void showSystemVolumeDialog() {
        final int currentVolume = getCurrentVolume();
        // Re-setting the current level with FLAG_SHOW_UI shows the system dialog without changing
        // the volume.
        mAudioManager.setStreamVolume(STREAM_TYPE, currentVolume, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Gets the maximum volume. The system will not allow volume above this level.
     * @return
     *          The absolute maximum volume level.
     */
    public int getMaximumVolume() {
        return mAudioManager.getStreamMaxVolume(STREAM_TYPE);
    }

    //Actions to take when the volume changes.
    private void onVolumeChanged() {
        // The callback and the mLastVolume update share one lock, so each callback's old value
        // equals the previous callback's new value.
        synchronized (mVolumeMutex) {
            final VolumeChangeListener volumeChangeListener = mVolumeChangeListener.get();
            if (volumeChangeListener != null) {
                final int newVolume = getCurrentVolume();
                volumeChangeListener.onVolumeChange(mLastVolume, newVolume);
                mLastVolume = newVolume;
            }
        }
    }
}
