/*
 * Builds a VastMediaFile from a MediaFile element. Each recognised start-tag attribute is
 * converted: delivery to the DeliveryType enum through ParserUtils.enumValueOf, sizes and bitrates
 * through ParserUtils.parseInt, and flags through ParserUtils.parseBoolean. The element's content
 * is then read as the media URI. Absent attributes stay null, or 0 for the numeric fields.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastMediaFile;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.URI;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastMediaFileParser {

    @Nonnull
    public static VastMediaFile parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");
        String id = null;
        Boolean scalable = null;
        Boolean maintainAspectRatio = null;
        String apiFramework = null;
        String codec = null;
        VastMediaFile.DeliveryType deliveryType = null;
        String type = null;
        // Bitrates and sizes default to 0 when missing; for example, a file with only
        // bitrate="500" ends with minBitrate and maxBitrate at 0.
        int bitrate = 0;
        int minBitrate = 0;
        int maxBitrate = 0;
        int width = 0;
        int height = 0;

        // Attributes are read first, while the parser is still on the MediaFile start tag that
        // getAttributeCount reports on.
        final int attributeCount = parser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            final String name = parser.getAttributeName(i);
            final String value = parser.getAttributeValue(i);

            if (name.equals("id")) {
                id = value;
            } else if (name.equals("delivery")) {
                // The delivery string is mapped onto VastMediaFile.DeliveryType by
                // ParserUtils.enumValueOf, and the result is stored as returned.
                deliveryType = ParserUtils.enumValueOf(VastMediaFile.DeliveryType.class, value);
            } else if (name.equals("type")) {
                type = value;
            } else if (name.equals("bitrate")) {
                bitrate = ParserUtils.parseInt(value);
            } else if (name.equals("minBitrate")) {
                minBitrate = ParserUtils.parseInt(value);
            } else if (name.equals("maxBitrate")) {
                maxBitrate = ParserUtils.parseInt(value);
            } else if (name.equals("width")) {
                width = ParserUtils.parseInt(value);
            } else if (name.equals("height")) {
                height = ParserUtils.parseInt(value);
            } else if (name.equals("scalable")) {
                // Boxed Booleans keep a missing flag as null, distinct from false.
                scalable = ParserUtils.parseBoolean(value);
            } else if (name.equals("maintainAspectRatio")) {
                maintainAspectRatio = ParserUtils.parseBoolean(value);
            } else if (name.equals("codec")) {
                codec = value;
            } else if (name.equals("apiFramework")) {
                apiFramework = value;
            }
        }

        // The media URI comes from the element's content via ParserUtils.parseUri, given
        // "MediaFile" as the element name, after all attributes have been captured.
        final URI uri = ParserUtils.parseUri(parser, "MediaFile");

        return new VastMediaFile(id, deliveryType, type, bitrate, minBitrate, maxBitrate, width,
                height, scalable, maintainAspectRatio, apiFramework, codec, uri);
    }

}
