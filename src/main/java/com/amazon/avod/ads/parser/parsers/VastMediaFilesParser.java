package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastMediaFile;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parser for a MediaFiles element; each nested MediaFile element is handed to
 * {@link VastMediaFileParser}.
 */
public class VastMediaFilesParser {
    /**
     * Parses the provided parser into a {@link List} of {@link VastMediaFile}.
     *
     * @param parser the parser to parse
     * @return The list of {@link VastMediaFile}
     */
    @Nonnull
    public static List<VastMediaFile> parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        /*
         * Parse List
         */
        final ImmutableList.Builder<VastMediaFile> mediaFileBuilder = ImmutableList.builder();

        // Loops until ParserUtils reports the MediaFiles closing tag. Each next moves to the
        // next event and text is passed over, so elements other than MediaFile are stepped over
        // without being parsed.
        while (!ParserUtils.closingTagReached(parser, "MediaFiles")) {
            if (parser.next() == XmlPullParser.TEXT) {
                continue;
            }
            final String name = parser.getName();
            if ("MediaFile".equals(name)) {
                // Files keep document order. Nothing is caught here, so one failing MediaFile
                // aborts the whole list.
                mediaFileBuilder.add(VastMediaFileParser.parse(parser));
            }
        }

        return mediaFileBuilder.build();
    }
}
