package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.media.events.MediaEventProducer;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.media.framework.volume.VolumeChangeListener;
import com.amazon.avod.media.framework.volume.VolumeManager;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * Aloysius audio volume event reporter. It listens for volume changes and contains all the necessary logic to report
 * Audio events.
 */
public class AloysiusAudioReporter implements VolumeChangeListener, MediaEventProducer {

    @Nonnull
    private final MediaEventQueue mMediaEventQueue;

    @Nonnull
    private final VolumeManager mVolumeManager;

    public AloysiusAudioReporter(@Nonnull final MediaEventQueue mediaEventQueue, @Nonnull final VolumeManager volumeManager) {
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
        mVolumeManager = Preconditions.checkNotNull(volumeManager, "volumeManager");
    }

    /**
     * Subcribe for volume change. Every time that the user change's the volume of his device this object will be
     * notified.
     */
    @Override
    public void initialize() {
        // terminate() calls stopListening() with no argument, so it is not tied to this listener
        // instance.
        mVolumeManager.startListening(this);
    }

    /**
     * UnSubcribe for volume change.
     */
    @Override
    public void terminate() {
        mVolumeManager.stopListening();
    }

    /**
     * Whenever the volume change we need to generate an event. The audio volume needs to be calculated based on the
     * maximum value of the device. For example some device have a 0-7 volume level and others have a 0-15 level. This
     * logic efficiently normalizes both into 0 - 100
     *
     * @param oldVolume
     * @param newVolume
     */

    @Override
    public void onVolumeChange(final int oldVolume, final int newVolume) {
        // Notifications at an unchanged level are skipped, so only real changes produce events.
        if (oldVolume != newVolume) {
            addEventToQueue(newVolume);
        }
    }

    @Override
    public void produce() {
        // Reports the current level even when nothing changed, giving a snapshot on demand.
        addEventToQueue(mVolumeManager.getCurrentVolume());
    }

    private void addEventToQueue(final int newVolume) {
        mMediaEventQueue.add(createMediaEvent(newVolume));
    }

    private MediaEvent createMediaEvent(final int newVolume) {
        return new AudioMediaEvent.Builder()
                .volume(getSanitizedQuantileVolume(newVolume))
                .build();
    }

    private int getSanitizedQuantileVolume(final int rawVolume) {
        // Scales to 0-100 and rounds down: raw 3 with maximum 7 gives 42, and raw 15 with maximum
        // 15 gives 100. Clamping keeps out-of-range raw values from making Builder.volume throw.
        // If the maximum is 0, the float division yields Infinity or NaN. The cast turns Infinity
        // into Integer.MAX_VALUE, which is clamped to 100, and NaN into 0.
        final int quantileVolume = (int) Math.floor(((float) rawVolume) / mVolumeManager.getMaximumVolume() * 100);
        if (quantileVolume < 0) {
            return 0;
        } else if (quantileVolume > 100) {
            return 100;
        }
        return quantileVolume;
    }

    /**
     * Audio media event
     */
    static class AudioMediaEvent implements MediaEvent {

        @Nonnegative
        private final int mVolume;

        private AudioMediaEvent(@Nonnull final Builder builder) {

            Preconditions.checkNotNull(builder, "builder");

            mVolume = builder.mVolume;
        }

        @Override
        public MediaEventType getMediaEventType() {
            return MediaEventType.Audio;
        }

        @Nonnegative
        public int getVolume() {
            return mVolume;
        }

        private static class Builder {

            /**
             * -1 marks the volume as unset. volume() accepts only 0-100, so build() can reject an
             * unset value.
             */
            private int mVolume = -1;

            public Builder volume(final int volume) {
                Preconditions.checkArgument(volume >= 0 && volume <= 100, "volume values must be in between 0 and 100");
                mVolume = volume;
                return this;
            }

            public MediaEvent build() {
                Preconditions.checkArgument(mVolume != -1, "volume isn't defined");
                return new AudioMediaEvent(this);
            }
        }
    }
}
