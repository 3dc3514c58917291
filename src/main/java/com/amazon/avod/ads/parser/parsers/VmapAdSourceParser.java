/*
 * Reads a VMAP AdSource element: its id, allowMultipleAds and followRedirects attributes, then
 * exactly one data child, which is VASTAdData, CustomAdData or AdTagURI, each parsed by its own
 * parser. The child count is checked only after the AdSource closing tag is reached, so every
 * child is parsed before a bad count is reported.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vmap.VmapAdSource;
import com.amazon.avod.ads.parser.vmap.VmapAdTagURI;
import com.amazon.avod.ads.parser.vmap.VmapCustomAdData;
import com.amazon.avod.ads.parser.vmap.VmapException;
import com.amazon.avod.ads.parser.vmap.VmapVastAdData;
import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parser for a {@link VmapAdSource}.
 */
public class VmapAdSourceParser {

    /**
     * Parses the provided parser into a {@link VmapAdSource}.
     *
     * @param parser the parser to parse supplied in {@link VmapAdBreakParser} parent parsing
     * @return The {@link VmapAdSource}
     * @throws VmapException if the ad source does not hold exactly one child data element
     */
    @Nonnull
    public static VmapAdSource parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        /*
         * Get Attributes
         */
        final int attributeCount = parser.getAttributeCount();
        // Counts every data child seen, including repeats of the same kind.
        int tagCount = 0;
        String id = null;
        // Both flags default to false when their attribute is absent.
        boolean allowMultipleAds = false;
        boolean followRedirects = false;
        for (int i = 0; i < attributeCount; i++) {
            final String attributeName = parser.getAttributeName(i);
            final String attributeValue = parser.getAttributeValue(i);
            if (attributeName.equals("id")) {
                id = attributeValue;
            } else if (attributeName.equals("allowMultipleAds")) {
                allowMultipleAds = ParserUtils.parseBoolean(attributeValue);
            } else if (attributeName.equals("followRedirects")) {
                followRedirects = ParserUtils.parseBoolean(attributeValue);
            }
        }

        // Only the one present child is set; the other two reach the constructor as null.
        VmapVastAdData vastAdData = null;
        VmapAdTagURI adTagUri = null;
        VmapCustomAdData customAdData = null;

        while (!ParserUtils.closingTagReached(parser, "AdSource")) {
            parser.nextTag();
            final String name = parser.getName();
            if (name.equals("VASTAdData")) {
                // A repeated child of the same kind overwrites the earlier result, but the count
                // still rises for it.
                vastAdData = VmapVastAdDataParser.parse(parser);
                tagCount++;
            } else if (name.equals("CustomAdData")) {
                customAdData = VmapCustomAdDataParser.parse(parser);
                tagCount++;
            } else if (name.equals("AdTagURI")) {
                adTagUri = VmapAdTagURIParser.parse(parser);
                tagCount++;
            }
        }
        // Zero children or more than one both fail: two VASTAdData children give a count of 2, an
        // empty AdSource gives 0, and either case throws VmapException.
        if (tagCount != 1) {
            throw new VmapException(VmapError.ADSOURCE_MULTIPLE_CHILD_TAGS);
        }

        return new VmapAdSource(id, allowMultipleAds, followRedirects, vastAdData, adTagUri, customAdData);
    }
}
