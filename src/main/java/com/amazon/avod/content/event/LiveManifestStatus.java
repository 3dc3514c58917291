package com.amazon.avod.content.event;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Describes the status of a live manifest being downloaded.
 */
public enum LiveManifestStatus {

    /**
     * The manifest downloaded with no issues.
     */
    Normal("NormalManifest"),

    /**
     * The manifest was slow to download.
     */
    Slow("SlowManifest"),

    /**
     * The manifest is negative.
     */
    Negative("NegativeManifest"),

    /**
     * The manifest is stale.
     */
    Stale("StaleManifest");

    private final String mStatusDescription;

    private LiveManifestStatus(final @Nonnull String statusDescription) {
        mStatusDescription = Preconditions.checkNotNull(statusDescription, "statusDescription");
    }

    @Nonnull
    public String getStatusDescription() {
        return mStatusDescription;
    }
}
