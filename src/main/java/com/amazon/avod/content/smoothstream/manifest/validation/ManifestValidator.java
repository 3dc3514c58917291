package com.amazon.avod.content.smoothstream.manifest.validation;

import com.amazon.avod.content.smoothstream.manifest.Manifest;

/**
 * Checks a parsed manifest before playback uses it.
 */
public interface ManifestValidator {

    /**
     * @param manifest The parsed manifest.
     * @return The manifest to use.
     * @throws ManifestValidationException if the manifest can't be played.
     */
    Manifest validate(Manifest manifest) throws ManifestValidationException;
}
