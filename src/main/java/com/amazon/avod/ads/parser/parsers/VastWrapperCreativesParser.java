package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastWrapperCreative;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parser for a Creatives element of a wrapper; each nested Creative element is handed to
 * {@link VastWrapperCreativeParser}.
 */
public class VastWrapperCreativesParser {

    /**
     * Parses the provided parser into a {@link List} of {@link VastWrapperCreative}.
     *
     * @param parser the parser to parse
     * @return The {@link List} of {@link VastWrapperCreative}
     */
    @Nonnull
    public static List<VastWrapperCreative> parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        /*
         * Parse List
         */
        final ImmutableList.Builder<VastWrapperCreative> creativeBuilder = ImmutableList.builder();

        // Each Creative is parsed in turn and kept in document order. Other elements are stepped
        // over.
        while (!ParserUtils.closingTagReached(parser, "Creatives")) {
            parser.nextTag();
            final String name = parser.getName();
            if (name.equals("Creative")) {
                // Nothing is caught here, so one failing Creative aborts the whole list.
                creativeBuilder.add(VastWrapperCreativeParser.parse(parser));
            }
        }

        return creativeBuilder.build();
    }
}
