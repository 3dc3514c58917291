/*
 * Runs its checks in a fixed order and returns the same manifest object when all of them pass. The
 * first failure throws ManifestValidationException with a message naming the problem, and no later
 * check runs.
 */
package com.amazon.avod.content.smoothstream.manifest.validation;

import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;

import java.util.Locale;

/**
 * Checks the structure of a parsed manifest: it has a video stream, every audio and video stream has quality
 * levels, and, for a manifest that does not change (VOD), chunks to play.
 */
public class ManifestStructureValidator implements ManifestValidator {

    @Override
    public Manifest validate(final Manifest manifest) throws ManifestValidationException {
        if (manifest == null) {
            throw new ManifestValidationException("Manifest is null");
        }
        if (manifest.getVideoStream() == null) {
            throw new ManifestValidationException("Manifest has no video stream");
        }
        // Only audio and video streams are checked; any other stream type is skipped, even if it
        // has no quality levels or chunks.
        for (final StreamIndex stream : manifest.getStreams()) {
            if (!stream.isVideo() && !stream.isAudio()) {
                continue;
            }
            if (stream.getAllSortedQualityLevels().length == 0) {
                // Locale.US keeps the %d stream index in ASCII digits in the message.
                throw new ManifestValidationException(
                        String.format(Locale.US, "Stream %d (%s) has no quality levels", stream.getIndex(), stream.getType()));
            }
            // The chunk count is tested only when the manifest is not dynamic, so a dynamic
            // manifest whose streams have zero chunks passes.
            if (!manifest.isDynamic() && stream.getNumChunks() <= 0) {
                throw new ManifestValidationException(
                        String.format(Locale.US, "Stream %d (%s) has no chunks", stream.getIndex(), stream.getType()));
            }
        }
        return manifest;
    }
}
