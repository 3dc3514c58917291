/*
 * Builds a VastInlineLinear from a Linear element. The skipOffset attribute is read from the start
 * tag, then each recognised child (AdParameters, Duration, MediaFiles, TrackingEvents,
 * VideoClicks, Icons) is delegated to its own parser until the Linear closing tag. Any value not
 * found reaches the constructor as null, except the icons, which always arrive as an immutable
 * list that may be empty.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastAdParameters;
import com.amazon.avod.ads.parser.vast.VastIcon;
import com.amazon.avod.ads.parser.vast.VastInlineLinear;
import com.amazon.avod.ads.parser.vast.VastMediaFile;
import com.amazon.avod.ads.parser.vast.VastOffset;
import com.amazon.avod.ads.parser.vast.VastTimeSpan;
import com.amazon.avod.ads.parser.vast.VastTracking;
import com.amazon.avod.ads.parser.vast.VastVideoClicks;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastInlineLinearParser {

    @Nonnull
    public static VastInlineLinear parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");
        final ImmutableList.Builder<VastIcon> iconListBuilder = ImmutableList.builder();
        VastOffset skipOffset = null;
        List<VastTracking> trackingList = null;
        VastVideoClicks clicks = null;
        VastTimeSpan duration = null;
        VastAdParameters adParameters = null;
        List<VastMediaFile> mediaFiles = null;

        // Parse individual attributes
        final int attributeCount = parser.getAttributeCount();
        // skipOffset is the only attribute read; it is converted by VastOffset.parseXmlString and
        // stays null when absent.
        for (int i = 0; i < attributeCount; i++) {
            final String name = parser.getAttributeName(i);
            final String value = parser.getAttributeValue(i);

            if (name.equals("skipOffset")) {
                skipOffset = VastOffset.parseXmlString(value);
            }
        }

        // Parse child elements
        while (!ParserUtils.closingTagReached(parser, "Linear")) {
            // Children with other names are passed over without being parsed.
            parser.nextTag();
            final String name = parser.getName();

            if (name.equals("AdParameters")) {
                adParameters = VastAdParametersParser.parse(parser);
            } else if (name.equals("Duration")) {
                // Duration can still end up null when the element is present but its text node
                // comes back null.
                duration = VastInlineLinearDurationParser.parse(parser);
            } else if (name.equals("MediaFiles")) {
                // Single-valued children overwrite one another, so a second MediaFiles element
                // replaces the first list instead of merging with it.
                mediaFiles = VastMediaFilesParser.parse(parser);
            } else if (name.equals("TrackingEvents")) {
                trackingList = VastTrackingEventsParser.parse(parser);
            } else if (name.equals("VideoClicks")) {
                clicks = VastVideoClicksParser.parse(parser);
            } else if (name.equals("Icons")) {
                // Icons are appended rather than replaced; for example, two Icons blocks holding 2
                // and 1 icons yield a list of 3.
                iconListBuilder.addAll(VastIconsParser.parse(parser));
            }
        }

        return new VastInlineLinear(iconListBuilder.build(), trackingList, clicks, skipOffset,
                duration, adParameters, mediaFiles);
    }

}
