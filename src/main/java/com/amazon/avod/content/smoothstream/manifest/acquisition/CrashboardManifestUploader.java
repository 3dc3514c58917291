/*
 * Concatenates the JSON of every payload, with no separator, into one string and logs it through
 * Android's Log.wtf under a fixed tag. A null list fails at once with a NullPointerException, and
 * an empty list logs an empty string.
 */
package com.amazon.avod.content.smoothstream.manifest.acquisition;

import android.util.Log;

import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * {@link ManifestUploader} implementation for delivering uploaded manifests to Crashboard.
 */
public class CrashboardManifestUploader implements ManifestUploader {
    @Override
    public void upload(@Nonnull final List<PostManifestPayload> payloads) {
        Preconditions.checkNotNull(payloads, "payloads");

        final StringBuilder sb = new StringBuilder();
        for (final PostManifestPayload payload : payloads) {
            sb.append(payload.toJSON());
        }
        Log.wtf("CrashboardsManifestUploader", sb.toString());
    }
}
