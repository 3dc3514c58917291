package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastCompanionClickTracking;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.URI;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Companion Clickthrough URLs for a given companion may be followed by one or more
 * CompanionClickTracking elements.
 * <p>
 * Precondition: NONE.
 * <p>
 * Postcondition: The parser is advanced to the </CompanionClickTracking> tag.
 */
public class VastCompanionClickTrackingParser {
    /**
     * Parses and returns a VastCompanionClickTracking object.
     * <p>
     * Precondition: NONE.
     * <p>
     * Postcondition: The parser is advanced to the </CompanionClickTracking> tag.
     */
    @Nonnull
    public static VastCompanionClickTracking parse(@Nonnull final XmlPullParser parser) throws
            XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        // Stays 0 when the id attribute is absent, so a missing id looks the same as id="0".
        int id = 0;

        //Parse attributes
        for (int i = 0, attributeCount = parser.getAttributeCount(); i < attributeCount; i++) {
            final String name = parser.getAttributeName(i);
            final String value = parser.getAttributeValue(i);

            if (name.equals("id")) {
                id = ParserUtils.parseInt(value);
            }
        }

        // Attributes are read first because parsing the URI moves the parser off the start tag.
        final URI clickTrackingUri = ParserUtils.parseUri(parser, "CompanionClickTracking");

        return new VastCompanionClickTracking(id, clickTrackingUri);
    }
}
