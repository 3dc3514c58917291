package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastTracking;
import com.amazon.avod.ads.parser.vast.VastWrapperNonLinearAds;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parser for a {@link VastWrapperNonLinearAds}.
 */
public class VastWrapperNonLinearAdsParser {

    /**
     * Parses the provided parser into a {@link VastWrapperNonLinearAds}.
     *
     * @param parser the parser to parse
     * @return The {@link VastWrapperNonLinearAds}
     */
    @Nonnull
    public static VastWrapperNonLinearAds parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        /*
         * Parse List
         */
        List<VastTracking> trackingEvents = null;

        // NonLinear is only logged and never parsed. Tracking events stay null unless a
        // TrackingEvents element appears, and a later one replaces an earlier one.
        while (!ParserUtils.closingTagReached(parser, "NonLinearAds")) {
            parser.nextTag();
            final String name = parser.getName();
            if (name.equals("TrackingEvents")) {
                trackingEvents = VastTrackingEventsParser.parse(parser);
            } else if (name.equals("NonLinear")) {
                DLog.warnf("<NonLinear>: Tag encountered but is currently not supported.");
            }
        }

        // NonLinear elements are not parsed, so none are passed on
        return new VastWrapperNonLinearAds(trackingEvents, null);
    }
}
