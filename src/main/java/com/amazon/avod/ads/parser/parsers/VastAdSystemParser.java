/*
 * Reads the AdSystem element's version attribute and its server-name text into a VastAdSystem. It
 * is called on the start tag and leaves the parser on the end tag.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastAdSystem;
import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parser for a {@link VastAdSystem}.
 */
public class VastAdSystemParser {

    /**
     * Parses the provided parser, standing on the AdSystem start tag, into a {@link VastAdSystem}.
     *
     * @param parser the parser to parse
     * @return The {@link VastAdSystem}
     */
    @Nonnull
    public static VastAdSystem parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");
        String version = null;
        final int attributeCount = parser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            if (parser.getAttributeName(i).equals("version")) {
                // The version stays null when the attribute is absent.
                version = parser.getAttributeValue(i);
            }
        }

        final String adServer = ParserUtils.getTextNode(parser, "AdSystem");
        // Empty text is stored as a null server name, so an AdSystem element with a version
        // attribute and no text keeps the version and has no server name.
        return new VastAdSystem(version, adServer.isEmpty() ? null : adServer);
    }
}
