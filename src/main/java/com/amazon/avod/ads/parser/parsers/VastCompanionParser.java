package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastAdParameters;
import com.amazon.avod.ads.parser.vast.VastCompanion;
import com.amazon.avod.ads.parser.vast.VastCompanionClickTracking;
import com.amazon.avod.ads.parser.vast.VastException;
import com.amazon.avod.ads.parser.vast.VastResource;
import com.amazon.avod.ads.parser.vast.VastTracking;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The width and height attributes indicate the pixel dimensions of the companion ad. The optional
 * assetWidth, assetHeight, expandedWidth and expandedHeight attributes give further dimensions of
 * the companion.
 * <p>
 * An apiFramework attribute may be supplied if an interaction API is used by the companion ad.
 * <p>
 * A creative may supply an adSlotID attribute with an identifier that maps to a slot ID of the
 * video player.
 * <p>
 * Exactly one of StaticResource, IFrameResource or HTMLResource must be present.
 */
public class VastCompanionParser {
    /**
     * Parses and returns a VastCompanion object.
     * 
     * Precondition: NONE.
     * 
     * Postcondition: The parser is advanced to the </Companion> tag.
     */
    @Nonnull
    public static VastCompanion parse(@Nonnull final XmlPullParser parser) throws
            XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        final ImmutableList.Builder<VastCompanionClickTracking> companionClickTrackings =
                ImmutableList.builder();

        String id = null;
        // Width and height default to 0 when absent. The optional dimensions use Integer so that
        // null can mean absent.
        int width = 0;
        int height = 0;
        Integer assetWidth = null;
        Integer assetHeight = null;
        Integer expandedWidth = null;
        Integer expandedHeight = null;
        String apiFramework = null;
        String adSlotId = null;
        VastResource resource = null;
        VastAdParameters adParameters = null;
        List<VastTracking> trackingEvents = null;
        URI companionClickThrough = null;
        String altText = null;
        
        // Counts resource children of every kind so the exactly-one rule can be checked after the
        // loop.
        int resourceCount = 0;

        //Parse attributes
        for (int i = 0, attributeCount = parser.getAttributeCount(); i < attributeCount; i++) {
            final String name = parser.getAttributeName(i);
            final String value = parser.getAttributeValue(i);

            if (name.equals("id")) {
                id = value;
            } else if (name.equals("width")) {
                width = ParserUtils.parseInt(value);
            } else if (name.equals("height")) {
                height = ParserUtils.parseInt(value);
            } else if (name.equals("assetWidth")) {
                assetWidth = ParserUtils.parseInt(value);
            } else if (name.equals("assetHeight")) {
                assetHeight = ParserUtils.parseInt(value);
            } else if (name.equals("expandedWidth")) {
                expandedWidth = ParserUtils.parseInt(value);
            } else if (name.equals("expandedHeight")) {
                expandedHeight = ParserUtils.parseInt(value);
            } else if (name.equals("apiFramework")) {
                apiFramework = value;
            } else if (name.equals("adSlotID")) {
                adSlotId = value;
            }
        }

        while (!ParserUtils.closingTagReached(parser, "Companion")) {
            parser.nextTag();

            final String tagName = parser.getName();
            // A later resource overwrites an earlier one, but each still increments the count, so
            // duplicates are caught below.
            if (tagName.equals("StaticResource")) {
                resource = VastResourceStaticParser.parse(parser);
                resourceCount++;
            } else if (tagName.equals("IFrameResource")) {
                resource = VastResourceIFrameParser.parse(parser);
                resourceCount++;
            } else if (tagName.equals("HTMLResource")) {
                resource = VastResourceHTMLParser.parse(parser);
                resourceCount++;
            } else if (tagName.equals("AdParameters")) {
                adParameters = VastAdParametersParser.parse(parser);
            } else if (tagName.equals("AltText")) {
                altText = ParserUtils.getTextNode(parser, "AltText");
            } else if (tagName.equals("CompanionClickThrough")) {
                companionClickThrough = ParserUtils.parseUri(parser, tagName);
            } else if (tagName.equals("CompanionClickTracking")) {
                // Click trackings accumulate in order. For the other single-valued children, the
                // last occurrence wins.
                companionClickTrackings.add(VastCompanionClickTrackingParser.parse(parser));
            } else if (tagName.equals("TrackingEvents")) {
                trackingEvents = VastTrackingEventsParser.parse(parser);
            }
        }
        // Both no resource and more than one resource throw here.
        if (resourceCount != 1) {
            throw new VastException(VastError.COMPANION_MULTIPLE_CHILD_TAGS);
        }
        return new VastCompanion(id, width, height, assetWidth, assetHeight, expandedWidth,
                expandedHeight, apiFramework, adSlotId, resource, trackingEvents,
                companionClickThrough, companionClickTrackings.build(), altText, adParameters);
    }
}
