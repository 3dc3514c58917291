/*
 * Queues each payload as a MANIFESTS record on the shared PostManifestService, then submits
 * everything queued in one call.
 */
package com.amazon.avod.content.smoothstream.manifest.acquisition;

import com.amazon.avod.postmanifest.PostManifestService;
import com.amazon.avod.postmanifest.PostManifestServiceClient;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Uploads manifests to the post manifest service.
 */
public class PostManifestUploader implements ManifestUploader {

    public PostManifestUploader() {
    }

    @Override
    public void upload(@Nonnull final List<PostManifestPayload> manifests) {
        for (final PostManifestPayload payload:manifests) {
            PostManifestService.getInstance().saveRecord(payload, PostManifestServiceClient.PostManifestStreamType.MANIFESTS);
        }
        // Runs once after the loop, even for an empty list.
        PostManifestService.getInstance().submitAllRecords();
    }
}
