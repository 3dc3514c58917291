package com.amazon.avod.core.subtitle;

/**
 * In DFXP Internal, <subtitle> can be "after" or "before" a <CoreMediaInfo>.
 */
public enum Position {
    /**
     * Only two placements exist, and there is no unrecognized fallback here.
     */
    BEFORE,
    AFTER,
}
