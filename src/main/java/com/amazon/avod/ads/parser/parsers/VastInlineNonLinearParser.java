/*
 * Builds a VastInlineNonLinear from a NonLinear element in two stages. First it reads the start
 * tag's attributes: sizes, expanded sizes, scaling flags, minimum suggested duration and
 * apiFramework. Then it walks the children until the NonLinear closing tag, delegating resources,
 * ad parameters and tracking events to their parsers and reading click URIs with
 * ParserUtils.parseUri. The collected values go directly to the VastInlineNonLinear constructor.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastAdParameters;
import com.amazon.avod.ads.parser.vast.VastInlineNonLinear;
import com.amazon.avod.ads.parser.vast.VastResource;
import com.amazon.avod.ads.parser.vast.VastTimeSpan;
import com.amazon.avod.ads.parser.vast.VastTracking;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastInlineNonLinearParser {

    /**
     * The parser must be non-null and sit on the NonLinear start tag, since attributes are read
     * from the current event.
     */
    @Nonnull
    public static VastInlineNonLinear parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        // NonLinearClickTracking may repeat, so its URIs accumulate in document order.
        // NonLinearClickThrough is single-valued, and its last occurrence wins.
        final ImmutableList.Builder<URI> nonLinearClickTrackingListBuilder = ImmutableList.builder();
        List<VastTracking> trackingList = null;
        String id = null;
        URI clickThrough = null;
        // scalable and maintainAspectRatio are boxed so that a missing attribute stays null and
        // can be told apart from an explicit false.
        Boolean scalable = null;
        Boolean maintainAspectRatio = null;
        VastTimeSpan minSuggestedDuration = null;
        String apiFramework = null;
        VastAdParameters adParameters = null;
        VastResource resource = null;
        // All four size fields default to 0 when their attribute is missing; for example,
        // width="300" alone leaves height, expandedWidth and expandedHeight at 0.
        int width = 0;
        int height = 0;
        int expandedWidth = 0;
        int expandedHeight = 0;

        final int attributeCount = parser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            final String name = parser.getAttributeName(i);
            final String value = parser.getAttributeValue(i);

            if (name.equals("id")) {
                id = value;
            } else if (name.equals("width")) {
                width = ParserUtils.parseInt(value);
            } else if (name.equals("height")) {
                height = ParserUtils.parseInt(value);
            } else if (name.equals("expandedWidth")) {
                expandedWidth = ParserUtils.parseInt(value);
            } else if (name.equals("expandedHeight")) {
                expandedHeight = ParserUtils.parseInt(value);
            } else if (name.equals("scalable")) {
                scalable = ParserUtils.parseBoolean(value);
            } else if (name.equals("maintainAspectRatio")) {
                maintainAspectRatio = ParserUtils.parseBoolean(value);
            } else if (name.equals("minSuggestedDuration")) {
                // An unparsable time is handled however VastTimeSpan.parseXmlTime handles it; the
                // value is stored as returned.
                minSuggestedDuration = VastTimeSpan.parseXmlTime(value);
            } else if (name.equals("apiFramework")) {
                apiFramework = value;
            }
        }

        while (!ParserUtils.closingTagReached(parser, "NonLinear")) {
            parser.nextTag();
            final String name = parser.getName();

            // Static, IFrame and HTML resources share one variable, so only the last resource
            // element survives.
            if (name.equals("StaticResource")) {
                resource = VastResourceStaticParser.parse(parser);
            } else if (name.equals("IFrameResource")) {
                resource = VastResourceIFrameParser.parse(parser);
            } else if (name.equals("HTMLResource")) {
                resource = VastResourceHTMLParser.parse(parser);
            } else if (name.equals("AdParameters")) {
                adParameters = VastAdParametersParser.parse(parser);
            } else if (name.equals("NonLinearClickThrough")) {
                clickThrough = ParserUtils.parseUri(parser, name);
            } else if (name.equals("NonLinearClickTracking")) {
                final URI uri = ParserUtils.parseUri(parser, name);
                nonLinearClickTrackingListBuilder.add(uri);
            } else if (name.equals("TrackingEvents")) {
                // The tracking list is replaced on each occurrence; no count check is made here,
                // so the last TrackingEvents element wins.
                trackingList = VastTrackingEventsParser.parse(parser);
            }
        }

        return new VastInlineNonLinear(id, width, height, expandedWidth, expandedHeight, scalable,
                maintainAspectRatio, minSuggestedDuration, apiFramework,
                nonLinearClickTrackingListBuilder.build(), trackingList, resource, clickThrough,
                adParameters);
    }

}
