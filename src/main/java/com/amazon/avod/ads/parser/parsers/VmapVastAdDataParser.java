package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastDocument;
import com.amazon.avod.ads.parser.vmap.VmapVastAdData;
import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser for all elements under the element {@code VASTAdData}, following the VMAP standard.
 <p/>
 -----------------------------------------------------------------------------------------------
 | Field name         |          Type           |               Description                      |
 -----------------------------------------------------------------------------------------------
 | (VAST tags)        |   VastDocument          |       The nested VAST document                 |
 */
public class VmapVastAdDataParser {

    /**
     * Parses all contents of the element {@code VASTAdData}
     * and stopping when the closing tag {@code </VASTAdData>} is reached.
     * @param parser Parser object, parsed from the input stream.
     * @return {@link VmapVastAdData} object with the fields from the {@code VASTAdData} element.
     */
    @Nonnull
    public static VmapVastAdData parse(@Nonnull final XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Stays null when no VAST child is present.
        Preconditions.checkNotNull(parser, "parser");
        VastDocument vastDocument = null;

        // Children other than VAST are skipped. If several VAST children appear, only the last
        // parsed document is kept.
        while (!ParserUtils.closingTagReached(parser, "VASTAdData")) {
            parser.nextTag();
            final String tag = parser.getName();
            if (tag.equals("VAST")) {
                vastDocument = VastDocumentParser.parse(parser);
            }
        }
        // vastDocument may be null here, so the result can hold no document.
        return new VmapVastAdData(vastDocument);
    }
}
