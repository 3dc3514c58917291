package com.amazon.avod.content.urlvending;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * QA hook that allows for local testing of manifest endpoint switching.
 */
public enum QaManifestSimulationMode {
    /**
     * The strings are the camelCase forms that toString returns; the enum has no parsing method.
     */
    DISABLE("disable"),
    SINGLE_CDN("singleCDN"),
    MULTIPLE_CDN("multipleCDN"),
    SINGLE_ORIGIN("singleOrigin"),
    MULTIPLE_ORIGIN("multipleOrigin");

    private final String mMode;

    private QaManifestSimulationMode(@Nonnull final String mode) {
        mMode = Preconditions.checkNotNull(mode, "mode");
    }

    @Nonnull
    @Override
    public String toString() {
        return mMode; // cannot use name() here as it will return public enum strings
    }
}
