package com.amazon.avod.media.framework.volume;

/**
 * Called by {@link VolumeManager} when the device's media volume changes.
 */
public interface VolumeChangeListener {
    /**
     * @param oldVolume The volume before the change.
     * @param newVolume The volume after the change.
     */
    void onVolumeChange(int oldVolume, int newVolume);
}
