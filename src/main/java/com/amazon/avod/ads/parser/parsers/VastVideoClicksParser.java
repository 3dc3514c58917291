/*
 * Reads a VideoClicks element into one click-through link plus lists of click-tracking and
 * custom-click links. Each child is handed to VastVideoClickLinkParser along with its own tag
 * name, which tells that parser which closing tag ends the child. Children are visited in document
 * order until the VideoClicks closing tag is reached.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastVideoClickLink;
import com.amazon.avod.ads.parser.vast.VastVideoClicks;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parser for a {@link VastVideoClicks}; each nested click element is handed to
 * {@link VastVideoClickLinkParser}.
 */
public class VastVideoClicksParser {

    /**
     * Parses the provided parser into a {@link VastVideoClicks}.
     *
     * @param parser the parser to parse
     * @return The {@link VastVideoClicks}
     */
    @Nonnull
    public static VastVideoClicks parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        /*
         * Parse List
         */
        final ImmutableList.Builder<VastVideoClickLink> clickTrackings = ImmutableList.builder();
        final ImmutableList.Builder<VastVideoClickLink> customClicks = ImmutableList.builder();
        // Stays null when no ClickThrough child appears; if several appear, the last one parsed
        // wins.
        VastVideoClickLink clickThrough = null;

        while (!ParserUtils.closingTagReached(parser, "VideoClicks")) {
            // nextTag sits outside the try, so a failure while moving between tags still
            // propagates to the caller.
            parser.nextTag();
            final String name = parser.getName();
            try {
                if (name.equals("ClickTracking")) {
                    clickTrackings.add(VastVideoClickLinkParser.parse(parser, "ClickTracking"));
                } else if (name.equals("CustomClick")) {
                    customClicks.add(VastVideoClickLinkParser.parse(parser, "CustomClick"));
                } else if (name.equals("ClickThrough")) {
                    clickThrough = VastVideoClickLinkParser.parse(parser, "ClickThrough");
                }
            } catch (XmlPullParserException exception) {
                // A child that fails to parse is logged with its tag name and left out of the
                // result, and the loop goes on to the next tag.
                DLog.exceptionf(exception, String.format("Encountered an error while parsing vmap %s value.", name));
            }
        }

        return new VastVideoClicks(clickThrough, clickTrackings.build(), customClicks.build());
    }
}
