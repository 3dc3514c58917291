/*
 * Builds the uploader for captured manifests by adding one uploader for each enabled flag in
 * ManifestCapturerConfig and wrapping them in a single composite, so callers make one upload call.
 */
package com.amazon.avod.content.smoothstream.manifest.acquisition;

import com.amazon.avod.util.BetaConfig;
import com.amazon.avod.util.BetaConfigProvider;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The {@code ManifestUploaderFactory} should be used to create the right manifest uploader given the current configuration.
 */
public class ManifestUploaderFactory {
    @Nonnull
    private final ManifestCapturerConfig mConfig;
    @Nonnull
    private final BetaConfig mBetaConfig;

    /**
     * Uses the shared config singleton and the current beta config; the package-private
     * constructor below takes both directly.
     */
    public ManifestUploaderFactory() {
        this(ManifestCapturerConfig.INSTANCE, BetaConfigProvider.getInstance().provideBetaConfig());
    }

    ManifestUploaderFactory(@Nonnull final ManifestCapturerConfig manifestCapturerConfig, @Nonnull final BetaConfig betaConfig) {
        mConfig = Preconditions.checkNotNull(manifestCapturerConfig, "manifestCapturerConfig");
        mBetaConfig = Preconditions.checkNotNull(betaConfig, "betaConfig");
    }

    @Nonnull
    public ManifestUploader createManifestUploader() {
        // The list order follows the order of the checks below; with all three flags off it stays
        // empty and is still wrapped.
        final List<ManifestUploader> manifestUploaderList = new ArrayList<ManifestUploader>();
        
        // Enable any of the available sources
        if (mConfig.isCrashboardsUploadEnabled()) {
            manifestUploaderList.add(new CrashboardManifestUploader());
        }
        if (mConfig.isKinesisUploadEnabled()) {
            manifestUploaderList.add(new PostManifestUploader());
        }
        // When this flag is off, the static clearData runs on every call instead of adding a
        // writer.
        if (mConfig.isExternalStorageDownloadEnabled()) {
            manifestUploaderList.add(new ExternalStorageManifestWriter());
        } else {
            // clear the existing manifest data
            ExternalStorageManifestWriter.clearData();
        }
      
        return new CompositeManifestUploader(manifestUploaderList);
    }
}
