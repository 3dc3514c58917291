/*
 * Three modes, declared from no checking to the most thorough; the enum carries no behavior of its
 * own.
 */
package com.amazon.avod.content.smoothstream;

/**
 * How downloaded fragments are validated before they are stored: not at all, by their header only, or by
 * iterating over all their samples.
 */
public enum FragmentValidationMode {
    NONE,
    HEADER_ONLY,
    ITERATE_SAMPLES
}
