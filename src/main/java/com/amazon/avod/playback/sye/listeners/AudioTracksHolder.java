/*
 * Keeps the audio tracks and the current audio stream that SYE reports through two listener
 * callbacks, and answers queries for the available languages, the current language and the current
 * format. Writers and readers all lock the same mutex, so the language map and stream info are
 * swapped and read as a unit. The map is replaced as a whole on each non-empty track list and
 * never merged with the previous one.
 */
package com.amazon.avod.playback.sye.listeners;

import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.playback.sye.AudioCodecKt;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.sye.AudioStreamInfo;
import com.amazon.sye.AudioTrack;
import com.amazon.sye.player.playerListeners.OnAudioStreamChange;
import com.amazon.sye.player.playerListeners.OnAvailableAudioTracks;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Store the audio tracks and provide utility functions to access the info
 */
public class AudioTracksHolder implements OnAudioStreamChange, OnAvailableAudioTracks {

    @Nullable private AudioStreamInfo mCurrentAudioStreamInfo;
    private final Object mMutex = new Object();
    // used to lookup the corresponding AudioTrack object from audio language
    private Map<String, AudioTrack> mLanguageAudioTrackMap = Collections.emptyMap();

    @Override
    public void onAvailableAudioTracks(final List<AudioTrack> list) {
        Preconditions.checkNotNull(list, "list of AudioTrack cannot be null");
        // An empty list keeps the previous map instead of clearing it.
        if (list.isEmpty()) {
            return;
        }
        synchronized (mMutex) {
            mLanguageAudioTrackMap = new HashMap<>(list.size());
            for (final AudioTrack audioTrack: list) {
                PlayerDLog.logf("Sye AudioTrack, codec %s, language %s:%s, channels %s",
                        audioTrack.GetAudioCodec(), audioTrack.GetLanguage(), audioTrack.GetLanguageDescription(), audioTrack.GetNumChannels());
                // Keyed by language, so when two tracks share a language the later one in the list
                // replaces the earlier.
                mLanguageAudioTrackMap.put(audioTrack.GetLanguage(), audioTrack);
            }
        }
    }

    @Override
    public void onAudioStreamChange(final AudioStreamInfo audioStreamInfo) {
        synchronized (mMutex) {
            mCurrentAudioStreamInfo = audioStreamInfo;
        }
    }

    @Nonnull
    public Set<String> getAudioLanguages() {
        synchronized (mMutex){
           return MoreObjects.firstNonNull(mLanguageAudioTrackMap.keySet(),
                    Collections.<String>emptySet());
        }
    }

    @Nullable
    public String getCurrentAudioLanguage() {
        synchronized (mMutex) {
            // Returns null until onAudioStreamChange has supplied stream info.
            return mCurrentAudioStreamInfo != null ? mCurrentAudioStreamInfo.GetLanguage() : null;
        }
    }

    @Nullable
    public AudioFormat getCurrentAudioFormat() {
        synchronized (mMutex) {
            // The codec and profile are mapped to an AudioFormat; if that mapping yields null,
            // requireNonNull throws NullPointerException rather than returning null, so a null
            // result here only means no stream info has arrived yet.
            return mCurrentAudioStreamInfo != null
                    ? Objects.requireNonNull(AudioCodecKt.fromSyeAudioCodec(mCurrentAudioStreamInfo.GetAudioCodec(), mCurrentAudioStreamInfo.GetAudioCodecProfile()))
                    : null;
        }
    }
}
