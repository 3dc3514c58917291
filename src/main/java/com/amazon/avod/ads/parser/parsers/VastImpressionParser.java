/*
 * Reads an Impression element's optional id attribute and its required URI text into a
 * VastImpression, and throws when the URI is missing or invalid.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastImpression;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.URI;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parser for a {@link VastImpression}.
 */
public class VastImpressionParser {

    /**
     * Parses the provided parser, standing on the Impression start tag, into a {@link VastImpression}.
     *
     * @param parser the parser to parse
     * @return The {@link VastImpression}
     */
    @Nonnull
    public static VastImpression parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");
        // The id is optional and stays null when the attribute is absent.
        String id = null;
        final int attributeCount = parser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            if (parser.getAttributeName(i).equals("id")) {
                id = parser.getAttributeValue(i);
            }
        }

        // The uri is required: an impression without one is rejected.
        final URI uri = ParserUtils.parseUri(parser, "Impression");
        // parseUri gives null both for empty text and for text that is no valid URI, so both cases
        // reject the impression here.
        if (uri == null) {
            throw new XmlPullParserException("VastImpressionParser.parse failure: uri cannot be null");
        }
        return new VastImpression(id, uri);
    }
}
