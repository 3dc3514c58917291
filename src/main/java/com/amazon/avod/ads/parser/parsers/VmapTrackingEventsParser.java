package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vmap.VmapTracking;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser for the collection element {@code TrackingEvents}, following the VMAP standard.
 */
public class VmapTrackingEventsParser {

    /**
     * Parses all contents of the list starting from the element {@code TrackingEvents}
     * and stopping when the closing tag {@code </TrackingEvents>} is reached.
     * @param parser Parser object, parsed from the input stream.
     * @return {@link List<VmapTracking>} containing all {@code Tracking} elements.
     */
    @Nonnull
    public static List<VmapTracking> parse(@Nonnull final XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Children not named Tracking are passed over. With no matching child, the result is an
        // empty immutable list, never null.
        Preconditions.checkNotNull(parser, "parser");
        final ImmutableList.Builder<VmapTracking> trackings = ImmutableList.builder();
        while (!ParserUtils.closingTagReached(parser, "TrackingEvents")) {
            parser.nextTag();
            // The name match is exact and case-sensitive.
            if (parser.getName().equals("Tracking")) {
                trackings.add(VmapTrackingParser.parse(parser));
            }
        }
        return trackings.build();
    }
}
