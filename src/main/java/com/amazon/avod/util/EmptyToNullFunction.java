/*
 * Wraps Strings.emptyToNull as a Guava Function so it can be passed to transforms; null input
 * stays null and a string of spaces is kept.
 */
package com.amazon.avod.util;

import com.google.common.base.Function;
import com.google.common.base.Strings;

import javax.annotation.Nullable;

/**
 * Maps the empty string to null and keeps every other value.
 */
public class EmptyToNullFunction implements Function<String, String> {
    @Nullable
    @Override
    public String apply(@Nullable final String input) {
        return Strings.emptyToNull(input);
    }
}
