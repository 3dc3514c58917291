/*
 * Represents a DASH asset identifier as a non-null scheme id URI and value pair.
 */
package com.amazon.avod.smoothstream.dash;

import javax.annotation.Nonnull;

/**
 * A DASH asset identifier property.
 */
public class AssetIdentifier extends DashProperty {

    public AssetIdentifier(@Nonnull final String schemeIdUri, @Nonnull final String value) {
        super(schemeIdUri, value);
    }

}
