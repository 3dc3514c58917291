/*
 * Heuristic-side stream kinds with integer codes 0 to 2, plus a mapping from manifest StreamType
 * values.
 */
package com.amazon.avod.content.dash.quality.heuristic;

import com.amazon.avod.content.smoothstream.manifest.StreamType;

public enum HeuristicsStreamType {
    Video(0),
    Audio(1),
    Subtitle(2);

    private final int mValue;
    private HeuristicsStreamType(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return this.mValue;
    }

    /**
     * Only VIDEO, AUDIO and SUBTITLES are mapped; any other constant throws
     * UnsupportedOperationException, so a new StreamType needs a case here. A null argument makes
     * the switch throw NullPointerException.
     */
    public static HeuristicsStreamType fromStreamType(StreamType streamType) {
        switch (streamType) {
            case VIDEO:
                return Video;
            case AUDIO:
                return Audio;
            case SUBTITLES:
                return Subtitle;
            default:
                throw new UnsupportedOperationException("Please add logic to new stream type");
        }
    }
}
