/*
 * Base for DASH descriptor properties, holding an immutable scheme id URI and value pair.
 */
package com.amazon.avod.smoothstream.dash;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * A DASH property made of a scheme id URI and a value.
 */
abstract public class DashProperty {
    private final String schemeIdUri;
    private final String value;

    /**
     * A null argument raises NullPointerException here, so neither getter ever returns null.
     */
    public DashProperty(@Nonnull final String schemeIdUri, @Nonnull final String value) {
        this.schemeIdUri = checkNotNull(schemeIdUri, "schemeIdUri");
        this.value = checkNotNull(value, "value");
    }

    @Nonnull
    public String getSchemeIdUri() {
        return schemeIdUri;
    }
    @Nonnull
    public String getValue() {
        return value;
    }
}
