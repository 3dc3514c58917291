package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vmap.VmapAdTagURI;
import com.amazon.avod.ads.parser.vmap.VmapAdTagURITemplateType;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.URI;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser for all elements under the parent element {@code AdTagURI}, following the VMAP standard.
 <p/>
 -------------------------------------------------------------------------------------------
 Field name          Type                            Description
 -------------------------------------------------------------------------------------------
 (AdTagURI)          URI                             An advertisement fetched with an open URI
 (@templateType)     VmapAdTagURITemplateType        The specification standard followed by
 the response to this call
 */
public class VmapAdTagURIParser {

    /**
     * Parses all contents of the {@code <AdTagURI> } tag starting from the element {@code <AdTagURI> }
     * and stopping after reaching the element {@code </AdTagURI>} .
     * @param parser Parser object, parsed from the input stream.
     * @return {@link VmapAdTagURI} object with all fields from the {@code AdTagURI } element.
     */
    @Nonnull
    public static VmapAdTagURI parse(@Nonnull final XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Attributes are read before ParserUtils.parseUri is called. XmlPullParser reports
        // attributes only while it sits on a START_TAG; on any other event getAttributeCount
        // returns -1 and this loop would not run.
        Preconditions.checkNotNull(parser, "parser");
        // Stays null when the element has no templateType attribute.
        VmapAdTagURITemplateType templateType = null;

        final int numAttributes = parser.getAttributeCount();
        for (int i = 0; i < numAttributes; i++) {
            final String attributeName = parser.getAttributeName(i);
            final String attributeValue = parser.getAttributeValue(i);
            // The name match is exact and case-sensitive. If the attribute repeats, the last value
            // wins.
            if (attributeName.equals("templateType")) {
                templateType = ParserUtils.enumValueOf(VmapAdTagURITemplateType.class, attributeValue);
            }
        }
        // The URI is taken from the AdTagURI element itself, not from an attribute.
        final URI uri = ParserUtils.parseUri(parser, "AdTagURI");
        return new VmapAdTagURI(templateType, uri);
    }
}
