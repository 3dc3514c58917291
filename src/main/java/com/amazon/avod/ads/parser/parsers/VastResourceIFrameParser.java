package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastResourceIFrame;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.URI;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parser for a {@link VastResourceIFrame}.
 */
public class VastResourceIFrameParser {

    /**
     * Parses the provided parser into a {@link VastResourceIFrame}.
     *
     * @param parser the parser to parse
     * @return The {@link VastResourceIFrame}
     */
    @Nonnull
    public static VastResourceIFrame parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        // No attributes are read. The element's content is the uri, read up to the IFrameResource
        // closing tag.
        final URI uri = ParserUtils.parseUri(parser, "IFrameResource");

        return new VastResourceIFrame(uri);
    }
}
