package com.amazon.avod.qahooks;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.playback.support.DeviceCapabilityDetector;
import com.amazon.avod.playback.event.AudioQualityChangeEvent;
import com.amazon.avod.playback.event.VideoQualityChangeEvent;

import javax.annotation.Nonnull;

/**
 * This class acts on events to log playback streaming quality
 */
public class PlaybackStreamingQualityLogger {
    private VideoResolution mVideoQuality;
    private VideoResolution mMaxVideoQuality;
    private AudioQualityChangeEvent mAudioQuality;
    /**
     * Starts at 0, so the first resolution with a positive width becomes the maximum.
     */
    private int mMaxWidth = 0;
    private boolean mIsSupported;
    private DeviceCapabilityDetector mCapabilityDetector;
    // Player has to specify frames per second of the video content
    // But we can default to 30
    private double mFramesPerSecond = 30.0;

    /**
     * No range check: zero or negative values are stored as given.
     */
    public void setFrameRate(double fps) {
        mFramesPerSecond = fps;
    }

    /**
     * One shared instance; nothing in this class resets the stored qualities or the maximum width,
     * so they persist for the life of the process.
     */
    private static class SingletonHolder {
        private static final PlaybackStreamingQualityLogger INSTANCE = new PlaybackStreamingQualityLogger();
    }

    private PlaybackStreamingQualityLogger(){}

    public static PlaybackStreamingQualityLogger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Sets video quality and logs it as a QA event
     */
    public void pollVideoQuality(@Nonnull final VideoQualityChangeEvent videoQualityChangeEvent) {
        // State is updated before logging, so the event reports the resolution just received.
        setVideoQuality(videoQualityChangeEvent);
        setMaxVideoQuality(videoQualityChangeEvent);
        // Only the current resolution is logged; the maximum is available only through
        // getMaxVideoQuality.
        QALog.newQALog(PlaybackQAEvent.PLAYBACK_STREAMING_QUALITY)
                .addMetric(PlaybackQAMetric.VIDEO_QUALITY, getVideoQuality()).send();
    }

    /**
     * Sets audio quality and logs it as a QA event
     */
    public void pollAudioQuality(@Nonnull final AudioQualityChangeEvent audioQualityChangeEvent){
        setAudioQuality(audioQualityChangeEvent);
        QALog.newQALog(PlaybackQAEvent.PLAYBACK_STREAMING_QUALITY)
                .addMetric(PlaybackQAMetric.AUDIO_FORMAT, getAudioQuality().getAudioFormat())
                .addMetric(PlaybackQAMetric.AUDIO_BITRATE, getAudioQuality().getBitrate()).send();
    }

    /**
     * Sets the video quality
     * @param videoQualityChangeEvent stores the resolution, bitrate used of the video
     */
    private void setVideoQuality(@Nonnull final VideoQualityChangeEvent videoQualityChangeEvent){
        this.mVideoQuality = videoQualityChangeEvent.getResolution();
    }

    /**
     * Sets the max video quality
     * @param videoQualityChangeEvent stores the resolution, bitrate used of the video
     */
    private void setMaxVideoQuality(@Nonnull final VideoQualityChangeEvent videoQualityChangeEvent){
        // Only a strictly wider resolution replaces the maximum. Height is ignored, so a taller
        // resolution with equal width does not count.
        if (mMaxWidth < videoQualityChangeEvent.getResolution().getWidth()) {
            mMaxWidth = videoQualityChangeEvent.getResolution().getWidth();
            this.mMaxVideoQuality = videoQualityChangeEvent.getResolution();
        }
    }

    /**
     * @return current video quality
     */
    public VideoResolution getVideoQuality(){
        // Null until the first pollVideoQuality.
        return this.mVideoQuality;
    }

    /**
     * @return max video quality
     */
    public VideoResolution getMaxVideoQuality(){
        return this.mMaxVideoQuality;
    }


    /**
     * Sets the audio quality
     * @param audioQualityChangeEvent stores the Audio Format and Audio Bitrate used for playing the current chunk
     */
    private void setAudioQuality(@Nonnull final AudioQualityChangeEvent audioQualityChangeEvent){
        this.mAudioQuality = audioQualityChangeEvent;
    }

    /**
     * @return current audio quality
     */
    public AudioQualityChangeEvent getAudioQuality(){
        // Null until the first pollAudioQuality.
        return this.mAudioQuality;
    }

    /**
     * Sets UHD support and logs it as a QA event
     */
    public void pollUhdSupport(final boolean isSupportedUhd) {
        setUhdSupport(isSupportedUhd);
        QALog.newQALog(PlaybackQAEvent.PLAYBACK_SUPPORT)
                .addMetric(PlaybackQAMetric.UHD_SUPPORT, isUhdSupported()).send();
    }

    /**
     * Sets UHD Device capability
     * @param isSupportedUhd Capability : Boolean
     */

    private void setUhdSupport(final boolean isSupportedUhd) {
        this.mIsSupported = isSupportedUhd;
    }

    /**
     * Retrieves UHD Device Capability
     * @return Capability : Boolean
     */
    public boolean isUhdSupported() {
        return this.mIsSupported;
    }

    /**
     * Sets DeviceCapabilityDetector interface with the object of its implementation
     */
    public void setCapabilityDetector(DeviceCapabilityDetector capabilityDetector) {
        // Null is accepted; every capability check then returns false.
        mCapabilityDetector = capabilityDetector;
    }

    public boolean isHdSupported() {
        // Without a detector, each capability below reports unsupported.
        if (mCapabilityDetector != null) {
            return mCapabilityDetector.isHdSupported();
        }
        return false;
    }

    public boolean isHDRSupported() {
        if (mCapabilityDetector != null) {
            return mCapabilityDetector.isHdrSupported();
        }
        return false;
    }

    public boolean isHFRSupported() {
        if (mCapabilityDetector != null) {
            return mCapabilityDetector.isHfrSupported();
        }
        return false;
    }

    public boolean isAV1Supported() {
        if (mCapabilityDetector != null) {
            return mCapabilityDetector.isAv1Supported();
        }
        return false;
    }

    public boolean isHEVCSupported() {
        if (mCapabilityDetector != null) {
            return mCapabilityDetector.isHevcSupported();
        }
        return false;
    }

    public double getContentFPS() {
        return mFramesPerSecond;
    }
}
