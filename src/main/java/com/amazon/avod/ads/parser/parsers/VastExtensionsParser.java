package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastExtension;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One or more "Extension" elements can appear in the Extensions element.
 */
public class VastExtensionsParser {
    /**
     * Parses and returns a List<VastExtension> object.
     * 
     * Precondition: NONE.
     * 
     * Postcondition: The parser is advanced to the </Extensions> tag.
     */
    @Nonnull
    public static List<VastExtension> parse(@Nonnull final XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Extensions are kept in document order. Other child tags are skipped, and no Extension
        // children give an empty list.
        final ImmutableList.Builder<VastExtension> extensions = ImmutableList.builder();

        while (!ParserUtils.closingTagReached(parser, "Extensions")) {
            parser.nextTag();

            final String tagName = parser.getName();
            if (tagName.equals("Extension")) {
                // Each Extension parse must leave the parser inside the Extensions element, or the
                // closing-tag check would misfire.
                extensions.add(VastExtensionParser.parse(parser));
            }
        }

        return extensions.build();
    }
}
