package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vmap.VmapDocument;
import com.amazon.avod.ads.parser.vmap.VmapExtension;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser for all elements under the element {@code VMAP}, following the VMAP standard.
 <p/>
 -----------------------------------------------------------------------------------------------
 Field name                Type                 Description
 -----------------------------------------------------------------------------------------------
 (@version)                String               The VMAP spec version for this document
 (AdBreak (contains VAST)) List<VmapAdBreak>    List of ad breaks where the VAST content goes
 (Extensions)              List<VmapExtension>  VMAP extensions for this document
 */
public class VmapDocumentParser {

    /**
     * Parses all contents of the document starting from the element {@code VMAP }
     * and stopping when the closing tag {@code </VMAP>} is reached.
     * @param parser Parser object, parsed from the input stream.
     * @return {@link VmapDocument} object with all the fields from the {@code VMAP } element.
     */
    @Nonnull
    public static VmapDocument parse(@Nonnull final XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Defaults: no AdBreak gives an empty list, no Extensions gives null, and no version
        // attribute gives null.
        Preconditions.checkNotNull(parser, "parser");
        ImmutableList.Builder adBreaks = ImmutableList.builder();
        List<VmapExtension> extensions = null;
        String version = null;

        final int numAttributes = parser.getAttributeCount();
        for (int i = 0; i < numAttributes; i++) {
            final String attributeName = parser.getAttributeName(i);
            final String attributeValue = parser.getAttributeValue(i);
            if (attributeName.equals("version")) {
                // Surrounding whitespace is trimmed so that a value like " 1.0 " is stored as
                // "1.0".
                version = attributeValue.trim();
            }
        }

        // Loops until ParserUtils.closingTagReached reports the VMAP end tag. Each pass moves to
        // the next tag and dispatches on its name; unknown names are skipped.
        while (!ParserUtils.closingTagReached(parser, "VMAP")) {
            // nextTag skips whitespace-only text. It throws XmlPullParserException if it meets
            // other text or any event that is not a start or end tag.
            parser.nextTag();
            final String tag = parser.getName();
            if (tag.equals("AdBreak")) {
                adBreaks.add(VmapAdBreakParser.parse(parser));
            } else if (tag.equals("Extensions")) {
                // Only the last Extensions element is kept, so an earlier one is replaced.
                extensions = VmapExtensionsParser.parse(parser);
            }
        }
        // adBreaks.build() returns an immutable list, which is empty when no AdBreak was seen.
        return new VmapDocument(version, adBreaks.build(), extensions);
    }
}
