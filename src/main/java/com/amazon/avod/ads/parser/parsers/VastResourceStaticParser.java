/*
 * Reads a StaticResource element's creativeType attribute and its URI text into a
 * VastResourceStatic, and requires both. It is called on the start tag and leaves the parser on
 * the end tag.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastResourceStatic;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.URI;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parser for a {@link VastResourceStatic}.
 */
public class VastResourceStaticParser {

    /**
     * Parses the provided parser, standing on the StaticResource start tag, into a {@link VastResourceStatic}.
     *
     * @param parser the parser to parse
     * @return The {@link VastResourceStatic}
     */
    @Nonnull
    public static VastResourceStatic parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");
        // Attributes can only be read on the start tag, before the text is read.
        String creativeType = null;
        final int attributeCount = parser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            if (parser.getAttributeName(i).equals("creativeType")) {
                creativeType = parser.getAttributeValue(i);
            }
        }

        final URI uri = ParserUtils.parseUri(parser, "StaticResource");
        // Either value missing throws; the message prints both, so a maintainer can see which one
        // was null. An invalid URI has already been logged by parseUri at this point.
        if (creativeType == null || uri == null) {
            throw new XmlPullParserException(String.format(
                    "VastResourceStaticParser.parse failure: creativeType: %s and uri: %s cannot be null", creativeType, uri));
        }
        // creativeType is passed on as given and is not checked against any list of types.
        return new VastResourceStatic(creativeType, uri);
    }
}
