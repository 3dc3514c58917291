/*
 * Turns the result of a trickplay load into one comma-separated text note for QoS events.
 * createNote reads the PluginLoadStatus and the optional TrickplayIndex from the response. It then
 * summarises the manifest, picks a reason from the error type or cancellation reason, fills
 * NOTE_FORMAT, and appends the BIF size when it is known. It keeps no state between calls.
 */
package com.amazon.avod.playbackclient.trickplay.internal;

import com.amazon.avod.content.image.TrickplayIndex;
import com.amazon.avod.content.image.TrickplayManifest;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.playbackclient.trickplay.download.TrickplayLoadingResponse;
import com.amazon.avod.util.DataUnit;
import com.google.common.base.Optional;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Transforms the available data in a {@link TrickplayLoadingResponse}, such as the {@link TrickplayIndex} and
 * {@link PluginLoadStatus} into {@link String} representation to be included within QoS events.
 */
public class TrickplayEventDataBuilder {
    private static final String LIVE_MANIFEST_FORMAT = "[%sx%s live manifest]";
    /**
     * Filled with the entry count, width and height; a 120-entry manifest of 320x180 images gives
     * "[120 320x180 images available]".
     */
    private static final String MANIFEST_FORMAT = "[%s %sx%s images available]";
    private static final String MANIFEST_UNAVAILABLE_NOTE = "[Not available]";
    private static final String REASON_NOT_APPLICABLE_NOTE = "[No further info]";
    private static final String NOTE_FORMAT = "Availability=%s,Status=%s,Source=%s,Reason=%s,Manifest=%s";
    private static final String BIF_FORMAT = ",BifFileSize=%s";

    public static final String TRICKPLAY_EVENT_NAME = "TrickPlay";

    /**
     * Builds note for trickplay event reporting telemetry
     */
    public String createNote(@Nonnull final TrickplayLoadingResponse loadingResponse) {
        final PluginLoadStatus status = loadingResponse.getLoadingStatus();

        final Optional<TrickplayIndex> trickplayIndexOptional = loadingResponse.getTrickplayIndex();
        final String trickplayAvailabilityNote;
        if (trickplayIndexOptional.isPresent()) {
            final TrickplayIndex trickplayIndex = trickplayIndexOptional.get();
            final TrickplayManifest manifest = trickplayIndex.getRawManifest();
            // Live manifests report only their image size; the entry count appears only for
            // non-live manifests.
            if (manifest.isLive()) {
                trickplayAvailabilityNote = String.format(Locale.US, LIVE_MANIFEST_FORMAT,
                        manifest.getImageWidth(), manifest.getImageHeight());

            } else {
                trickplayAvailabilityNote = String.format(Locale.US, MANIFEST_FORMAT,
                        manifest.getTimecodeToFilepathMap().size(), manifest.getImageWidth(), manifest.getImageHeight());
            }
        } else {
            trickplayAvailabilityNote = MANIFEST_UNAVAILABLE_NOTE;
        }

        final String reasonNote;
        // The reason comes from the error type for ERRORED and from the cancellation reason for
        // CANCELLED. String.valueOf turns a null value into "null" instead of throwing.
        if (status.getStatus() == PluginLoadStatus.Status.ERRORED) {
            reasonNote = String.valueOf(status.getErrorType());
        } else if (status.getStatus() == PluginLoadStatus.Status.CANCELLED) {
            reasonNote = String.valueOf(status.getCancellationReason());
        } else {
            reasonNote = REASON_NOT_APPLICABLE_NOTE;
        }

        // A loaded VOD index might give "Availability=…,Status=LOADED,Source=…,Reason=[No further
        // info],Manifest=[120 320x180 images available]", where each field takes the value's
        // toString.
        final StringBuilder noteBuilder = new StringBuilder(
                String.format(Locale.US, NOTE_FORMAT,
                        status.getAvailability(),
                        status.getStatus(),
                        status.getSource(),
                        reasonNote,
                        trickplayAvailabilityNote)
        );

        // -1 marks an unknown BIF file size
        if (loadingResponse.getBifFileSize() != -1L) {
            // The size is turned into kilobytes and the long cast drops any fraction.
            noteBuilder.append(String.format(Locale.US, BIF_FORMAT,
                    (long) DataUnit.BYTES.toKiloBytes(loadingResponse.getBifFileSize())));
        }

        return noteBuilder.toString();
    }
}
