package com.amazon.avod.util;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility methods for Type Casting
 *
 */
public final class CastUtils {

    private CastUtils() {

    }

    /**
     * Convenience method to cast an Object to another while reducing intermediate variables and null checks
     * and only performing a cast if the object is actually the type to be cast.
     *
     * For example:
     *
     * if (x instanceof Runnable) {
     *   Runnable y = (Runnable)x;
     *   ... do something with y ...
     * }
     *
     * Can be replaced by:
     *
     * Runnable y = castTo(x, Runnable.class);
     * if (y != null) {
     *   ... do something with y ...
     * }
     *
     * @param obj The object to be tested and cast
     * @param clazz The {@link Class} to cast to
     * @return The cast object that may be null if {@code obj} was not an instance of {@code clazz}
     */
    @Nullable
    public static <T> T castTo(@Nullable final Object obj, @Nonnull final Class<T> clazz) {
        // isInstance is false for null, so a null obj yields null without throwing. A primitive
        // class such as int.class always yields null.
        return clazz.isInstance(obj) ? clazz.cast(obj) : null;
    }

}
