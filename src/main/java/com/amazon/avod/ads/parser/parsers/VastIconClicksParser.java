package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastException;
import com.amazon.avod.ads.parser.vast.VastIconClicks;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.net.URI;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The IconClicks element holds the click-through URI of an icon as well as the URIs to request
 * when the icon is clicked.
 */
public class VastIconClicksParser {
    /**
     * Parses and returns a VastIconClicks object.
     * <p>
     * Precondition: NONE.
     * <p>
     * Postcondition: The parser is advanced to the </IconClicks> tag.
     */
    @Nonnull
    public static VastIconClicks parse(@Nonnull final XmlPullParser parser)
            throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        final ImmutableList.Builder<URI> clickTracking = ImmutableList.builder();
        URI clickThroughUri = null;
        // Counts IconClickThrough elements so that more than one can be rejected. Zero is allowed
        // and leaves the URI null.
        int iconClickThroughCount = 0;

        while (!ParserUtils.closingTagReached(parser, "IconClicks")) {
            parser.nextTag();

            final String tagName = parser.getName();
            if (tagName.equals("IconClickThrough")) {
                final URI uri = ParserUtils.parseUri(parser, tagName);
                // With several IconClickThrough elements the last would win, but the check below
                // throws first.
                clickThroughUri = uri;
                iconClickThroughCount++;
            } else if (tagName.equals("IconClickTracking")) {
                final URI uri = ParserUtils.parseUri(parser, tagName);
                // Any number of tracking URIs are kept in document order.
                clickTracking.add(uri);
            }
        }

        // There should only be one IconClickThrough element
        if (iconClickThroughCount > 1) {
            throw new VastException(VastError.ICON_CLICKS_EXCESS_ICON_CLICK_THROUGH);
        }

        // clickThroughUri is null when no IconClickThrough was present.
        return new VastIconClicks(clickTracking.build(), clickThroughUri);
    }
}
