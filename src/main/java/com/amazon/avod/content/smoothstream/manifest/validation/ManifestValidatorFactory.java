package com.amazon.avod.content.smoothstream.manifest.validation;

import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.Manifest;

/**
 * This factory creates a {@link ManifestValidator} to use for manifest validation.
 * It also defines a "no-op" manifest validator to use optionally.
 */
public class ManifestValidatorFactory {

    private final SmoothStreamingPlaybackConfig mConfig;

    public ManifestValidatorFactory() {
        // Uses the shared config instance. The package-private constructor accepts another config.
        this(SmoothStreamingPlaybackConfig.INSTANCE);
    }

    ManifestValidatorFactory(final SmoothStreamingPlaybackConfig config) {
        mConfig = config;
    }

    public ManifestValidator createManifestValidator() {
        // The flag is read on every call, so validators created after a config change follow the
        // new value.
        if (mConfig.isManifestValidationEnabled()) {
            return new ManifestStructureValidator();
        }
        return new NoopManifestValidator();
    }
    /**
     * A no-op {@link ManifestValidator} implementation, can be used in environments where manifest
     * validation is not required.
     */
    public static class NoopManifestValidator implements ManifestValidator {
        @Override
        public Manifest validate(final Manifest manifest) throws ManifestValidationException {
            // Returns the same manifest instance and never throws.
            return manifest;
        }
    }
}
