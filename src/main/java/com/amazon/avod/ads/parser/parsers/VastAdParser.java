/*
 * Reads an Ad element: the id and numeric sequence attributes come from the start tag, and the
 * child tags are then walked until the Ad end tag. An InLine or Wrapper child is handed to its own
 * parser, and the call fails when neither is present.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastAd;
import com.amazon.avod.ads.parser.vast.VastAdData;
import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parser for a {@link VastAd}: an Ad element holding an InLine or a Wrapper.
 */
public class VastAdParser {

    /**
     * Parses the provided parser, standing on the Ad start tag, into a {@link VastAd}.
     *
     * @param parser the parser to parse
     * @return The {@link VastAd}
     * @throws XmlPullParserException when the Ad holds neither an InLine nor a Wrapper
     */
    @Nonnull
    public static VastAd parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        // Attributes can only be read on the start tag. A sequence that is no number is ignored.
        String id = null;
        // Stays null for a missing or non-numeric sequence, so "2" gives 2 and "x" gives null.
        Integer sequence = null;
        final int attributeCount = parser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            final String name = parser.getAttributeName(i);
            final String value = parser.getAttributeValue(i);
            if (name.equals("id")) {
                id = value;
            } else if (name.equals("sequence")) {
                try {
                    sequence = ParserUtils.parseInt(value);
                } catch (final NumberFormatException e) {
                    sequence = null;
                }
            }
        }

        VastAdData adData = null;
        // Each sub-parser must leave the parser on its own element's end tag so that this loop
        // continues from there; other tags met on the way are stepped over without being parsed.
        while (!ParserUtils.closingTagReached(parser, "Ad")) {
            // nextTag skips whitespace-only text and stops on the next start or end tag.
            parser.nextTag();
            final String name = parser.getName();
            if (name.equals("InLine")) {
                adData = VastInlineParser.parse(parser);
            } else if (name.equals("Wrapper")) {
                adData = VastWrapperParser.parse(parser);
            }
        }

        // The id in the message may be null when the Ad has no id attribute.
        if (adData == null) {
            throw new XmlPullParserException(String.format("VastAdParser.parse failure: Ad %s has no InLine or Wrapper", id));
        }
        return new VastAd(id, sequence, adData);
    }
}
