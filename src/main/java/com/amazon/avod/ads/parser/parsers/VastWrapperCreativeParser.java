/*
 * Reads one Creative element of a wrapper. Its AdID, id and sequence attributes are kept as raw
 * strings. The child Linear, CompanionAds or NonLinearAds element is parsed by its own parser into
 * a single untyped payload, and the loop ends when the Creative closing tag is reached.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastWrapperCreative;
import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parser for a {@link VastWrapperCreative}.
 */
public class VastWrapperCreativeParser {

    /**
     * Parses the provided parser into a {@link VastWrapperCreative}.
     *
     * @param parser the parser to parse
     * @return The {@link VastWrapperCreative}
     */
    @Nonnull
    public static VastWrapperCreative parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        /*
         * Get Attributes
         */
        final int attributeCount = parser.getAttributeCount();
        String adId = null;
        String id = null;
        String sequence = null;
        for (int i = 0; i < attributeCount; i++) {
            final String attributeName = parser.getAttributeName(i);
            final String attributeValue = parser.getAttributeValue(i);
            // Attribute names match case-sensitively, so AdID and id are separate attributes; any
            // attribute that is absent leaves its value null.
            if (attributeName.equals("AdID")) {
                adId = attributeValue;
            } else if (attributeName.equals("id")) {
                id = attributeValue;
            } else if (attributeName.equals("sequence")) {
                sequence = attributeValue;
            }
        }

        // Holds whichever child was parsed last, so a Creative with both Linear and CompanionAds
        // keeps only the later one; it stays null when none is present.
        Object vendorData = null;

        while (!ParserUtils.closingTagReached(parser, "Creative")) {
            parser.nextTag();

            final String name = parser.getName();
            if (name.equals("Linear")) {
                vendorData = VastWrapperLinearParser.parse(parser);
            } else if (name.equals("CompanionAds")) {
                vendorData = VastCompanionAdsParser.parse(parser);
            } else if (name.equals("NonLinearAds")) {
                vendorData = VastWrapperNonLinearAdsParser.parse(parser);
            }
        }

        // The constructor takes id, sequence and adId in that order, not the order in which they
        // were read.
        return new VastWrapperCreative(id, sequence, adId, vendorData);
    }
}
