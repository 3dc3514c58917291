/*
 * Reads the Linear element inside a wrapper creative. TrackingEvents, VideoClicks and Icons
 * children go to their own parsers, and other tags are passed over until the Linear closing tag.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastIcon;
import com.amazon.avod.ads.parser.vast.VastTracking;
import com.amazon.avod.ads.parser.vast.VastVideoClicks;
import com.amazon.avod.ads.parser.vast.VastWrapperLinear;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parser for a {@link VastWrapperLinear}.
 */
public class VastWrapperLinearParser {

    /**
     * Parses the provided parser into a {@link VastWrapperLinear}.
     *
     * @param parser the parser to parse
     * @return The {@link VastWrapperLinear}
     */
    @Nonnull
    public static VastWrapperLinear parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        /*
         * Parse List
         */
        List<VastIcon> icons = null;
        // Each of these stays null, not an empty list, when its child element is absent; a
        // repeated child replaces the earlier result.
        List<VastTracking> trackingEvents = null;
        VastVideoClicks videoClicks = null;

        while (!ParserUtils.closingTagReached(parser, "Linear")) {
            // nextTag steps to the next start or end tag, so after a child parser returns, the
            // loop picks up from wherever that parser left the stream.
            parser.nextTag();
            final String name = parser.getName();
            if (name.equals("TrackingEvents")) {
                trackingEvents = VastTrackingEventsParser.parse(parser);
            } else if (name.equals("VideoClicks")) {
                videoClicks = VastVideoClicksParser.parse(parser);
            } else if (name.equals("Icons")) {
                icons = VastIconsParser.parse(parser);
            }
        }

        return new VastWrapperLinear(icons, trackingEvents, videoClicks);
    }
}
