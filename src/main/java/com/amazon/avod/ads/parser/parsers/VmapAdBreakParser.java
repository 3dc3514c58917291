/*
 * Reads a VMAP AdBreak element. Its timeOffset, breakType and repeatAfter attributes are converted
 * by the offset, break-type and time-span parsers, and breakId is read as a plain string. Child
 * elements are then walked until the AdBreak closing tag: AdSource goes to VmapAdSourceParser,
 * TrackingEvents to VmapTrackingEventsParser, and Extensions are only logged.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastOffset;
import com.amazon.avod.ads.parser.vast.VastTimeSpan;
import com.amazon.avod.ads.parser.vmap.VmapAdBreak;
import com.amazon.avod.ads.parser.vmap.VmapAdSource;
import com.amazon.avod.ads.parser.vmap.VmapBreakType;
import com.amazon.avod.ads.parser.vmap.VmapTracking;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parser for a {@link VmapAdBreak}.
 */
public class VmapAdBreakParser {

    /**
     * Parses the provided parser into a {@link VmapAdBreak}.
     *
     * @param parser the parser to parse
     * @return The {@link VmapAdBreak}
     */
    @Nonnull
    public static VmapAdBreak parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        /*
         * Create list
         */
        List<VmapTracking> trackings = Lists.newLinkedList();

        /*
         * Get Attributes
         */
        final int attributeCount = parser.getAttributeCount();
        // Any attribute or AdSource that is absent leaves its value null; breakId is kept as the
        // raw attribute string.
        VmapAdSource adSource = null;
        VastOffset timeOffset = null;
        VmapBreakType breakType = null;
        String breakId = null;
        VastTimeSpan repeatAfter = null;
        for (int i = 0; i < attributeCount; i++) {
            final String attributeName = parser.getAttributeName(i);
            final String attributeValue = parser.getAttributeValue(i);
            if (attributeName.equals("timeOffset")) {
                timeOffset = VastOffset.parseXmlString(attributeValue);
            } else if (attributeName.equals("breakType")) {
                breakType = VmapBreakType.parseXmlString(attributeValue);
            } else if (attributeName.equals("breakId")) {
                breakId = attributeValue;
            } else if (attributeName.equals("repeatAfter")) {
                repeatAfter = VastTimeSpan.parseXmlTime(attributeValue);
            }
        }

        /*
         * Parse child elements
         */
        while (!ParserUtils.closingTagReached(parser, "AdBreak")) {
            parser.nextTag();

            final String name = parser.getName();
            if (name.equals("AdSource")) {
                adSource = VmapAdSourceParser.parse(parser);
            } else if (name.equals("TrackingEvents")) {
                // Tracking events from every TrackingEvents child are appended rather than
                // replaced, so two such children holding three and two events give five trackings.
                trackings.addAll(VmapTrackingEventsParser.parse(parser));
            } else if (name.equals("Extensions")) {
                // Only the tag is logged; its children are then stepped through by the same loop,
                // one nextTag at a time.
                DLog.warnf("<Extensions>: Tag encountered but is currently not supported.");
            }
        }

        // trackings is never null, so an AdBreak without tracking events passes an empty list.
        return new VmapAdBreak(timeOffset, breakType, breakId, repeatAfter, adSource, trackings);
    }
}
