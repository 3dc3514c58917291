/*
 * Parses one Extension element into a VastExtension, choosing what to read from its type
 * attribute. An AdsConfig switch picks the route: either the whole element is built into a DOM
 * tree and handed to per-type DOM parsers, or the pull parser is walked directly with one loop per
 * type. The two routes fill nearly the same fields. Only the DOM route passes the raw attributes,
 * children and text node plus buttonShowTime, and only the pull route keeps the plain text of an
 * unknown type.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.api.ElementNode;
import com.amazon.avod.ads.config.AdsConfig;
import com.amazon.avod.ads.parser.vast.VastExtension;
import com.amazon.avod.ads.parser.vast.VastExtensionSkipOffset;
import com.amazon.avod.ads.parser.vast.VastExtensionType;
import com.amazon.avod.ads.parser.vast.VastTimeSpan;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Extensions let VAST creators extend the core specification with new tags.
 * <p>
 * A "type" attribute expresses the name of the Extension being specified which would allow VAST
 * players which understand that Extension to act on such Extensions, or ignore them.
 * <br>
 * <br>
 * The extension parser which is selected is determined by looking at the extension "type" and
 * calling the respective functions.
 */
public class VastExtensionParser {

    private static final String EXTENSION = "Extension";
    private static final String ORIGIN = "Origin";
    private static final String CONTENTTYPE = "ContentType";
    static final String CONTENTSUBTTYPE = "ContentSubType";
    private static final String MINADLENGTH = "MinAdLength";
    private static final String SKIPOFFSET = "SkipOffset";
    private static final String NAME = "name";

    /**
     * Parses the extension of the supported VAST Ad(s) as required, the type of VAST Ad sets the
     * respective attributes.
     * <p>
     * Precondition: NONE.
     * <P>
     * Postcondition: The parser is advanced to the </Extension> tag.
     */
    @Nonnull
    public static VastExtension parse(@Nonnull final XmlPullParser parser) throws
            XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        // The tag name is captured before anything advances the parser, because later getName
        // calls return child or closing tag names.
        final String tag = parser.getName();
        String type = null;
        String extension = null;
        String contentType = null;
        String title = null;
        String contentSubType = null;
        boolean goAdFree = false;
        // Starts as an empty list, so every type other than device attestation still passes a
        // non-null list.
        List<String> deviceAttestationUrl = new ArrayList<String>();
        VastExtensionSkipOffset skipOffset = null;
        VastTimeSpan minAdLength = null;
        Long buttonShowTime = null;
        boolean adFeedbackExperiment = false;

        final int attrLength = parser.getAttributeCount();

        // Type and title come only from the start tag; if an attribute repeats, its last value
        // wins.
        for (int i = 0; i < attrLength; i++) {
            final String attrName = parser.getAttributeName(i);
            final String attrValue = parser.getAttributeValue(i);

            if ("type".equals(attrName)) {
                type = attrValue;
            }
            if ("title".equals(attrName)) {
                title = attrValue;
            }
        }

        // Toggles whether the Extension payload is parsed into a DOM tree or read with the pull parser
        if (AdsConfig.getInstance().shouldParseVastExtensionIntoDom()) {
            // The full Extension subtree is read here, and every branch below works only on the
            // returned node, not on the parser.
            final ElementNode extensionNode = VastManifestDomParser.parse(parser,
                    EXTENSION);
            // Each type check uses the constant as the receiver, so a missing type attribute
            // (null) matches no branch and yields an extension with only raw node data.
            if (VastExtensionType.SKIPPABLE.equals(type)) {
                skipOffset = VastExtensionSkipOffsetParser.parse(extensionNode);
                minAdLength = VastExtensionMinAdLengthParser.parse(extensionNode);
                buttonShowTime = VastExtensionButtonShowTimeParser.parse(extensionNode);
            } else if (VastExtensionType.CONTENT_METADATA.equals(type)) {
                contentType = VastExtensionContentTypeParser.parse(extensionNode);
                contentSubType = VastExtensionContentSubTypeParser.parse(extensionNode);
            } else if (VastExtensionType.GO_AD_FREE.equals(type)) {
                goAdFree = true;
            } else if (VastExtensionType.DEVICE_ATTESTATION.equals(type)) {
                deviceAttestationUrl = VastExtensionDeviceAttestationUrlParser.parse(extensionNode);
            } else if (VastExtensionType.AD_FEEDBACK.equals(type)) {
                adFeedbackExperiment = true;
            }

            // The extension text argument is null on this route; the element's content travels as
            // the node's children and text node instead.
            return new VastExtension(type, null, minAdLength, skipOffset,
                    title, tag, extensionNode.getAttributes(), extensionNode.getChildren(), extensionNode.getTextNode(), contentType, contentSubType,
                    goAdFree, deviceAttestationUrl, buttonShowTime, adFeedbackExperiment);
        }

