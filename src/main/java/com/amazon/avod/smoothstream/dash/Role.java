/*
 * Represents a DASH role as a scheme URI and value, stored by DashProperty.
 */
package com.amazon.avod.smoothstream.dash;

import javax.annotation.Nonnull;

public class Role extends DashProperty {

    public Role(@Nonnull String schemeIdUri, @Nonnull String value) {
        super(schemeIdUri, value);
    }
}
