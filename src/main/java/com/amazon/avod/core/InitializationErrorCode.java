/*
 * Lets error codes from any enum be passed around as one type and read by name.
 */
package com.amazon.avod.core;

import javax.annotation.Nonnull;

/**
 * Error code of an {@link InitializationException}. Implemented by enums, whose constant name is
 * the code.
 */
public interface InitializationErrorCode {
    /**
     * @return the name of the error code
     */
    @Nonnull
    String name();

    /**
     * @return the name of the error code (the {@link #name()} of the constant)
     */
    @Nonnull
    default String getName() {
        // Enum constants already provide name(), so implementers need to write nothing.
        return name();
    }
}
