package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.parser.vast.VastTracking;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parser for a TrackingEvents element; each nested Tracking element is handed to
 * {@link VastTrackingParser}.
 */
public class VastTrackingEventsParser {

    /**
     * Parses the provided parser into a {@link List} of {@link VastTracking}. If a
     * {@link VastTracking} cannot be parsed, it is reported, its uri is logged and the
     * element is skipped.
     *
     * @param parser the parser to parse
     * @return The list of {@link VastTracking}
     */
    @Nonnull
    public static List<VastTracking> parse(@Nonnull final XmlPullParser parser) throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        /*
         * Parse List
         */
        final ImmutableList.Builder<VastTracking> trackingBuilder = ImmutableList.builder();

        while (!ParserUtils.closingTagReached(parser, "TrackingEvents")) {
            parser.nextTag();
            final String name = parser.getName();
            if (name.equals("Tracking")) {
                // Only an XmlPullParserException from a single Tracking is caught. That element is
                // reported and dropped, and the rest of the list is still built. An IOException
                // still aborts the whole parse.
                try {
                    trackingBuilder.add(VastTrackingParser.parse(parser));
                } catch (XmlPullParserException exception) {
                    DLog.warnf("Ignoring un-parsable VastTracking element, %s", exception);

                    AloysiusReportingExtensions.getInstance().report(
                            AloysiusReportingExtensions.REXType.MalformedAdManifest,
                            String.format(Locale.US, "Encountered unknown tracking event in the ad manifest. Error: %s",
                                    exception));
                    // Reads the failed element's uri so it can be logged, before the loop moves on
                    // to the next tag.
                    advanceToEndTag(parser, "Tracking");
                }
            }
        }

        return trackingBuilder.build();
    }

    /**
     * Log the uri of the un-parsable element.
     */
    private static void advanceToEndTag(@Nonnull final XmlPullParser parser, @Nonnull final String end) throws IOException {
        // An XmlPullParserException while reading the uri is only logged. This method therefore
        // never throws it, so one bad element can't end the list.
        try {
            URI uri = ParserUtils.parseUri(parser, end);
            DLog.warnf("Dropping uri of un-parsable VastTracking element, %s", uri);
        } catch (XmlPullParserException pe) {
            DLog.warnf("Unable to parse through uri text, %s", pe);
        }
    }
}
