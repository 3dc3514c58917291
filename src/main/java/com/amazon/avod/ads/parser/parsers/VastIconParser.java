/*
 * Builds a VastIcon from an Icon element. It first reads the attributes of the current start tag,
 * then walks the child elements until the Icon closing tag. Resource, click and view-tracking
 * children are handed to their own parsers, and everything collected goes to the VastIcon
 * constructor. Attributes that are absent leave their value null, or 0 for width and height.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastIcon;
import com.amazon.avod.ads.parser.vast.VastIconClicks;
import com.amazon.avod.ads.parser.vast.VastResource;
import com.amazon.avod.ads.parser.vast.VastTimeSpan;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.net.URI;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastIconParser {

    /**
     * The parser must sit on the Icon start tag, because attributes are read from the current
     * event; on any other event XmlPullParser reports -1 attributes, so the attribute loop reads
     * nothing.
     */
    @Nonnull
    public static VastIcon parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");
        // IconViewTracking may repeat, so each occurrence adds one URI here in document order;
        // with none the icon gets an empty list rather than null.
        final ImmutableList.Builder<URI> iconViewTrackingListBuilder = ImmutableList.builder();
        String program = null;
        String xPosition = null;
        String yPosition = null;
        VastTimeSpan offset = null;
        VastTimeSpan duration = null;
        String apiFramework = null;
        VastIconClicks iconClicks = null;
        VastResource resource = null;
        int width = 0;
        int height = 0;

        final int attributeCount = parser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            final String name = parser.getAttributeName(i);
            final String value = parser.getAttributeValue(i);

            // Unrecognised attribute names fall through every branch and are ignored.
            if (name.equals("program")) {
                program = value;
            } else if (name.equals("width")) {
                // Width and height are converted by ParserUtils.parseInt and stay 0 when the
                // attribute is missing, so 0 also stands for unspecified.
                width = ParserUtils.parseInt(value);
            } else if (name.equals("height")) {
                height = ParserUtils.parseInt(value);
            } else if (name.equals("xPosition")) {
                xPosition = value;
            } else if (name.equals("yPosition")) {
                yPosition = value;
            } else if (name.equals("duration")) {
                duration = VastTimeSpan.parseXmlTime(value);
            } else if (name.equals("offset")) {
                offset = VastTimeSpan.parseXmlTime(value);
            } else if (name.equals("apiFramework")) {
                apiFramework = value;
            }
        }

        // Each pass advances with nextTag and dispatches on the element name; names not listed
        // below are passed over without being parsed.
        while (!ParserUtils.closingTagReached(parser, "Icon")) {
            parser.nextTag();
            final String name = parser.getName();

            // All three resource kinds share one variable, so the last one wins; for example, a
            // StaticResource followed by an HTMLResource leaves the HTML resource.
            if (name.equals("StaticResource")) {
                resource = VastResourceStaticParser.parse(parser);
            } else if (name.equals("IFrameResource")) {
                resource = VastResourceIFrameParser.parse(parser);
            } else if (name.equals("HTMLResource")) {
                resource = VastResourceHTMLParser.parse(parser);
            } else if (name.equals("IconClicks")) {
                // Only the last IconClicks element is kept; an earlier one is replaced.
                iconClicks = VastIconClicksParser.parse(parser);
            } else if (name.equals("IconViewTracking")) {
                final URI uri = ParserUtils.parseUri(parser, name);
                iconViewTrackingListBuilder.add(uri);
            }
        }

        return new VastIcon(program, width, height, xPosition, yPosition, offset, duration,
                apiFramework, resource, iconClicks, iconViewTrackingListBuilder.build());
    }

}
