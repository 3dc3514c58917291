/*
 * Adapts a playback-layer audio quality level to the content layer's AudioQualityLevel interface,
 * building on SmoothStreamQualityLevel, which receives the same level with its shared stream index
 * and time scale. Tag, channel count, sample rate and bits per sample are read straight from the
 * wrapped level. The four-character code is replaced by the Atmos code when the wrapped level
 * reports Atmos, and the audio format is derived from that code. Equality and hashing extend the
 * parent's with the wrapped level, and toJson gathers all of these fields, which toString returns
 * as text.
 */
package com.amazon.avod.content.smoothstream.manifest.adroit;

import com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel;
import com.amazon.avod.content.urlvending.AudioTrackUtils;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.AudioStreamType;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;

import org.json.JSONObject;

public class SmoothStreamAudioQualityLevel extends SmoothStreamQualityLevel implements AudioQualityLevel {

    private final com.amazon.avod.playback.smoothstream.AudioQualityLevel mAudioQualityLevel;

    public SmoothStreamAudioQualityLevel(final com.amazon.avod.playback.smoothstream.AudioQualityLevel qualityLevel, final int sharedStreamIndex, final long timeScale) {
        super(qualityLevel, sharedStreamIndex, timeScale);
        mAudioQualityLevel = qualityLevel;
    }

    @Nonnull
    @Override
    public AudioFormat getAudioFormat() {
        // Uses this class's getFourCC rather than the parent's, so an Atmos level converts through
        // the Atmos code and not the codec's own.
        return AudioTrackUtils.convertFourCCToAudioFormat(getFourCC(), null);
    }

    @Nonnull
    @Override
    public String getFourCC() {
        // A level built with a null wrapped object skips the Atmos check and falls back to the
        // parent's code.
        if (mAudioQualityLevel != null && mAudioQualityLevel.isAtmos()) {
            return AudioStreamType.ATMOS.getFourCC();
        }
        return super.getFourCC();
    }

    @Override
    public int getAudioTag() {
        return mAudioQualityLevel.getAudioTag();
    }

    @Override
    public int getNumChannels() {
        return mAudioQualityLevel.getNumChannels();
    }

    @Override
    public int getSampleRate() {
        return mAudioQualityLevel.getSampleRate();
    }

    @Override
    public int getBitsPerSample() {
        return mAudioQualityLevel.getBitsPerSample();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes rather than using instanceof keeps equals symmetric between this
        // class and its parent.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        final SmoothStreamAudioQualityLevel that = (SmoothStreamAudioQualityLevel) o;

        // Two wrapped levels that are both null count as equal.
        if (mAudioQualityLevel != null) {
            return mAudioQualityLevel.equals(that.mAudioQualityLevel);
        }
        return that.mAudioQualityLevel == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the wrapped level into the parent's hash, so objects equal under equals hash the
        // same.
        result = 31 * result + (mAudioQualityLevel != null ? mAudioQualityLevel.hashCode() : 0);
        return result;
    }

    @Nonnull
    @Override
    public JSONObject toJson() {
        final Map<String, Object> quality = Maps.newHashMap();
        quality.put("codec", getCodecData());
        quality.put("fourCC", getFourCC());
        quality.put("bitrate", getBitrate());
        quality.put("nalUnit", getNalUnitlengthField());
        quality.put("timeScale", getTimeScale());

        quality.put("audioTag", getAudioTag());
        // Stores the enum constant's name, so the JSON holds a plain string.
        quality.put("audioFormat", getAudioFormat().name());
        quality.put("numberChannels", getNumChannels());
        quality.put("sampleRate", getSampleRate());
        quality.put("bitsPerSample", getBitsPerSample());
        return new JSONObject(quality);
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
