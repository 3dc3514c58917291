/*
 * Holds only a name. Since equals and hashCode are not overridden, two markers with the same name
 * are still distinct, so listeners must compare against the shared constants.
 */
package com.amazon.avod.perf;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * A named point in the program's execution. Markers are compared by identity, so each marker is
 * declared once as a constant and fired through {@link Profiler#trigger(Marker)}.
 */
public class Marker {
    private final String mName;

    public Marker(@Nonnull final String name) {
        mName = Preconditions.checkNotNull(name, "name");
    }

    @Nonnull
    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Marker[%s]", mName);
    }
}
