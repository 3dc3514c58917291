package com.amazon.avod.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * Contains a single static method to check if a given string is a valid ASIN.
 *
 */
public class AsinResolver {

    /**
     * The whole string must be ten characters: either nine digits followed by a digit or X, or an
     * uppercase letter followed by nine uppercase letters or digits.
     */
    private static final Pattern ASIN_REGEX = Pattern.compile("([0-9][0-9]{8}[0-9X]|[A-Z][A-Z0-9]{9})");

    /**
     * Check if a given string is a valid asin.
     */
    public static boolean isAsin(@Nullable final String mightBeAsin) {

        if (mightBeAsin == null) {
            return false;
        }

        final Matcher asinMatcher = ASIN_REGEX.matcher(mightBeAsin);

        return asinMatcher.matches() && asinMatcher.groupCount() == 1;
    }
}
