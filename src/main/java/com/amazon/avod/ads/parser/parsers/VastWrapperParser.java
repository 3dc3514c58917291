/*
 * Builds a VastWrapper from a Wrapper element by walking its children until the Wrapper closing
 * tag. The ad system, VAST ad tag URI, Error and Impression URIs, creatives and extensions each go
 * to a dedicated parser or to ParserUtils.parseUri. Error and Impression may repeat and are
 * gathered in document order, while each other child keeps only its last occurrence.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastAdSystem;
import com.amazon.avod.ads.parser.vast.VastExtension;
import com.amazon.avod.ads.parser.vast.VastImpression;
import com.amazon.avod.ads.parser.vast.VastWrapper;
import com.amazon.avod.ads.parser.vast.VastWrapperCreative;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The main parser for {@link VastWrapper}.
 */
public class VastWrapperParser {

    /**
     * Parses the provided parser into a {@link VastWrapper}.
     *
     * @param parser the parser to parse
     * @return The {@link VastWrapper}
     */
    @Nonnull
    public static VastWrapper parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        /*
         * Parse Elements
         */
        final ImmutableList.Builder<URI> errorsBuilder = ImmutableList.builder();
        final ImmutableList.Builder<VastImpression> impressionBuilder = ImmutableList.builder();
        // These four stay null when their element is absent, whereas errors and impressions end up
        // as empty lists.
        VastAdSystem adSystem = null;
        URI vastAdTagUri = null;
        List<VastWrapperCreative> creatives = null;
        List<VastExtension> extensions = null;

        while (!ParserUtils.closingTagReached(parser, "Wrapper")) {
            parser.nextTag();

            final String name = parser.getName();
            if (name.equals("AdSystem")) {
                adSystem = VastAdSystemParser.parse(parser);
            } else if (name.equals("VASTAdTagURI")) {
                vastAdTagUri = ParserUtils.parseUri(parser, name);
            } else if (name.equals("Error")) {
                // ImmutableList.Builder rejects null elements, so each Error body must yield a URI
                // from parseUri.
                errorsBuilder.add(ParserUtils.parseUri(parser, name));
            } else if (name.equals("Impression")) {
                impressionBuilder.add(VastImpressionParser.parse(parser));
            } else if (name.equals("Creatives")) {
                creatives = VastWrapperCreativesParser.parse(parser);
            } else if (name.equals("Extensions")) {
                extensions = VastExtensionsParser.parse(parser);
            }
        }

        /*
         * The wrapper keeps only the URIs of its impressions
         */
        final ImmutableList.Builder<URI> impressionsBuilder = ImmutableList.builder();
        // Only the URI of each impression is passed to the wrapper: for example, two Impression
        // elements give a two-element URI list in the same order.
        for (final VastImpression impression : impressionBuilder.build()) {
            impressionsBuilder.add(impression.getUri());
        }

        return new VastWrapper(adSystem, vastAdTagUri, errorsBuilder.build(), impressionsBuilder.build(), creatives, extensions);
    }
}
