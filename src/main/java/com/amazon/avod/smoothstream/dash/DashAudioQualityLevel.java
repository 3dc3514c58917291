/*
 * Exposes an audio quality level read through the native manifest handle, passing each audio
 * getter straight to the shared DASH quality level base. The only added logic is a channel count
 * fallback, picked from the audio format when the manifest gives no positive count. A JSON dump of
 * the level's fields backs toString.
 */
package com.amazon.avod.smoothstream.dash;

import com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;

import org.json.JSONObject;

/**
 * Represents a DASH audio quality level.
 */
public class DashAudioQualityLevel extends DashQualityLevel implements AudioQualityLevel {

    public DashAudioQualityLevel(@Nonnull final DashManifestJni manifestJni,
                                 final long qualityLevelReference,
                                 final boolean fourCCPassthrough) {
        super(manifestJni, qualityLevelReference, fourCCPassthrough);
    }

    @Nonnull
    @Override
    public AudioFormat getAudioFormat() {
        return super.getAudioFormat();
    }

    @Override
    public int getAudioTag() {
        return super.getAudioTag();
    }

    @Override
    public int getNumChannels() {
        final int channels = super.getNumChannels();
        // Only a positive count from the manifest is used; zero or a negative value falls through
        // to the format-based guess below.
        if (channels > 0) {
            return channels;
        }

        //We never found a valid chanconfig in the manifest, so let's hard code our best guess
        PlayerDLog.devf("Unable to find valid channel config in manifest, falling back to hard-code based on fourCC");
        // Both AC-3 5.1 and 7.1 map to 6 channels and every other format maps to 2; for example an
        // AC_3_7_1 level whose manifest count is 0 reports 6.
        switch (getAudioFormat()) {
            case AC_3_7_1:
                return 6;
            case AC_3_5_1:
                return 6;
            default:
                return 2;
        }
    }

    @Override
    public int getSampleRate() {
        return super.getSampleRate();
    }

    @Override
    public int getBitsPerSample() {
        return super.getBitsPerSample();
    }

    @Nonnull
    @Override
    public JSONObject toJson() {
        // Each getter is called afresh here, so the channel count includes the fallback and the
        // audio format is stored by its enum name rather than the enum itself.
        final Map<String, Object> data = Maps.newHashMap();
        data.put("codec", getCodecData());
        data.put("fourCC", getFourCC());
        data.put("bitrate", getBitrate());
        data.put("nalUnit", getNalUnitlengthField());
        data.put("timeScale", getTimeScale());
        data.put("audioTag", getAudioTag());
        data.put("audioFormat", getAudioFormat().name());
        data.put("numberChannels", getNumChannels());
        data.put("sampleRate", getSampleRate());
        data.put("bitsPerSample", getBitsPerSample());
        return new JSONObject(data);
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

}
