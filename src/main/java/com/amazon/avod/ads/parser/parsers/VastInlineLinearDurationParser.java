/*
 * Reads the text of a Duration element through ParserUtils.getTextNode and converts it with
 * VastTimeSpan.parseXmlTime. When getTextNode yields null it returns null, so the caller is left
 * with no duration.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastTimeSpan;
import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastInlineLinearDurationParser {

    @Nullable
    public static VastTimeSpan parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");
        final String timeString = ParserUtils.getTextNode(parser, "Duration");
        if (timeString != null) {
            return VastTimeSpan.parseXmlTime(timeString);
        }
        return null;
    }

}
