package com.amazon.avod.playback.subtitles;

import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.media.MediaApi;

import java.nio.ByteBuffer;

/**
 * Interface for subtitle rendering callback across all SDK clients.
 */
@MediaApi
public interface SubtitlesListener {
    /**
     * This callback is invoked when a subtitle fragment should be rendered on the media player's surface.
     *
     * @param byteBuffer          that holds the subtitle fragment to be rendered.
     * @param fragmentStartTimeMs the start time of the subtitle text from the beginning of the stream in milliseconds.
     * @param fragmentEndTimeMs   the end time of the subtitle text from the beginning of the stream in milliseconds.
     * @param audioVideoOffsetMs  the offset to lead subtitle text's absolute start time from sample attribute in milliseconds.
     * @param streamIndex         the stream index for which subtitle is being rendered.
     */
    void onRenderSubtitles(final ByteBuffer byteBuffer, final long fragmentStartTimeMs, final long fragmentEndTimeMs,
                           final long audioVideoOffsetMs, final StreamIndex streamIndex, final long periodStartTimeMs, final long presentationTimeOffsetMs);
}
