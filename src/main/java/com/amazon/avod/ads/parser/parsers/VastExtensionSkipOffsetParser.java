/*
 * Builds a VastExtensionSkipOffset in two ways: from a pull parser sitting on a SkipOffset start
 * tag, or from an Extension element already built as a DOM tree. Both read the showTimer attribute
 * through ParserUtils.parseBoolean and convert the element text with VastTimeSpan.parseXmlTime,
 * defaulting to a zero span and showTimer false. VastExtensionParser calls one or the other
 * depending on whether extensions are parsed into a DOM.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.api.Attribute;
import com.amazon.avod.ads.api.ElementNode;
import com.amazon.avod.ads.api.Node;
import com.amazon.avod.ads.api.NodeType;
import com.amazon.avod.ads.parser.vast.VastExtensionSkipOffset;
import com.amazon.avod.ads.parser.vast.VastTimeSpan;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Utility class used to parse a SkipOffset Extension.
 */
public class VastExtensionSkipOffsetParser {
    private static final String SKIPOFFSET = "SkipOffset";
    private static final String SHOWTIMER = "showTimer";

    /**
     * Parses and sets the SkipOffset Extension.
     * 
     * Precondition: NONE.
     * 
     * Postcondition: The parser is advanced to the </SkipOffset> tag.
     */
    @Nonnull
    public static VastExtensionSkipOffset parse(@Nonnull final XmlPullParser parser)
            throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(parser, "parser");

        VastTimeSpan skipTime = VastTimeSpan.getZeroTimeSpan();
        boolean showTimer = false;

        // Parse attributes
        for (int i = 0, attributeCount = parser.getAttributeCount(); i < attributeCount; i++) {
            final String name = parser.getAttributeName(i);
            final String value = parser.getAttributeValue(i);

            if (name.equals(SHOWTIMER)) {
                showTimer = ParserUtils.parseBoolean(value);
            }
        }

        final String skipOffsetString = ParserUtils.getTextNode(parser, SKIPOFFSET);
        // Missing text keeps the zero span, so an element with only showTimer="true" yields a zero
        // offset with the timer flag set.
        if (null != skipOffsetString) {
            skipTime = VastTimeSpan.parseXmlTime(skipOffsetString);
        }

        return new VastExtensionSkipOffset(skipTime, showTimer);
    }

    /**
     * Utility function used to set the SkipOffset Extension from the DOM tree.
     * 
     * Precondition: NONE.
     * 
     * Postcondition: NONE.
     */
    @Nonnull
    public static VastExtensionSkipOffset parse(@Nonnull final ElementNode extension)
            throws XmlPullParserException {
        Preconditions.checkNotNull(extension, "extension");

        VastTimeSpan skipOffsetTime = VastTimeSpan.getZeroTimeSpan();
        String skipOffsetText;
        String attrName;
        String attrValue;
        boolean showTimer = false;
        //Checked if the element extracted is Skip Offset
        final List<Node> nodes = extension.getChildren();
        // Every direct child is checked and matches are not stopped at the first one. A later
        // SkipOffset with text overwrites the time, while showTimer is not reset between matches,
        // so a flag set by an earlier element survives a later one that lacks the attribute.
        for (int i = 0; i < nodes.size(); i++) {
            if (NodeType.Element.equals(nodes.get(i).getNodeType())) {
                final ElementNode node = (ElementNode) nodes.get(i);
                if (SKIPOFFSET.equals(node.getName())) {
                    //attributes set
                    final List<Attribute> attributes = node.getAttributes();
                    for (int j = 0; j < attributes.size(); j++) {
                        attrName = attributes.get(j).getName();
                        attrValue = attributes.get(j).getValue();
                        if (SHOWTIMER.equals(attrName)) {
                            showTimer = ParserUtils.parseBoolean(attrValue);
                        }
                    }
                    //element value set
                    skipOffsetText = null;
                    if (null != node.getTextNode()) {
                        skipOffsetText = node.getTextNode().getValue();
                    }
                    if (null != skipOffsetText) {
                        skipOffsetTime = VastTimeSpan.parseXmlTime(skipOffsetText);
                    }
                }
            }
        }

        return new VastExtensionSkipOffset(skipOffsetTime, showTimer);
    }
}
