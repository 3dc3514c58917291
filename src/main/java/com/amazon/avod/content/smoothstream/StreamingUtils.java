package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.PeriodView;
import com.amazon.avod.content.smoothstream.manifest.ProtectionHeader;
import com.amazon.avod.content.smoothstream.manifest.RefreshableManifest;
import com.amazon.avod.content.smoothstream.manifest.RefreshableStreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;

import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Various utility methods for handling smooth streaming.
 */
public class StreamingUtils {
    /*Below are used for pssh box adjustment*/
    private static final int KID_SIZE = 16;
    private static final int DATA_SIZE = 4;
    private static final int VERSION_POSITION = 8;
    private static final int KID_COUNT_BITS = 4;
    private static final int KID_POSITION = 28;
    /**
     * Start of the payload in a version-0 box, just after the 4-byte payload size that sits at
     * KID_POSITION.
     */
    private static final int DEFAULT_OFFSET = 32;

    /* For VOD, the time is returned unchanged when it lies within both streams, unless the config asks to always resolve it */
    public static long resolveTimeToVideoStreamBoundary(final long timeNanos, @Nonnull final StreamIndex videoStreamIndex,
                                                                                final @Nonnull StreamIndex audioStreamIndex, final boolean live) throws ContentException {
        // Null indexes fail fast here, before either index is probed.
        Preconditions.checkNotNull(videoStreamIndex, "videoStreamIndex");
        Preconditions.checkNotNull(audioStreamIndex, "audioStreamIndex");

        // Live streams, or VOD with the config flag set, always snap to a video chunk start.
        if (live || SmoothStreamingPlaybackConfig.INSTANCE.shouldResolveTimeToVideoStreamBoundaryForVOD()) {
            return resolveTimeToVideoStreamBoundaryInternal(timeNanos, videoStreamIndex, audioStreamIndex);
        }

        // getChunkIndexFromNanos throws IndexOutOfBoundsException when the time lies outside an
        // index. The time is returned as given only when both indexes accept it; otherwise it is
        // snapped.
        try {
            videoStreamIndex.getChunkIndexFromNanos(timeNanos);
            audioStreamIndex.getChunkIndexFromNanos(timeNanos);
            return timeNanos;
        } catch (final IndexOutOfBoundsException e) {
            return resolveTimeToVideoStreamBoundaryInternal(timeNanos, videoStreamIndex, audioStreamIndex);
        }
    }

    /* Finds the closest video boundary based on time and then adjust chunk index incrementally to ensure video chunk boundary is within
    start and end timestamp of audio chunk boundary.*/
    private static long resolveTimeToVideoStreamBoundaryInternal(final long timeNanos, final @Nonnull StreamIndex videoStreamIndex,
                                    final @Nonnull StreamIndex audioStreamIndex) throws ContentException {
        try {
            // Starts from the start time of the video chunk that holds timeNanos. Without audio
            // correction, that chunk start is the result.
            int chunkIndex = videoStreamIndex.getChunkIndexFromNanos(timeNanos);
            long chunkTimeInNanos = videoStreamIndex.getChunkTimeInNanos(chunkIndex);
            if (SmoothStreamingPlaybackConfig.INSTANCE.shouldCorrectAudioStreamBoundaries()) {
                // Each loop moves one video chunk at a time. The first moves forward until video
                // starts no earlier than the audio stream. The second moves forward until the
                // audio chunk at that time starts no earlier than the video stream. The third
                // moves back while the chunk starts after the audio end. Stepping off either index
                // throws IndexOutOfBoundsException, which is reported below.
                while (chunkTimeInNanos < audioStreamIndex.getStreamStartTimestampNanos()) {
                    PlayerDLog.devf("StreamingUtils: incrementing chunkindex due to audio stream start out of bounds");
                    chunkTimeInNanos = videoStreamIndex.getChunkTimeInNanos(++chunkIndex);
                }
                while (audioStreamIndex.getChunkTimeInNanos(audioStreamIndex.getChunkIndexFromNanos(chunkTimeInNanos))
                                                                    < videoStreamIndex.getStreamStartTimestampNanos()) {
                    PlayerDLog.devf("StreamingUtils: incrementing chunkindex due to video stream start out of bounds");
                    chunkTimeInNanos = videoStreamIndex.getChunkTimeInNanos(++chunkIndex);
                }
                while (videoStreamIndex.getChunkTimeInNanos(chunkIndex) > audioStreamIndex.getStreamEndTimestampNanos()) {
                    PlayerDLog.devf("StreamingUtils: decrementing chunkindex due to audio stream start out of bounds");
                    chunkTimeInNanos = videoStreamIndex.getChunkTimeInNanos(--chunkIndex);
                }
            }
            return chunkTimeInNanos;
        } catch (final IndexOutOfBoundsException e) {
            // Uses a blank message so the ContentException never gets a null one.
            throw new ContentException(ContentException.ContentError.VIDEOSTREAM_BOUNDARY_NOT_IN_RANGE,
                    null == e.getMessage() ? " " : e.getMessage());
        }
    }

