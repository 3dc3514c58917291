/*
 * Parses a NonLinearAds element into its NonLinear entries and its tracking events. Each NonLinear
 * child goes to VastInlineNonLinearParser and is appended in order, and a TrackingEvents child
 * goes to VastTrackingEventsParser. After the closing tag, more than one TrackingEvents element
 * aborts with a VastException.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastException;
import com.amazon.avod.ads.parser.vast.VastInlineNonLinear;
import com.amazon.avod.ads.parser.vast.VastInlineNonLinearAds;
import com.amazon.avod.ads.parser.vast.VastTracking;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastInlineNonLinearAdsParser {

    @Nonnull
    public static VastInlineNonLinearAds parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");
        final ImmutableList.Builder<VastInlineNonLinear> nonLinearListBuilder = ImmutableList.builder();
        // Stays null when no TrackingEvents element appears.
        List<VastTracking> trackingList = null;
        // Used to verify that no more than one tracking events element is contained in the ad
        int trackingEventNodesCount = 0;

        while (!ParserUtils.closingTagReached(parser, "NonLinearAds")) {
            parser.nextTag();
            final String name = parser.getName();

            if (name.equals("NonLinear")) {
                final VastInlineNonLinear nonLinear = VastInlineNonLinearParser.parse(parser);
                nonLinearListBuilder.add(nonLinear);
            } else if (name.equals("TrackingEvents")) {
                // Each TrackingEvents element is fully parsed and overwrites the previous list, so
                // a duplicate is only rejected after the whole NonLinearAds element has been read.
                trackingList = VastTrackingEventsParser.parse(parser);
                trackingEventNodesCount ++;
            }
        }

        // Ensure that no more than one tracking events element is contained in the ad
        if (trackingEventNodesCount > 1) {
            throw new VastException(VastError.NONLINEAR_ADS_EXCESS_TRACKING_EVENTS);
        }

        return new VastInlineNonLinearAds(trackingList, nonLinearListBuilder.build());
    }

}
