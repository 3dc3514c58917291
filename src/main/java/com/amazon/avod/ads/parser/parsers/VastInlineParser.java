/*
 * Parses an InLine ad element by walking its children until the InLine closing tag and routing
 * each recognised one. AdSystem, Pricing, Impression, Creatives and Extensions go to their own
 * parsers, AdTitle, Description and Advertiser are read as text, and Survey and Error are read as
 * URIs. Survey, Error and Impression accumulate in builders in document order, while the other
 * children keep their last occurrence. No attributes are read from the InLine start tag.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastAdSystem;
import com.amazon.avod.ads.parser.vast.VastExtension;
import com.amazon.avod.ads.parser.vast.VastImpression;
import com.amazon.avod.ads.parser.vast.VastInline;
import com.amazon.avod.ads.parser.vast.VastInlineCreative;
import com.amazon.avod.ads.parser.vast.VastPricing;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastInlineParser {

    @Nonnull
    public static VastInline parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");
        // The three builders always yield lists, possibly empty, whereas creatives and extensions
        // stay null when their elements are absent.
        final ImmutableList.Builder<URI> surveyUriListBuilder = ImmutableList.builder();
        final ImmutableList.Builder<URI> errorUriListBuilder = ImmutableList.builder();
        final ImmutableList.Builder<VastImpression> vastImpressionListBuilder = ImmutableList.builder();
        VastPricing pricing = null;
        VastAdSystem adSystem = null;
        String adTitle = null;
        String description = null;
        String advertiser = null;
        List<VastInlineCreative> creatives = null;
        List<VastExtension> extensions = null;

        while (!ParserUtils.closingTagReached(parser, "InLine")) {
            parser.nextTag();
            final String name = parser.getName();

            if (name.equals("AdSystem")) {
                adSystem = VastAdSystemParser.parse(parser);
            } else if (name.equals("AdTitle")) {
                // Text children are read by ParserUtils.getTextNode, which is given the element
                // name it should close on.
                adTitle = ParserUtils.getTextNode(parser, name);
            } else if (name.equals("Description")) {
                description = ParserUtils.getTextNode(parser, name);
            } else if (name.equals("Advertiser")) {
                advertiser = ParserUtils.getTextNode(parser, name);
            } else if (name.equals("Pricing")) {
                pricing = VastPricingParser.parse(parser);
            } else if (name.equals("Survey")) {
                final URI uri = ParserUtils.parseUri(parser, name);
                surveyUriListBuilder.add(uri);
            } else if (name.equals("Error")) {
                final URI uri = ParserUtils.parseUri(parser, name);
                errorUriListBuilder.add(uri);
            } else if (name.equals("Impression")) {
                final VastImpression impression = VastImpressionParser.parse(parser);
                vastImpressionListBuilder.add(impression);
            } else if (name.equals("Creatives")) {
                // A VastException from any single creative, such as one with no recognised child,
                // propagates from here and aborts the whole InLine parse.
                creatives = VastInlineCreativesParser.parse(parser);
            } else if (name.equals("Extensions")) {
                extensions = VastExtensionsParser.parse(parser);
            }
        }

        // Arguments follow the VastInline constructor's parameter order, not the order of the
        // locals above; for example, creatives comes fourth, before description, so a change here
        // must be matched against that constructor.
        return new VastInline(adSystem, adTitle, vastImpressionListBuilder.build(), creatives,
                description, advertiser, pricing, surveyUriListBuilder.build(),
                errorUriListBuilder.build(), extensions);
    }

}
