package com.amazon.avod.content.smoothstream.manifest;

import com.amazon.avod.media.AudioFormat;

import javax.annotation.Nonnull;

import org.json.JSONObject;

/** Interface for an audio quality level. */
public interface AudioQualityLevel extends QualityLevel {

  /**
   * Returns the audio tag of this audio quality level.
   *
   * @return The audio tag for this audio quality level.
   */
  int getAudioTag();

  /**
   * Returns the sample rate in Hz of the audio.
   *
   * @return The sample rate in Hz.
   */
  int getSampleRate();

  /**
   * Returns the number of audio channels.
   *
   * @return The number of audio channels.
   */
  int getNumChannels();

  /**
   * Returns the audio bits per sample.
   *
   * @return The number of bits per sample.
   */
  int getBitsPerSample();

  /**
   * Returns the {@link AudioFormat} for this audio quality level.
   *
   * @return See above.
   */
  @Nonnull
  AudioFormat getAudioFormat();

  /**
   * Build a JSON object containing this quality's parameters.
   *
   * @return See above.
   */
  @Nonnull
  JSONObject toJson();
}
