/*
 * Groups immutable QoS event subtype sets by area, in nested holder classes that can't be
 * instantiated.
 */
package com.amazon.avod.qos.metadata;

import com.google.common.collect.ImmutableSet;

/**
 * QoS event subtypes, by area.
 */
public final class EventSubtypes {
    /**
     * Private constructors here and in Audio keep these holders from being created.
     */
    private EventSubtypes() {
    }

    /**
     * Audio event subtypes.
     */
    public static final class Audio {
        /**
         * The playback restart types (see PlaybackRestartEvent#getTypeString()) of a change of the
         * audio track or audio format asked for by the user.
         */
        public static final ImmutableSet<String> PLAYBACK_AUDIO_TRACK_CHANGE_TYPES = ImmutableSet.of(
                "AudioTrackChange",
                "AudioFormatChange",
                "AudioTrackAndFormatChange");

        private Audio() {
        }
    }
}
