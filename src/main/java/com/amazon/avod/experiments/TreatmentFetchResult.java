/*
 * Immutable value holding a weblab treatment, a flag saying whether it came from an override path,
 * and a short source label. MobileWeblab builds these itself for the too-early, debug override and
 * clamp cases; otherwise the client proxy returns one.
 */
package com.amazon.avod.experiments;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The fetched treatment of a weblab, whether it came from an override, and its source.
 */
public class TreatmentFetchResult {
    private final WeblabTreatment treatment;
    private final boolean isConfigOverridden;
    private final String source;

    public TreatmentFetchResult(final @Nonnull WeblabTreatment treatment,
        final boolean isConfigOverridden,
        final @Nonnull String source) {

        // A null treatment or source throws NullPointerException here, which is what lets the
        // getters promise non-null values.
        this.treatment = Preconditions.checkNotNull(treatment, "treatment");
        this.isConfigOverridden = isConfigOverridden;
        this.source = Preconditions.checkNotNull(source, "source");
    }

    @Override
    public @Nonnull String toString() {
        return MoreObjects.toStringHelper("")
                .add("treatment", treatment)
                .add("isOverride", isConfigOverridden)
                .add("source", source)
                .toString();
    }

    public @Nonnull WeblabTreatment getTreatment() {
        return treatment;
    }

    public boolean isConfigOverridden() {
        return isConfigOverridden;
    }

    public @Nonnull String getSource() {
        return source;
    }
}
