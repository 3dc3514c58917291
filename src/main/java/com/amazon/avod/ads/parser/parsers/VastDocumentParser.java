/*
 * Reads a VAST root element from a pull parser positioned on its start tag and builds a
 * VastDocument. The version attribute is taken from the start tag, then the loop walks the
 * following tags and hands each Ad start tag to VastAdParser, which returns with the parser on
 * that ad's closing tag. Tags with other names are passed over without being parsed.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastAd;
import com.amazon.avod.ads.parser.vast.VastDocument;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class is responsible to parse a VAST XML payload.
 */
public class VastDocumentParser {
    /**
     * Parses and returns a VastDocument object.
     * 
     * Precondition: NONE.
     * 
     * Postcondition: The parser will be advanced to the </VAST> tag.
     */
    @Nonnull
    public static VastDocument parse(@Nonnull final XmlPullParser parser) throws
            XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        String version = null;
        final ImmutableList.Builder<VastAd> adsBuilder = ImmutableList.builder();

        // Attributes must be read before the first nextTag call, because after the parser advances
        // they belong to a different event; if no version attribute exists, version stays null.
        for (int i = 0, attributeCount = parser.getAttributeCount(); i < attributeCount; i++) {
            final String name = parser.getAttributeName(i);
            final String value = parser.getAttributeValue(i);

            if (name.equals("version")) {
                version = value;
            }
        }

        while (!ParserUtils.closingTagReached(parser, "VAST")) {
            parser.nextTag();

            final String tagName = parser.getName();
            if (tagName.equals("Ad")) {
                adsBuilder.add(VastAdParser.parse(parser));
            }
        }

        // The builder yields an immutable list, which is empty when the root held no Ad tags.
        return new VastDocument(version, adsBuilder.build());
    }
}
