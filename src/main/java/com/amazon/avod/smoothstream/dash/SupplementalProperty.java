/*
 * Represents a DASH supplemental property as a scheme URI and value, passed to DashProperty.
 */
package com.amazon.avod.smoothstream.dash;

import javax.annotation.Nonnull;

public class SupplementalProperty extends DashProperty {

    public SupplementalProperty(@Nonnull String schemeIdUri, @Nonnull String value) {
        super(schemeIdUri, value);
    }
}
