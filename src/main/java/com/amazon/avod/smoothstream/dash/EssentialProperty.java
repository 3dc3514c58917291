/*
 * Marks a DASH descriptor as essential by its type alone; it keeps no state of its own beyond what
 * DashProperty stores.
 */
package com.amazon.avod.smoothstream.dash;

import javax.annotation.Nonnull;

/**
 * DASH EssentialProperty descriptor. Both arguments go unchanged to DashProperty.
 */
public class EssentialProperty extends DashProperty {

    public EssentialProperty(@Nonnull String schemeIdUri, @Nonnull String value) {
        super(schemeIdUri, value);
    }
}
