package com.amazon.avod.threading;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Factory to create weakly-referenced sets.
 */
public class WeakReferenceSet {
    /**
     * Builds a weakly-referenced set of objects.
     * @param <T> object type.
     * @return set of objects.
     */
    public static <T> Set<T> build() {
        // Elements disappear once nothing else strongly references them. Membership uses equals()
        // and hashCode().
        return Collections.newSetFromMap(new WeakHashMap<T, Boolean>());
    }
}
