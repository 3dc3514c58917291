/*
 * Reads the AdParameters element's xmlEncoded flag and its text into a VastAdParameters. It must
 * be called on the start tag, because the attributes are read before the text, and it leaves the
 * parser on the end tag.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastAdParameters;
import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parser for a {@link VastAdParameters}.
 */
public class VastAdParametersParser {

    /**
     * Parses the provided parser, standing on the AdParameters start tag, into a {@link VastAdParameters}.
     *
     * @param parser the parser to parse
     * @return The {@link VastAdParameters}
     */
    @Nonnull
    public static VastAdParameters parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");
        boolean xmlEncoded = false;
        final int attributeCount = parser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            // The attribute name must match exactly; when it is absent the flag stays false, and
            // its value follows parseBoolean, so "1" gives true.
            if (parser.getAttributeName(i).equals("xmlEncoded")) {
                xmlEncoded = ParserUtils.parseBoolean(parser.getAttributeValue(i));
            }
        }

        final String adParameters = ParserUtils.getTextNode(parser, "AdParameters");
        // Empty text is stored as null; the text is not decoded here, even when xmlEncoded is
        // true.
        return new VastAdParameters(xmlEncoded, adParameters.isEmpty() ? null : adParameters);
    }
}