        // Defaults of a zero offset with showTimer false and a zero minimum length make sure a
        // skippable extension without those children still yields non-null values.
        if (VastExtensionType.SKIPPABLE.equals(type)) {
            skipOffset = new VastExtensionSkipOffset(VastTimeSpan.getZeroTimeSpan(), false);
            minAdLength = VastTimeSpan.getZeroTimeSpan();

            while (!ParserUtils.closingTagReached(parser, "Extension")) {
                parser.nextTag();
                final String name = parser.getName();

                if (SKIPOFFSET.equals(name)) {
                    skipOffset = VastExtensionSkipOffsetParser.parse(parser);
                }
                if (MINADLENGTH.equals(name)) {
                    // If the MinAdLength text is absent, the zero default set above remains.
                    final String minAdLengthText = ParserUtils.getTextNode(parser, "MinAdLength");
                    if (null != minAdLengthText) {
                        minAdLength = VastTimeSpan.parseXmlTime(minAdLengthText);
                    }
                }
            }

        } else if (VastExtensionType.CONTENT_METADATA.equals(type)) {
            // The loop reads ContentType and ContentSubType children until the closing Extension
            // tag is reached.
            while (!ParserUtils.closingTagReached(parser, "Extension")) {
                parser.nextTag();
                final String name = parser.getName();

                // Other child names are ignored; a repeated ContentType or ContentSubType replaces
                // the earlier value.
                if (CONTENTTYPE.equals(name)) {
                    contentType = ParserUtils.getTextNode(parser, "ContentType");
                } else if (CONTENTSUBTTYPE.equals(name)) {
                    contentSubType = ParserUtils.getTextNode(parser, "ContentSubType");
                }
            }
        } else if (VastExtensionType.GO_AD_FREE.equals(type)) {
            // The type attribute alone sets the flag; the body is skipped event by event until the
            // closing Extension tag.
            goAdFree = true;
            while (!ParserUtils.closingTagReached(parser, EXTENSION)) {
                parser.next();
            }
        } else if (VastExtensionType.DEVICE_ATTESTATION.equals(type)) {

            // This branch uses next instead of nextTag because it needs TEXT events, so the
            // current event type is tracked by hand, starting from the Extension start tag.
            int eventType = parser.getEventType();

            while (!ParserUtils.closingTagReached(parser, "Extension")) {
                final String name = parser.getName();
                // Only an Origin start tag that has a name attribute (any value, looked up with no
                // namespace) contributes; the event right after it must be TEXT, which is added
                // trimmed, so surrounding spaces and newlines are dropped.
                if (eventType == XmlPullParser.START_TAG && null != name && ORIGIN.equals(name)
                        && null != parser.getAttributeValue(null, NAME)) {
                    // If the next event is not text, as with an empty Origin element, nothing is
                    // added and the advance below moves past it.
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        deviceAttestationUrl.add(parser.getText().trim());
                    }
                }
                eventType = parser.next();
            }
        } else if (VastExtensionType.AD_FEEDBACK.equals(type)) {
            // Like go-ad-free, the type alone sets the flag and the body is skipped.
            adFeedbackExperiment = true;
            while (!ParserUtils.closingTagReached(parser, EXTENSION)) {
                parser.next();
            }
        } else {
            // For an unknown or missing type the Extension's text is kept as a string, and all
            // typed fields stay at their defaults.
            extension = ParserUtils.getTextNode(parser, "Extension");
        }

        // The null argument is buttonShowTime, so that value is read only when DOM parsing is on.
        return new VastExtension(type, extension, minAdLength,
                skipOffset, title, tag, contentType, contentSubType, goAdFree, deviceAttestationUrl, null, adFeedbackExperiment);
    }

}
