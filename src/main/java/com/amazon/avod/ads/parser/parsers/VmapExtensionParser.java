/*
 * Reads one Extension element from a pull parser that stands on its start tag and builds a
 * VmapExtension from it. The type attribute is taken from the start tag and the body is read
 * through ParserUtils.getTextNode. A missing type is rejected only after the body has been read,
 * and empty content becomes null.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vmap.VmapExtension;
import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parser for a {@link VmapExtension}: its type attribute and its content, kept as an opaque
 * string.
 */
public class VmapExtensionParser {

    /**
     * Parses the provided parser, standing on the Extension start tag, into a {@link VmapExtension}.
     *
     * @throws XmlPullParserException when the Extension has no type attribute
     */
    @Nonnull
    public static VmapExtension parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        // Stays null unless an attribute named exactly type (case-sensitive) is present; the loop
        // does not stop at a match, so the last match wins.
        String type = null;
        final int attributeCount = parser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            if (parser.getAttributeName(i).equals("type")) {
                type = parser.getAttributeValue(i);
            }
        }

        final String content = ParserUtils.getTextNode(parser, "Extension");
        if (type == null) {
            throw new XmlPullParserException("VmapExtensionParser.parse failure: type cannot be null");
        }
        // Gives null instead of an empty string when the element has no body.
        return new VmapExtension(type, content.isEmpty() ? null : content);
    }
}
