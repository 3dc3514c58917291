/*
 * Orders stream indices for sorting: video first, then audio, then all other types, with nulls
 * placed last. Two audio streams are ordered by the AudioStreamType that each fourCC maps to,
 * using that enum's natural order. Two streams that are neither video nor audio compare as equal,
 * so a stable sort keeps their original order.
 */
package com.amazon.avod.content.smoothstream.manifest;

import com.amazon.avod.media.AudioStreamType;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Compare stream indices by type
 */
public class StreamTypeComparator implements Comparator<StreamIndex>, Serializable {

    @Override
    public int compare(final StreamIndex thisStreamIndex, final StreamIndex thatStreamIndex) {
        // Nulls go last: comparing null with a non-null index gives 1, and comparing two nulls
        // gives 0.
        if (thisStreamIndex == null) {
            return thatStreamIndex == null ? 0 : 1;
        }

        if (thatStreamIndex == null) {
            return -1;
        }

        if (thisStreamIndex == thatStreamIndex) {
            return 0;
        }

        final StreamType thisType = thisStreamIndex.getType();
        final StreamType thatType = thatStreamIndex.getType();

        // Video is ranked before everything else; for example, comparing video with subtitles
        // gives -1, and comparing subtitles with video gives 1.
        if (thisType == StreamType.VIDEO) {
            if (thatType == StreamType.VIDEO) {
                return 0;
            } else {
                return -1;
            }
        } else if (thatType == StreamType.VIDEO) {
            return 1;
        }
        if (thisType == StreamType.AUDIO) {
            if (thatType == StreamType.AUDIO) {
                final AudioStreamType thisAudioStreamType = AudioStreamType.Companion.fromFourCC(
                        thisStreamIndex.getFourCC());
                final AudioStreamType thatAudioStreamType = AudioStreamType.Companion.fromFourCC(
                        thatStreamIndex.getFourCC());
                if (thisAudioStreamType != null && thatAudioStreamType != null) {
                    // NOTE: depends on the declaration order of AudioStreamType
                    return thisAudioStreamType.compareTo(thatAudioStreamType);
                }
                // Returned when either fourCC maps to no AudioStreamType.
                return -1;
            } else {
                return -1;
            }
        }
        // Audio is ranked before the remaining types; for example, comparing subtitles with audio
        // gives 1.
        if (thatType == StreamType.AUDIO) {
            return 1;
        }
        // Two streams that are neither video nor audio rank equally
        return 0;
    }

}
