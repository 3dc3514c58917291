package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastCompanion;
import com.amazon.avod.ads.parser.vast.VastCompanionAds;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the Companion Ads element. Its optional required attribute indicates whether a companion
 * must be displayed.
 * <p>
 * The Companion Ads element wraps one or more companions, each representing creative data for a
 * single companion element.
 */
public class VastCompanionAdsParser {
    /**
     * Parses and returns a VastCompanionAds object.
     * 
     * Precondition: NONE.
     * 
     * Postcondition: The parser will be advanced to the </CompanionAds> tag.
     */
    @Nonnull
    public static VastCompanionAds parse(@Nonnull final XmlPullParser parser) throws
            XmlPullParserException, IOException {
        // Attributes are read before the loop because nextTag() moves the parser off the
        // CompanionAds start tag.
        Preconditions.checkNotNull(parser, "parser");

        final ImmutableList.Builder<VastCompanion> companions = ImmutableList.builder();
        // Stays null when the required attribute is absent.
        VastCompanionAds.AdsRequired required = null;

        for (int i = 0, attributeCount = parser.getAttributeCount(); i < attributeCount; i++) {
            final String name = parser.getAttributeName(i);
            final String value = parser.getAttributeValue(i);

            if (name.equals("required")) {
                required = ParserUtils.enumValueOf(VastCompanionAds.AdsRequired.class, value);
            }
        }

        // Child tags other than Companion are stepped over. Companions are kept in document order,
        // and zero companions give an empty list.
        while (!ParserUtils.closingTagReached(parser, "CompanionAds")) {
            parser.nextTag();

            final String tagName = parser.getName();
            if (tagName.equals("Companion")) {
                companions.add(VastCompanionParser.parse(parser));
            }
        }

        return new VastCompanionAds(required, companions.build());
    }
}