    /**
     * Returns the pssh payload from a full pssh box.
     *
     * @param data pssh full box.
     * @return Returns the pssh payload from the full box.
     *
     * A pssh box with non-zero version has extra KIDs, so the offset grows by 16 bytes for every KID
     * plus the 4-byte KID count.
     */
    public static byte[] getPssh(byte[] data) {
        // Example: a version-1 box listing 2 KIDs gives 32 + 2 * 16 + 4 = 68, and the payload is
        // every byte from 68 to the end.
        int initDataOffset = DEFAULT_OFFSET;
        // The version byte is read signed, and any non-zero value is taken to carry a KID list.
        int version = data[VERSION_POSITION];
        if (version != 0) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            // Big-endian count, the ByteBuffer default. A negative or oversized count moves the
            // offset out of range and makes the copy below throw.
            int numOfKIDs = byteBuffer.getInt(KID_POSITION);
            initDataOffset += numOfKIDs * KID_SIZE + KID_COUNT_BITS;
        }
        return Arrays.copyOfRange(data, initDataOffset, data.length);
    }

    public static ProtectionHeader getPsshPayloadFromManifest(final @Nonnull RefreshableManifest manifest) {
        final ProtectionHeader header = manifest.getProtectionHeader();

        try {
            // Failures of the caught kinds while decoding, parsing or copying return the manifest
            // header unchanged.
            final byte[] decodedData = BaseEncoding.base64().decode(header.getBase64EncodedData());

            // Data that does not form a complete box is passed on as is.
            if (StreamingUtils.isAmazonProprietary(decodedData)) {
                PlayerDLog.devf("amazon propreitary pssh");
                return header;
            }

            final byte[] encodedPssh = StreamingUtils.getPssh(decodedData);
            final String psshPayload = BaseEncoding.base64().encode(encodedPssh);
            PlayerDLog.devf("Pssh Payload after adjusting the pssh box from manifest %s", psshPayload);

            // Keeps the original DRM scheme and replaces only the data, re-encoded as base64.
            final ProtectionHeader dashHeader = new ProtectionHeader() {
                @Override
                public @Nonnull String getBase64EncodedData() {
                    return psshPayload;
                }

                @Override
                public @Nonnull DrmScheme getDrmScheme() {
                    return header.getDrmScheme();
                }
            };

            PlayerDLog.devf("Dash Compliant full pssh box");
            return dashHeader;
        } catch (final IllegalArgumentException | NullPointerException | ArrayIndexOutOfBoundsException e) {
            return header;
        }
    }

    /**
     * Check that the array is amazon proprietary
     *
     * @param data - The buffer which contains the pssh data.
     * @return - TRUE, if buffer does not contain a standard pssh box.
     *           FALSE, otherwise
     */
    public static boolean isAmazonProprietary(final byte[] data) {
        final ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        final int pssh = 112;
        final int s = 115;
        final int h = 104;
        final int MIN_LEN = 8;

        final int length = data.length;
        // Length is checked first, so the reads of bytes 4 to 7 stay in range. The type bytes must
        // match the values above, and the big-endian size at byte 0 must equal the whole array
        // length. A box followed by extra bytes therefore also counts as proprietary.
        return length < MIN_LEN || data[4] != pssh
                    || data[5] != s
                    || data[6] != s
                    || data[7] != h
                    || length != byteBuffer.getInt(0);
    }

    /**
     * Retrieve AudioTrackId from StreamIndex. It only looks into the PeriodView of a PeriodAwareStreamIndex,
     * either given directly or as the current index of a RefreshableStreamIndex. <br>
     * It will return the first non-empty audio track ID among the Periods, or null if there is none.
     *
     * @param audioIndex StreamIndex for retrieving Audio TrackId.
     * @return AudioTrackId.
     */
    public static @Nullable String getFirstValidAudioTrack(@Nonnull final StreamIndex audioIndex) {
        final PeriodAwareStreamIndex streamIndex;
        // Any other index type, or a refreshable index whose current index is not period-aware,
        // yields null.
        if (audioIndex instanceof PeriodAwareStreamIndex) {
            streamIndex = (PeriodAwareStreamIndex)audioIndex;
        } else if (audioIndex instanceof RefreshableStreamIndex) {
            final StreamIndex refreshableCurrentStreamIndex = ((RefreshableStreamIndex)audioIndex).getCurrent();
            streamIndex = refreshableCurrentStreamIndex instanceof PeriodAwareStreamIndex
                          ? (PeriodAwareStreamIndex)refreshableCurrentStreamIndex : null;
        } else {
            streamIndex = null;
        }

        if (streamIndex != null) {
            final PeriodView periodView = streamIndex.getPeriodView();
            if (periodView != null && periodView.getPeriods().size() > 0) {
                for (final PeriodView.Period period : periodView.getPeriods()) {
                    // Each period is asked for the track at the lower end of its virtual index
                    // range, in the order the view lists them.
                    final String audioTrackId = period.getStreamIndex()
                            .getAudioTrackId(period.getVirtualIndexRange().lowerEndpoint());
                    if (audioTrackId != null && !audioTrackId.isEmpty()) {
                        return audioTrackId;
                    }
                }
            }
        }

        return null;
    }

}
