package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vmap.VmapExtension;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser for the collection element {@code Extensions}, following the VMAP standard.
 */
public class VmapExtensionsParser {

    /**
     * Parses all contents of the collection starting from the element {@code Extensions}
     * and stopping when the closing tag {@code </Extensions>} is reached.
     * @param parser Parser object, parsed from the input stream.
     * @return {@link List<VmapExtension>} containing all 'Extension' elements.
     */
    @Nonnull
    public static List<VmapExtension> parse(@Nonnull final XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Children not named Extension are passed over. With no matching child, the result is an
        // empty immutable list, never null.
        Preconditions.checkNotNull(parser, "parser");
        final ImmutableList.Builder<VmapExtension> extensions = ImmutableList.builder();
        while (!ParserUtils.closingTagReached(parser, "Extensions")) {
            parser.nextTag();
            // The name match is exact and case-sensitive.
            if (parser.getName().equals("Extension")) {
                extensions.add(VmapExtensionParser.parse(parser));
            }
        }
        return extensions.build();
    }
}
