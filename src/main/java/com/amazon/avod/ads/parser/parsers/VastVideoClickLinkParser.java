package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastVideoClickLink;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.URI;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parser for a {@link VastVideoClickLink}.
 */
public class VastVideoClickLinkParser {

    /**
     * Parses the provided parser into a {@link VastVideoClickLink}.
     *
     * @param parser the parser to parse
     * @param name   name of the tag
     * @return The {@link VastVideoClickLink}
     */
    @Nonnull
    public static VastVideoClickLink parse(@Nonnull final XmlPullParser parser,
                                    @Nonnull final String name) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        /*
         * Get Attributes
         */
        final int attributeCount = parser.getAttributeCount();
        // id is optional and stays null when the attribute is absent.
        String id = null;
        for (int i = 0; i < attributeCount; i++) {
            final String attributeName = parser.getAttributeName(i);
            final String attributeValue = parser.getAttributeValue(i);
            if (attributeName.equals("id")) {
                id = attributeValue;
            }
        }

        // name is the closing tag to stop at. This lets one parser serve ClickTracking,
        // CustomClick and ClickThrough.
        final URI uri = ParserUtils.parseUri(parser, name);

        return new VastVideoClickLink(id, uri);
    }
}
