package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastPricing;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Currency;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parser for a {@link VastPricing}.
 */
public class VastPricingParser {

    /**
     * Parses the provided parser into a {@link VastPricing}.
     *
     * @param parser the parser to parse
     * @return The {@link VastPricing}
     */
    @Nonnull
    public static VastPricing parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        /*
         * Get Attributes
         */
        final int attributeCount = parser.getAttributeCount();
        // Attributes can only be read while the parser is on the Pricing start tag, so they come
        // first. model and currency stay null when their attribute is absent.
        VastPricing.VastPricingModel model = null;
        Currency currency = null;
        for (int i = 0; i < attributeCount; i++) {
            final String attributeName = parser.getAttributeName(i);
            final String attributeValue = parser.getAttributeValue(i);
            if (attributeName.equals("model")) {
                model = ParserUtils.enumValueOf(VastPricing.VastPricingModel.class, attributeValue);
            } else if (attributeName.equals("currency")) {
                currency = ParserUtils.parseCurrency(attributeValue);
            }
        }

        /*
         * Skip the element's content up to its closing tag.
         */
        while (!ParserUtils.closingTagReached(parser, "Pricing")) {
            // Uses next() rather than nextTag() because Pricing holds text. nextTag throws on
            // non-whitespace text, while next steps over it.
            parser.next();
        }

        return new VastPricing(model, currency);
    }
}
