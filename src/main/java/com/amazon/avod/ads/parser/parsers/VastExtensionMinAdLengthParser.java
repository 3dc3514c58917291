/*
 * Reads a minimum ad length from an Extension element that has already been built as a DOM tree.
 * It scans the direct children for MinAdLength elements and converts their text with
 * VastTimeSpan.parseXmlTime, starting from the zero time span so a value is returned even when no
 * such child exists.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.api.ElementNode;
import com.amazon.avod.ads.api.Node;
import com.amazon.avod.ads.api.NodeType;
import com.amazon.avod.ads.parser.vast.VastTimeSpan;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Utility class used to parse a minimum ad length Extension.
 */
public class VastExtensionMinAdLengthParser {
    private static final String MINADLENGTH = "MinAdLength";

    /**
     * Parses and sets the minimum ad length Extension.
     * 
     * Precondition: NONE.
     * 
     */
    public static VastTimeSpan parse(@Nonnull final ElementNode extension) {
        Preconditions.checkNotNull(extension, "extension");

        VastTimeSpan minAdLength = VastTimeSpan.getZeroTimeSpan();
        //minimum ad Length element is extracted and set
        final List<Node> nodes = extension.getChildren();
        // The scan does not stop at the first match, so if several MinAdLength children carry text
        // the last one wins; a child without a text node keeps the earlier value.
        for (int i = 0; i < nodes.size(); i++) {
            if (NodeType.Element.equals(nodes.get(i).getNodeType())) {
                final ElementNode node = (ElementNode) nodes.get(i);
                if (MINADLENGTH.equals(node.getName())) {
                    String minAdLengthString = null;
                    if (null != node.getTextNode()) {
                        minAdLengthString = node.getTextNode().getValue();
                    }
                    if (null != minAdLengthString) {
                        minAdLength = VastTimeSpan.parseXmlTime(minAdLengthString);
                    }
                }
            }
        }

        return minAdLength;
    }
}
