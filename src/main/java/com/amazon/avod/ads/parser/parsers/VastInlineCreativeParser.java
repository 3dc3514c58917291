/*
 * Parses one Creative element. It reads AdID, id and sequence from the start tag, then scans the
 * children for Linear, CompanionAds or NonLinearAds and parses the one it finds into the
 * creative's child object. Exactly one such child must be present; any other count throws a
 * VastException.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastException;
import com.amazon.avod.ads.parser.vast.VastInlineCreative;
import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastInlineCreativeParser {
    @Nonnull
    public static VastInlineCreative parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");
        String adId = null;
        String id = null;
        // sequence stays 0 when the attribute is absent.
        int sequence = 0;
        int childCount = 0;
        // Declared as Object because it holds whichever of the three parser results was found, so
        // its runtime type differs from one creative to the next.
        Object child = null;

        final int attributeCount = parser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            final String name = parser.getAttributeName(i);
            final String value = parser.getAttributeValue(i);

            if (name.equals("AdID")) {
                adId = value;
            } else if (name.equals("id")) {
                id = value;
            } else if (name.equals("sequence")) {
                sequence = ParserUtils.parseInt(value);
            }
        }

        while (!ParserUtils.closingTagReached(parser, "Creative")) {
            parser.nextTag();
            final String name = parser.getName();

            if (name.equals("Linear")) {
                child = VastInlineLinearParser.parse(parser);
                // The count rises for each recognised child, so it can be checked once the closing
                // tag is reached.
                childCount ++;
            } else if (name.equals("CompanionAds")) {
                child = VastCompanionAdsParser.parse(parser);
                childCount ++;
            } else if (name.equals("NonLinearAds")) {
                child = VastInlineNonLinearAdsParser.parse(parser);
                childCount ++;
            }
        }

        // Ensure that exactly one element has been parsed
        if (childCount != 1) {
            throw new VastException(VastError.CREATIVE_EXCESS_CHILD_TAGS);
        }

        return new VastInlineCreative(id, sequence, adId, child);
    }
}
