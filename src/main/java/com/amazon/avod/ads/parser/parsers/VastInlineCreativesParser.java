/*
 * Gathers each Creative child of a Creatives element into an immutable list in document order,
 * using VastInlineCreativeParser for each one and skipping other children. A VastException raised
 * by any single creative propagates, so no list is returned.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastInlineCreative;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastInlineCreativesParser {

    @Nonnull
    public static List<VastInlineCreative> parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");
        final ImmutableList.Builder<VastInlineCreative> creativeListBuilder = ImmutableList.builder();

        while (!ParserUtils.closingTagReached(parser, "Creatives")) {
            parser.nextTag();
            final String name = parser.getName();

            // The creative parser is entered on the Creative start tag so it can read AdID, id and
            // sequence.
            if (name.equals("Creative")) {
                final VastInlineCreative creative = VastInlineCreativeParser.parse(parser);
                creativeListBuilder.add(creative);
            }
        }

        return creativeListBuilder.build();
    }

}
