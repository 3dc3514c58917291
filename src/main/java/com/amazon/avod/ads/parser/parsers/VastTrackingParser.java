package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastOffset;
import com.amazon.avod.ads.parser.vast.VastTracking;
import com.amazon.avod.ads.parser.vast.VastTrackingEventType;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.URI;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parser for a {@link VastTracking}.
 */
public class VastTrackingParser {

    /**
     * Parses the provided parser into a {@link VastTracking}.
     *
     * @param parser the parser to parse supplied in {@link VastTrackingEventsParser} parent parsing
     * @return The {@link VastTracking}
     * @throws XmlPullParserException if the event type or the uri is missing
     */
    @Nonnull
    public static VastTracking parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        /*
         * Get Attributes
         */
        final int attributeCount = parser.getAttributeCount();
        // event is required and offset is optional. Both stay null when their attribute is absent.
        VastTrackingEventType event = null;
        VastOffset offset = null;
        for (int i = 0; i < attributeCount; i++) {
            final String attributeName = parser.getAttributeName(i);
            final String attributeValue = parser.getAttributeValue(i);
            if (attributeName.equals("event")) {
                event = ParserUtils.enumValueOf(VastTrackingEventType.class, attributeValue);
            } else if (attributeName.equals("offset")) {
                offset = VastOffset.parseXmlString(attributeValue);
            }
        }

        /*
         * Get Text
         */
        final URI uri = ParserUtils.parseUri(parser, "Tracking");

        // Both the event and the uri are required, and a null in either throws.
        // VastTrackingEventsParser catches this and drops the element rather than ending the list.
        if (event == null || uri == null) {
            throw new XmlPullParserException(String.format("VastTrackingParser.parse failure: eventType: %s and uri: %s cannot be null",
                    event, uri));
        }

        // offset may still be null here.
        return new VastTracking(event, offset, uri, null);
    }
}
