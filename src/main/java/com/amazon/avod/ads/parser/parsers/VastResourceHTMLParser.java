package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastResourceHTML;
import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parser for a {@link VastResourceHTML}.
 */
public class VastResourceHTMLParser {

    /**
     * Parses the provided parser into a {@link VastResourceHTML}.
     *
     * @param parser the parser to parse
     * @return The {@link VastResourceHTML}
     */
    @Nonnull
    public static VastResourceHTML parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        /*
         * Get Attributes
         */
        final int attributeCount = parser.getAttributeCount();
        // A boxed Boolean, so an absent xmlEncode stays null and is not confused with an explicit
        // false.
        Boolean xmlEncode = null;
        for (int i = 0; i < attributeCount; i++) {
            final String attributeName = parser.getAttributeName(i);
            final String attributeValue = parser.getAttributeValue(i);
            if (attributeName.equals("xmlEncode")) {
                xmlEncode = ParserUtils.parseBoolean(attributeValue);
            }
        }

        // Attributes are only readable while the parser sits on the start tag, so they are
        // collected before the text is read up to the HTMLResource closing tag.
        final String elementValue = ParserUtils.getTextNode(parser, "HTMLResource");

        return new VastResourceHTML(xmlEncode, elementValue);
    }
}
