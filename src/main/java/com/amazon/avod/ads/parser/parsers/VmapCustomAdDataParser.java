/*
 * Reads one CustomAdData element from a pull parser that stands on its start tag and builds a
 * VmapCustomAdData from it. It first scans the start tag's attributes for templateType, then reads
 * the element's text through ParserUtils.getTextNode. Only after that read does it reject an
 * element with no templateType, so the text has already been read by the time the exception is
 * thrown.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vmap.VmapCustomAdData;
import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parser for a {@link VmapCustomAdData}: its templateType attribute and its content, kept as
 * an opaque string.
 */
public class VmapCustomAdDataParser {

    /**
     * Parses the provided parser, standing on the CustomAdData start tag, into a
     * {@link VmapCustomAdData}.
     *
     * @throws XmlPullParserException when the element has no templateType attribute
     */
    @Nonnull
    public static VmapCustomAdData parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        // Stays null unless an attribute named exactly templateType (case-sensitive) is found; the
        // loop does not stop at a match, so the last such attribute wins.
        String templateType = null;
        final int attributeCount = parser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            if (parser.getAttributeName(i).equals("templateType")) {
                templateType = parser.getAttributeValue(i);
            }
        }

        final String adData = ParserUtils.getTextNode(parser, "CustomAdData");
        if (templateType == null) {
            throw new XmlPullParserException("VmapCustomAdDataParser.parse failure: templateType cannot be null");
        }
        // Empty text is turned into null, so an element with no content gives a null payload
        // rather than an empty string.
        return new VmapCustomAdData(templateType, adData.isEmpty() ? null : adData);
    }
}
