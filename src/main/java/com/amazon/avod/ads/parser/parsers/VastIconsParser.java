/*
 * Collects every Icon child of an Icons element into an immutable list in document order,
 * delegating each to VastIconParser and skipping other children. If no Icon appears, the result is
 * an empty list rather than null.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastIcon;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastIconsParser {

    @Nonnull
    public static List<VastIcon> parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");
        final ImmutableList.Builder<VastIcon> iconListBuilder = ImmutableList.builder();

        while (!ParserUtils.closingTagReached(parser, "Icons")) {
            parser.nextTag();
            final String name = parser.getName();

            // VastIconParser is called while the parser is on the Icon start tag, which it needs
            // in order to read the icon's attributes.
            if (name.equals("Icon")) {
                final VastIcon icon = VastIconParser.parse(parser);
                iconListBuilder.add(icon);
            }
        }

        return iconListBuilder.build();
    }

}
