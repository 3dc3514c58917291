package com.amazon.avod.content.smoothstream.manifest.acquisition;

import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Unboxes a list of {@link ManifestUploader}s and invokes them all.
 */
public class CompositeManifestUploader implements ManifestUploader {
    @Nonnull
    private final List<ManifestUploader> mManifestUploaders;

    /**
     * @param manifestUploaderList The {@link ManifestUploader}s to invoke.
     */
    public CompositeManifestUploader(@Nonnull final List<ManifestUploader> manifestUploaderList) {
        mManifestUploaders = Preconditions.checkNotNull(manifestUploaderList, "manifestUploaderList");
    }

    @Override
    public void upload(@Nonnull final List<PostManifestPayload> manifests) {
        // Uploaders run in list order, all on the same payload list. An exception from one stops
        // the ones after it. An empty uploader list makes this a no-op.
        for (final ManifestUploader manifestUploader : mManifestUploaders) {
            manifestUploader.upload(manifests);
        }
    }
}
