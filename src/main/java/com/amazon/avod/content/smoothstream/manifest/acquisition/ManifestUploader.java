package com.amazon.avod.content.smoothstream.manifest.acquisition;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A {@code ManifestUploader} is responsible for a particular way that manifest data should be uploaded.
 */
public interface ManifestUploader {
    /**
     * Upload the specified list of manifest payloads.
     */
    void upload(@Nonnull final List<PostManifestPayload> list);
}
