package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vmap.VmapTracking;
import com.amazon.avod.ads.parser.vmap.VmapTrackingEventType;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.URI;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser for all elements under the element {@code Tracking}, following the VMAP standard.
  -----------------------------------------------------------------------------------------------
 | Field name  |               Type              |                  Description               |
  -----------------------------------------------------------------------------------------------
 | (@event)    | VmapTrackingEventType           | The event being tracked                    |
 | (Tracking)  | URI                             | The URI to report the event to             |
 */
public class VmapTrackingParser {

    /**
     * Parses all contents of the element {@code Tracking}
     * and stopping when the closing tag {@code </Tracking>} is reached.
     * @param parser Parser object, parsed from the input stream.
     * @return {@link VmapTracking} object with the fields from the {@code Tracking} element.
     */
    @Nonnull
    public static VmapTracking parse(@Nonnull final XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Attributes are read before ParserUtils.parseUri. XmlPullParser exposes attributes only
        // while positioned on a START_TAG.
        Preconditions.checkNotNull(parser, "parser");
        // Stays null when the Tracking element has no event attribute.
        VmapTrackingEventType eventType = null;

        final int numAttributes = parser.getAttributeCount();
        for (int i = 0; i < numAttributes; i++) {
            final String attributeName = parser.getAttributeName(i);
            final String attributeValue = parser.getAttributeValue(i);
            // The name match is exact and case-sensitive. If the attribute repeats, the last value
            // wins.
            if (attributeName.equals("event")) {
                eventType = ParserUtils.enumValueOf(VmapTrackingEventType.class, attributeValue);
            }
        }
        // The URI comes from the text of the Tracking element itself.
        final URI uri = ParserUtils.parseUri(parser, "Tracking");
        return new VmapTracking(eventType, uri);
    }
}
