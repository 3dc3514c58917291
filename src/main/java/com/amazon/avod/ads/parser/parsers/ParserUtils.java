/*
 * Stateless helpers for XmlPullParser-based parsers: detecting an element's end tag, reading an
 * element's text while skipping nested elements, and converting strings to int, boolean, enum and
 * currency. Element parsers loop on closingTagReached and consume text with getTextNode or
 * parseUri. Both of those leave the parser on the element's end tag, so the caller's loop stops
 * there. The conversion helpers log a warning and return null on unknown input, except parseInt,
 * which throws.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Currency;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helpers shared by the VAST and VMAP pull parsers.
 */
public final class ParserUtils {
    private ParserUtils() {
    }

    /**
     * @return true when the parser stands on the closing tag of the given element
     * @throws XmlPullParserException when the document ends before that closing tag
     */
    public static boolean closingTagReached(@Nonnull final XmlPullParser parser, @Nonnull final String tagName)
            throws XmlPullParserException {
        Preconditions.checkNotNull(parser, "parser");
        Preconditions.checkNotNull(tagName, "tagName");
        // getEventType only reports the current event and does not advance the parser.
        final int eventType = parser.getEventType();
        // Reaching the document end throws instead of returning false, so a loop waiting for a
        // closing tag cannot spin forever on truncated input.
        if (eventType == XmlPullParser.END_DOCUMENT) {
            throw new XmlPullParserException(
                    String.format(Locale.US, "Document ended before the closing tag of %s", tagName), parser, null);
        }
        return eventType == XmlPullParser.END_TAG && tagName.equals(parser.getName());
    }

    /**
     * Reads the text content of the current element (CDATA included, surrounding whitespace
     * removed) and leaves the parser on the element's closing tag. Nested elements are skipped.
     *
     * @return the text, empty when the element has none
     */
    @Nonnull
    public static String getTextNode(@Nonnull final XmlPullParser parser, @Nonnull final String tagName)
            throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");
        Preconditions.checkNotNull(tagName, "tagName");
        final StringBuilder text = new StringBuilder();
        // When called while already on the end tag, nothing is read and the parser does not move.
        if (closingTagReached(parser, tagName)) {
            return "";
        }
        // depth counts nested elements open inside the target, and text is kept only at depth 0,
        // so <A>x<B>y</B>z</A> gives "xz".
        int depth = 0;
        while (true) {
            final int eventType = parser.next();
            // closingTagReached always throws for END_DOCUMENT; that is how this loop ends on
            // truncated input.
            if (eventType == XmlPullParser.END_DOCUMENT) {
                closingTagReached(parser, tagName);
            } else if (eventType == XmlPullParser.TEXT || eventType == XmlPullParser.CDSECT) {
                if (depth == 0) {
                    text.append(parser.getText());
                }
            } else if (eventType == XmlPullParser.START_TAG) {
                depth++;
            } else if (eventType == XmlPullParser.END_TAG) {
                // A nested element with the same name as the target closes at a depth above 0, so
                // it does not end the loop early.
                if (depth == 0 && tagName.equals(parser.getName())) {
                    break;
                }
                depth--;
            }
        }
        // Only the joined text is trimmed and inner whitespace is kept, so " a b " gives "a b".
        return text.toString().trim();
    }

    /**
     * Reads the text content of the current element as a URI.
     *
     * @return the URI, or null when the element is empty or its text is no valid URI
     */
    @Nullable
    public static URI parseUri(@Nonnull final XmlPullParser parser, @Nonnull final String tagName)
            throws XmlPullParserException, IOException {
        final String text = getTextNode(parser, tagName);
        // An empty element gives null rather than an exception.
        if (text.isEmpty()) {
            return null;
        }
        try {
            // Relative and scheme-less references are accepted; only syntax errors give null,
            // after a logged warning.
            return new URI(text);
        } catch (final URISyntaxException e) {
            DLog.warnf("Unable to parse the uri of %s: %s", tagName, e.getMessage());
            return null;
        }
    }

    /**
     * @throws NumberFormatException when the value is no integer
     */
    public static int parseInt(@Nonnull final String value) {
        // Surrounding whitespace is ignored, so " 42 " gives 42, while "4.2", an empty string or a
        // value beyond the int range throws NumberFormatException.
        return Integer.parseInt(Preconditions.checkNotNull(value, "value").trim());
    }

    /**
     * XML schema booleans: "true" or "1" (ignoring case and surrounding whitespace) are true.
     */
    public static boolean parseBoolean(@Nullable final String value) {
        if (value == null) {
            return false;
        }
        final String trimmed = value.trim();
        // "TRUE" and " 1 " give true; "yes", "0" and any other text give false.
        return "true".equalsIgnoreCase(trimmed) || "1".equals(trimmed);
    }

    /**
     * @return the constant whose name matches the value (ignoring case), or null if none does
     */
    @Nullable
    public static <E extends Enum<E>> E enumValueOf(@Nonnull final Class<E> enumClass, @Nullable final String value) {
        Preconditions.checkNotNull(enumClass, "enumClass");
        if (value == null) {
            return null;
        }
        final String trimmed = value.trim();
        // The match is case-insensitive on the trimmed value, so " foo " matches a constant named
        // FOO.
        for (final E constant : enumClass.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(trimmed)) {
                return constant;
            }
        }
        // The warning logs the value untrimmed, as it was received.
        DLog.warnf("Unknown %s value: %s", enumClass.getSimpleName(), value);
        return null;
    }

    /**
     * @return the currency with the given ISO 4217 code, or null if the code is unknown
     */
    @Nullable
    public static Currency parseCurrency(@Nullable final String currencyCode) {
        if (currencyCode == null) {
            return null;
        }
        try {
            // " usd " becomes "USD" before lookup; an unknown code makes Currency.getInstance
            // throw IllegalArgumentException, which is logged and turned into null.
            return Currency.getInstance(currencyCode.trim().toUpperCase(Locale.US));
        } catch (final IllegalArgumentException e) {
            DLog.warnf("Unknown currency code: %s", currencyCode);
            return null;
        }
    }
}
