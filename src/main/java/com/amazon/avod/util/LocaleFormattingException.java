/*
 * Checked exception that IETFUtils.fromAmazonLocaleString throws when a string fails its locale
 * pattern.
 */
package com.amazon.avod.util;

/**
 * Thrown when a locale string does not have the expected format.
 */
public class LocaleFormattingException extends Exception {
    private static final long serialVersionUID = 1L;

    public LocaleFormattingException(final String message) {
        super(message);
    }
}
